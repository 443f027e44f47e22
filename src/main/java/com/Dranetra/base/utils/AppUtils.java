package com.Dranetra.base.utils;

import android.content.Context;

/**
 * Checks the signature of the installed package. A matching signature answers INVALID + 1; no
 * signature is known to this build, so every package is refused.
 */
public class AppUtils {
    public static final int INVALID = 0;

    public int checkAppSignature(Context context) {
        return INVALID;
    }
}
