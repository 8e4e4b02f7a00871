/*
 * Logs named analytics events with no parameters, posting each log call to the activity's UI
 * thread.
 */
package org.xo.libs;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseUtils {
    /**
     * Built when the class loads, so XO.getInstance().getActivity() must already return the
     * activity on first use.
     */
    private static final FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(XO.getInstance().getActivity());

    public static void logCustomEvent(String eventName) {
        XO.getInstance().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mFirebaseAnalytics.logEvent(eventName, null);
            }
        });
    }
}
