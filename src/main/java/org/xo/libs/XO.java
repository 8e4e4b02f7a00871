/*
 * Eagerly created process-wide singleton that keeps the activity last set and sends script strings
 * to the engine's JavaScript bridge; getActivity returns null until setActivity runs, and each
 * later call replaces the stored activity.
 */
package org.xo.libs;

import android.app.Activity;

import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;

public class XO {
    private static final XO sInstance = new XO();
    private Activity mActivity;

    public static XO getInstance() {
        return sInstance;
    }

    // the activity hands itself over when it is created
    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    public Activity getActivity() {
        return mActivity;
    }

    // hand the script to the engine on its game thread
    public void callNativeFunction(final String msg) {
        CocosHelper.runOnGameThread(new Runnable() {
            @Override
            public void run() {
                CocosJavascriptJavaBridge.evalString(msg);
            }
        });
    }
}
