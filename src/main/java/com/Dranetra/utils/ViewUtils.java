package com.Dranetra.utils;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

public class ViewUtils {

    /**
     * Tints a mutated copy of the drawable, so other users of the same resource keep its colours.
     */
    public static Drawable colorizeDrawable(Drawable drawable, int color) {
        if (drawable == null)
            return null;
        Drawable res = drawable.mutate();
        res.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return res;
    }
}
