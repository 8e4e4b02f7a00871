/*
 * Android entry activity: when created it registers itself with the XO singleton and starts
 * IapUtils, then passes each later resume and its destroy on to IapUtils.
 */
package com.cocos.game;

import android.app.Activity;
import android.os.Bundle;

import org.xo.libs.IapUtils;
import org.xo.libs.XO;

public class AppActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        XO.getInstance().setActivity(this);
        IapUtils.initIapUtils();
    }

    @Override
    protected void onResume() {
        super.onResume();
        IapUtils.onResume();
    }

    @Override
    protected void onDestroy() {
        IapUtils.onDestroy();
        super.onDestroy();
    }
}
