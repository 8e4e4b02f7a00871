/*
 * Application entry point that runs the Logger.d and DexBridge.appClassOnCreateBefore hooks before
 * super.onCreate(), then, on Android P and later, gives every secondary process its own WebView
 * data directory suffix.
 */
package com.cocos.game;

import android.app.Application;
import android.os.Build;
import android.webkit.WebView;

import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public class AppApplication extends Application  {
    @Override
    public void onCreate() {
        Logger.d("SafeDK|SafeDK: App> Lcom/cocos/game/AppApplication;->onCreate()V");
        DexBridge.appClassOnCreateBefore(this);
        super.onCreate();
        // WebView data directories must be unique per process on Android P and later
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName =
                    getProcessName();
            String packageName = getPackageName();
            // The main process is named after the package, so it keeps the default directory and
            // only other processes get a suffix.
            if (!packageName.equals(processName)) {
                WebView.setDataDirectorySuffix(processName);
            }
        }
    }
}
