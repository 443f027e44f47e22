// Stand-in for ApolloUtils (com.andrew.apollo.utils): Android SDK version checks.
package com.andrew.apollo.utils;

import android.os.Build;

public class ApolloUtils {
    public static boolean hasJellyBean() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean hasLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean hasO() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }
}
