// Stand-in for the Cocos engine's helper (the engine is not rebuilt): there is no game thread, so it runs the task at once.
package com.cocos.lib;

public class CocosHelper {
    public static void runOnGameThread(Runnable runnable) {
        runnable.run();
    }
}
