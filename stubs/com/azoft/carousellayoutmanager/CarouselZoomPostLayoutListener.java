// Stand-in for the azoft CarouselZoomPostLayoutListener (not served): shrinks items away from the centre.
package com.azoft.carousellayoutmanager;

import android.view.View;

public class CarouselZoomPostLayoutListener {

    /**
     * @param itemsFromCenter how many item sizes the child's centre lies from the middle
     */
    public void transformChild(View child, float itemsFromCenter) {
        float scale = 1f - Math.min(Math.abs(itemsFromCenter), 1f) * 0.4f;
        child.setScaleX(scale);
        child.setScaleY(scale);
    }
}
