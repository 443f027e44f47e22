/*
 * Tints a Toolbar's icons and text with one color through a MULTIPLY color filter. Image buttons
 * are tinted directly and action menu item drawables through posted runnables. Title and subtitle
 * get the color as text color. The overflow button is found by its content description through a
 * self-removing global layout listener on the decor view.
 */
package com.Dranetra.utils;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;

import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;

import com.Dranetra.Donbass.base.R;

import java.util.ArrayList;

public class ToolbarColorizeHelper {



    /**
     * Tint the toolbar items (image buttons, action menu items, title, subtitle and overflow button) to the given color.
     * @param toolbar the toolbar to tint
     * @param color the color to apply to the given toolbar
     * @param activity used to find the overflow button by its content description
     */
    public static void colorizeToolbar(Toolbar toolbar, int color, Activity activity) {

        // Below API 14 the toolbar is left untouched.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return;
        }

        // MULTIPLY scales each channel of the drawable by the color, so white icon pixels take the
        // color exactly and black pixels stay black.
        final PorterDuffColorFilter colorFilter
                = new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY);

        for (int i = 0; i < toolbar.getChildCount(); i++) {
            final View v = toolbar.getChildAt(i);

            if (v instanceof ImageButton) {
                ((ImageButton) v).getDrawable().setColorFilter(colorFilter);
            }

            if (v instanceof ActionMenuView) {
                for (int j = 0; j < ((ActionMenuView) v).getChildCount(); j++) {
                    final View innerView = ((ActionMenuView) v).getChildAt(j);

                    if (innerView instanceof ActionMenuItemView) {
                        // getCompoundDrawables returns four slots (left, top, right, bottom), with
                        // null where no drawable is set.
                        for (int k = 0; k < ((ActionMenuItemView) innerView).getCompoundDrawables().length; k++) {
                            if (((ActionMenuItemView) innerView).getCompoundDrawables()[k] != null) {
                                final int finalK = k;

                                // Posted to run after the view's current pass; the drawable is
                                // fetched again inside run.
                                innerView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ((ActionMenuItemView) innerView).getCompoundDrawables()[finalK].setColorFilter(colorFilter);
                                    }
                                });
                            }
                        }
                    }
                }
            }

            // These sit inside the child loop, so they run once per child and not at all for a
            // toolbar with no children. Each pass registers its own overflow listener, and each
            // listener removes itself once it has tinted the button.
            toolbar.setTitleTextColor(color);
            toolbar.setSubtitleTextColor(color);

            setOverflowButtonColor(activity, colorFilter);
        }
    }



    @SuppressWarnings("deprecation")
    private static void removeOnGlobalLayoutListener(View v, ViewTreeObserver.OnGlobalLayoutListener listener) {
        // Before API 16 only the older removeGlobalOnLayoutListener name exists.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            v.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
        } else {
            v.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        }
    }

    /**
     * Sets the color for the overflow button (if present)
     * @param activity
     * @param colorFilter
     */
    private static void setOverflowButtonColor(Activity activity, final PorterDuffColorFilter colorFilter) {
        // AppCompat's content description for the overflow button, used to find it in the view
        // tree.
        final String overflowDescription = activity.getString(R.string.abc_action_menu_overflow_description);
        final ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        final ViewTreeObserver viewTreeObserver = decorView.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                final ArrayList<View> outViews = new ArrayList<View>();
                decorView.findViewsWithText(outViews, overflowDescription,
                        View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
                // Before the overflow button is laid out nothing matches, so the listener stays
                // registered and retries on the next layout pass.
                if (outViews.isEmpty()) {
                    return;
                }
                // Casts the first match to AppCompatImageView and tints it.
                AppCompatImageView overflow = (AppCompatImageView) outViews.get(0);
                overflow.setColorFilter(colorFilter);
                // Removed after tinting so the filter is not reapplied on every layout.
                removeOnGlobalLayoutListener(decorView, this);
            }
        });
    }
}
