package com.Dranetra.utils;

import android.content.res.Resources;

/**
 * Resources over the same assets, metrics and configuration as the ones it wraps.
 */
public class CustomRecources extends Resources {

    public CustomRecources(Resources original) {
        super(original.getAssets(), original.getDisplayMetrics(), original.getConfiguration());
    }
}
