/*
 * Extends the image loader's circle displayer: the parent first draws the circular, stroked bitmap
 * into the target, and only then is the optional fade started on the wrapped view.
 */
package com.Dranetra.utils;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * Shows the image as a circle with a stroke, fading it in when animate is set.
 */
public class CircleImageDisplayer extends CircleBitmapDisplayer {
    /**
     * Length of the fade in milliseconds, handed to FadeInBitmapDisplayer.animate.
     */
    private static final int FADE_DURATION = 500;
    private final boolean animate;

    public CircleImageDisplayer(int strokeColor, float strokeWidth, boolean animate) {
        super(strokeColor, strokeWidth);
        this.animate = animate;
    }

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        // Runs before the fade, so the animation starts on a view that already holds the new
        // image.
        super.display(bitmap, imageAware, loadedFrom);
        if (animate)
            FadeInBitmapDisplayer.animate(imageAware.getWrappedView(), FADE_DURATION);
    }
}
