/*
 * Each test begins from an emptied store account and a blank order id, then a fresh launch whose
 * setup has already sent the price list. game() drops that first message, so later assertions see
 * only what the test itself caused. Purchases are seeded into the stub BillingClient's static
 * account with own(), and store-side effects are read back from that same list.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebViewFactory;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;
import org.xo.libs.FirebaseUtils;
import org.xo.libs.IapUtils;
import org.xo.libs.XO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// The app as Android starts it; the game's part is played by calling IapUtils and FirebaseUtils,
// and what the game is told is read from the engine's bridge in Logcat.
@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    /**
     * Prefix of every script sent to the game; the expected calls show iapCallbackFromNative
     * taking a code, the order id, the product id and the token, in that order.
     */
    private static final String IAP = "window.xo.iap.";
    private Application mApplication;
    private ActivityController<AppActivity> mController;

    @Before
    public void start() {
        // statics outlive each test: the store account and IapUtils' order id
        BillingClient.sAccount.clear();
        ReflectionHelpers.setStaticField(IapUtils.class, "orderID", "");
        mApplication = RuntimeEnvironment.getApplication();
        Intent launch = mApplication.getPackageManager().getLaunchIntentForPackage(mApplication.getPackageName());
        // setup() drives create, start, resume and visible, so the activity's IapUtils start and
        // its first onResume have already run when a test body begins.
        mController = Robolectric.buildActivity(AppActivity.class, launch).setup();
    }

    private static List<String> logs(String tag) {
        List<String> msgs = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            msgs.add(item.msg);
        }
        return msgs;
    }

    // what the game was told after the price list
    private static List<String> game() {
        List<String> msgs = logs("CocosJavascriptJavaBridge");
        // Index 0 is the price list sent during setup; if nothing at all was logged, subList(1, 0)
        // throws IndexOutOfBoundsException.
        return msgs.subList(1, msgs.size());
    }

    /**
     * own("coins2", "t1", false) puts a purchase of g1116.puzzle.screw.coins2 with token t1, not
     * yet acknowledged, into the account.
     */
    private static void own(String productId, String token, boolean acknowledged) throws JSONException {
        BillingClient.sAccount.add(new Purchase("{\"productIds\":[\"g1116.puzzle.screw." + productId
                + "\"],\"purchaseToken\":\"" + token + "\",\"acknowledged\":" + acknowledged + "}", "signature"));
    }

    @Test
    public void startSendsThePriceListToTheGame() {
        assertTrue(mApplication instanceof AppApplication);
        assertSame(mController.get(), XO.getInstance().getActivity());
        // The whole log must be this one script: the stub answers in request order and skips ids
        // missing from its catalogue, so this list is the catalogue in IapUtils' order.
        assertEquals(Arrays.asList(IAP + "onfetchIapProductDetails('["
                + "{\"productId\":\"g1116.puzzle.screw.coupons1\",\"price\":\"$0.99\"},"
                + "{\"productId\":\"g1116.puzzle.screw.coupons2\",\"price\":\"$4.99\"},"
                + "{\"productId\":\"g1116.puzzle.screw.coupons3\",\"price\":\"$9.99\"},"
                + "{\"productId\":\"g1116.puzzle.screw.coins1\",\"price\":\"$1.99\"},"
                + "{\"productId\":\"g1116.puzzle.screw.coins2\",\"price\":\"$4.99\"},"
                + "{\"productId\":\"g1116.puzzle.screw.coins3\",\"price\":\"$9.99\"},"
                + "{\"productId\":\"g1116.puzzle.screw.noads\",\"price\":\"$2.99\"},"
                + "{\"productId\":\"g1116.puzzle.screw.easywinpack\",\"price\":\"$3.99\"}]')"),
                logs("CocosJavascriptJavaBridge"));
    }

    @Test
    public void webViewDataDirectoryIsSuffixedOutsideTheMainProcess() {
        assertNull(ReflectionHelpers.getStaticField(WebViewFactory.class, "sDataDirectorySuffix"));
        ShadowApplication.setProcessName("game.purrfect.home:remote");
        // Re-running onCreate under a secondary process name must set the suffix to that full
        // name, colon part included; in the main process it stays null.
        mApplication.onCreate();
        assertEquals("game.purrfect.home:remote", ReflectionHelpers.getStaticField(WebViewFactory.class, "sDataDirectorySuffix"));
    }

    @Test
    public void buyingEndsUnpaidAndUnknownProductsFail() {
        // Known products open the stub flow, which ends USER_CANCELED, and the game gets code 2
        // with its order id echoed; an id outside the catalogue gets code 1.
        IapUtils.startIAPWithOrderIdAndProductId("o1", "g1116.puzzle.screw.coins1");
        IapUtils.startIAPWithOrderIdAndProductId("o2", "g1116.puzzle.screw.noads");
        IapUtils.startIAPWithOrderIdAndProductId("o3", "g1116.puzzle.screw.unknown");
        assertEquals(Arrays.asList(IAP + "iapCallbackFromNative(2,'o1','','')",
                IAP + "iapCallbackFromNative(2,'o2','','')",
                IAP + "iapCallbackFromNative(1,'o3','','')"), game());
    }

    @Test
    public void resumeFinishesPaidPurchases() throws JSONException {
        own("coins2", "t1", false);
        own("easywinpack", "t2", false);
        own("unknown", "t3", false);
        // Pausing and resuming runs onResume again, which is where the owned purchases get
        // handled.
        mController.pause().resume();
        // coins2 reports its token and is consumed, easywinpack reports no token and is
        // acknowledged instead, and the unknown id yields code 1 with empty fields.
        assertEquals(Arrays.asList(IAP + "iapCallbackFromNative(0,'','g1116.puzzle.screw.coins2','t1')",
                IAP + "iapCallbackFromNative(0,'','g1116.puzzle.screw.easywinpack','')",
                IAP + "iapCallbackFromNative(1,'','','')"), game());
        // consumeAsync removed t1, so the acknowledged t2 now sits first.
        assertEquals("t2", BillingClient.sAccount.get(0).getPurchaseToken());
        assertTrue(BillingClient.sAccount.get(0).isAcknowledged());
    }

    @Test
    public void restoreReportsOwnedAcknowledgedRestorables() throws JSONException {
        IapUtils.restorePurchase();
        assertEquals(0, game().size());
        own("noads", "t1", true);
        own("easywinpack", "t2", false);
        own("coins1", "t3", true);
        // easywinpack is skipped as unacknowledged and coins1 as not restorable, leaving only
        // noads, reported without its token.
        IapUtils.restorePurchase();
        assertEquals(Arrays.asList(IAP + "iapCallbackFromNative(0,'','g1116.puzzle.screw.noads','')"), game());
    }

    @Test
    public void destroyClosesTheStoreConnection() {
        mController.pause().stop().destroy();
        IapUtils.restorePurchase();
        // An empty account sends nothing on restore, as the test above shows, so code 1 here comes
        // from the destroyed store connection.
        assertEquals(Arrays.asList(IAP + "iapCallbackFromNative(1,'','','')"), game());
    }

    @Test
    public void analyticsRecordsEachEvent() {
        FirebaseUtils.logCustomEvent("level_start");
        FirebaseUtils.logCustomEvent("level_win");
        // The stub prints a null Bundle as "null", so each event must be logged by name with no
        // parameters.
        assertEquals(Arrays.asList("logEvent level_start null", "logEvent level_win null"), logs("FirebaseAnalytics"));
    }
}
