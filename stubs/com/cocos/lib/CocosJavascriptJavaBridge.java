// Stand-in for the Cocos engine's JavaScript bridge (the engine is not rebuilt): writes the script to Logcat,
// which shows what the game was told.
package com.cocos.lib;

import android.util.Log;

public class CocosJavascriptJavaBridge {
    public static void evalString(String script) {
        Log.i("CocosJavascriptJavaBridge", script);
    }
}
