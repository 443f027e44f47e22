// Stand-in for Fabric Crashlytics (com.crashlytics.android): log() writes to the Android log.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    public static void log(String msg) {
        Log.d("Crashlytics", msg);
    }
}
