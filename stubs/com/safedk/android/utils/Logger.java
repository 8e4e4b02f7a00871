// Stand-in for SafeDK's logger (AppLovin's ad-monitoring SDK, not served): writes to Logcat.
package com.safedk.android.utils;

import android.util.Log;

public class Logger {
    public static void d(String msg) {
        Log.d("SafeDK", msg);
    }
}
