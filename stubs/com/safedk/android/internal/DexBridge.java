// Stand-in for SafeDK's start hook (AppLovin's ad-monitoring SDK, not served): does nothing.
package com.safedk.android.internal;

import android.app.Application;

public class DexBridge {
    public static void appClassOnCreateBefore(Application application) {
    }
}
