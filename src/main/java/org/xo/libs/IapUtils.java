/*
 * Bridges Google Play Billing to a script layer. initIapUtils builds one shared BillingClient,
 * connects, then queries a fixed list of one-time products, caching their details and sending
 * their prices back as JSON. Purchases, restores and resume checks all run through billing
 * callbacks that acknowledge restorable products, consume the rest, and report each outcome as a
 * window.xo.iap.iapCallbackFromNative(code, orderId, productId, token) call string. All state is
 * static and shared: the client, the detail cache, the init flag and the current orderID.
 * initIapUtils must run first, because the other public methods wait on isIapInited, which only
 * the product query sets.
 */
package org.xo.libs;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IapUtils {

    private static final String TAG = "IapUtils";
    /**
     * Created once in initIapUtils; every later billing call goes through this single client.
     */
    private static BillingClient billingClient;

    /**
     * Order id from the latest startIAPWithOrderIdAndProductId call, echoed as the second argument
     * of purchase and restore callbacks.
     */
    private static String orderID = "";//transactionId
    /**
     * Details keyed by product id, filled by the detail query and read when a purchase is
     * launched; ids the store did not return have no entry.
     */
    private static Map<String, ProductDetails> mProductDetailsMap = new HashMap<>();
    /**
     * Set true only after a successful detail query and never reset; it gates purchases, restores
     * and resume checks, and can end the retry loop early.
     */
    private static boolean isIapInited = false;

    //can be restored
    private static final String[] IAP_CAN_RESTORE_IDS = {"g1116.puzzle.screw.noads", "g1116.puzzle.screw.easywinpack"};
    //consumables
    private static final String[] IAP_IDS = {"g1116.puzzle.screw.coupons1", "g1116.puzzle.screw.coupons2", "g1116.puzzle.screw.coupons3", "g1116.puzzle.screw.coins1","g1116.puzzle.screw.coins2","g1116.puzzle.screw.coins3"};


    /**
     * Builds the client with pending one-time purchases enabled, then connects. The listener maps
     * each result to a callback code: OK with purchases goes to handleIapPurchase, user cancel
     * sends 2, unsupported feature 5, unavailable item or developer error 6, already owned 7, and
     * anything else 1. OK with a null purchase list matches none of the specific branches and
     * reports 1.
     */
    public static void initIapUtils() {

        PendingPurchasesParams.Builder pendingPurchasesParamsBuilder = PendingPurchasesParams.newBuilder();
        pendingPurchasesParamsBuilder.enableOneTimeProducts();

        billingClient = BillingClient.newBuilder(XO.getInstance().getActivity())
                .enablePendingPurchases(pendingPurchasesParamsBuilder.build())
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                        int responseCode = billingResult.getResponseCode();

                        if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
                            //process purchases
                            for (Purchase purchase : purchases) {
                                handleIapPurchase(purchase);
                            }
                        }
                        else if (BillingClient.BillingResponseCode.USER_CANCELED == responseCode) {
                            //user cancelled the payment
                            callNativeFunction("window.xo.iap.iapCallbackFromNative(2,'" + orderID + "','','')");
                        } else if (BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED == responseCode) {
                            //requested feature is not supported
                            callNativeFunction("window.xo.iap.iapCallbackFromNative(5,'" + orderID + "','','')");
                        } else if (BillingClient.BillingResponseCode.ITEM_UNAVAILABLE == responseCode || BillingClient.BillingResponseCode.DEVELOPER_ERROR == responseCode) {
                            //requested product is not available or the request was invalid
                            callNativeFunction("window.xo.iap.iapCallbackFromNative(6,'" + orderID + "','','')");
                        } else if (BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED == responseCode) {
                            //requested product is already owned
                            callNativeFunction("window.xo.iap.iapCallbackFromNative(7,'" + orderID + "','','')");
                        } else {
                            //other error, like connection error, service disconnected etc
                            callNativeFunction("window.xo.iap.iapCallbackFromNative(1,'" + orderID + "','','')");
                        }


                    }
                })
                .build();

        // Connecting is asynchronous; the product query starts from the setup callback, not here.
        startBillingConnection();
    }

    private static void startBillingConnection() {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Any other setup result leaves isIapInited false, so purchases and restores keep
                // reporting code 1.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    //the billing client is ready
                    queryProductDetails();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                //retry up to 3 times, 1.5s each time
                retryBillingServiceConnection();
            }
        });
    }

    /**
     * Requests details for all eight ids, consumables and restorables alike, as INAPP products in
     * a single query.
     */
    private static void queryProductDetails() {

        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();

        for (String productId : IAP_IDS) {
            productList.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productId)
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build());
        }

        for (String productId : IAP_CAN_RESTORE_IDS) {
            productList.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productId)
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build());
        }

        ImmutableList<QueryProductDetailsParams.Product> immutableList = ImmutableList.copyOf(productList);

        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(immutableList)
                .build();

        billingClient.queryProductDetailsAsync(
            queryProductDetailsParams,
            new ProductDetailsResponseListener() {
                @Override
                public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                    // Only an OK response sets isIapInited; a failure sends no callback and leaves
                    // the cache unchanged.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        //query succeed
                        isIapInited = true;
                        //send price info back to the client
                        JSONArray array = new JSONArray();
                        // Ids the store does not return are absent here, so they never enter the
                        // map and a later purchase of them reports code 1.
                        for (ProductDetails productDetails : productDetailsList) {
                            mProductDetailsMap.put(productDetails.getProductId(), productDetails);

                            String productId = productDetails.getProductId();
                            String price = productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
                            JSONObject object = new JSONObject();
                            try {
                                object.put("productId", productId);
                                object.put("price", price);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            array.put(object);
                        }
                        String msg = array.toString();
                        // The JSON array of productId/price objects is wrapped in single quotes
                        // inside the call, so the script side receives it as one string to parse.
                        callNativeFunction("window.xo.iap.onfetchIapProductDetails('" + msg + "')");
                    }

                }
            }
        );
    }

    /**
     * Calls startBillingConnection up to three times, sleeping 1.5 s before each call. Trace:
     * count 1, 2 and 3 each sleep and connect, then count reaches 4 and the loop ends, so the
     * caller is held for about 4.5 s. Connecting reports back asynchronously, so isIapInited stops
     * the loop early only if a query from an earlier attempt has already finished. An exception,
     * such as an interrupted sleep, is swallowed and still counts as an attempt.
     */
    private static void retryBillingServiceConnection() {
        int count = 1;
        do {
           try {
               Thread.sleep(1500);
               startBillingConnection();
           } catch (Exception ignored) {

           }
           count++;
        } while (count <=3 && !isIapInited);
    }

    /**
     * Linear exact-match search; a null string returns false, because equals on a non-null element
     * never matches null.
     */
    private static boolean isInArray(String string, String[] array) {
        for (String str : array) {
            if (str.equals(string)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Settles each product id in one purchase. Restorable ids are acknowledged only when PURCHASED
     * and not yet acknowledged, so pending or already acknowledged ones are skipped with no
     * callback. Consumable ids are consumed whatever their state. Success sends code 0 with the
     * current orderID and the product id, plus the token for consumables; a failed acknowledge or
     * consume sends nothing. An unknown id, or a purchase with no products, sends code 1.
     */
    private static void handleIapPurchase(Purchase purchase) {
        if (!purchase.getProducts().isEmpty()) {
            for (final String productId : purchase.getProducts()) {

                if (isInArray(productId, IAP_CAN_RESTORE_IDS)) {
                    if (Purchase.PurchaseState.PURCHASED == purchase.getPurchaseState() && !purchase.isAcknowledged()) {
                        // Grant entitlement to the user and enable other flows as appropriate
                        AcknowledgePurchaseParams acknowledgePurchaseParams =
                                AcknowledgePurchaseParams.newBuilder()
                                        .setPurchaseToken(purchase.getPurchaseToken())
                                        .build();

                        AcknowledgePurchaseResponseListener purchaseResponseListener = new AcknowledgePurchaseResponseListener() {
                            @Override
                            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    //successfully validated
                                    callNativeFunction("window.xo.iap.iapCallbackFromNative(0,'" + orderID + "','" + productId + "','')");

                                    final String savedToken = purchase.getPurchaseToken();
                                    final String savedSignature = purchase.getSignature();
                                }
                            }
                        };

                        billingClient.acknowledgePurchase(acknowledgePurchaseParams, purchaseResponseListener);
                    }
                }
                else if (isInArray(productId, IAP_IDS)) {
                    //consume it
                    ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                    // For order t1 and product p, a successful consume reports
                    // iapCallbackFromNative(0,'t1','p','token') with the token returned by the
                    // consume call.
                    ConsumeResponseListener consumeResponseListener = new ConsumeResponseListener() {
                        @Override
                        public void onConsumeResponse(BillingResult billingResult, String outToken) {
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                // Handle the success of the consume operation.
                                callNativeFunction("window.xo.iap.iapCallbackFromNative(0,'" + orderID + "','" + productId + "','" + outToken + "')");
                            }
                        }
                    };

                    billingClient.consumeAsync(consumeParams, consumeResponseListener);
                }
                else {
                    //error
                    callNativeFunction("window.xo.iap.iapCallbackFromNative(1,'" + orderID + "','','')");
                }
            }
        } else {
            //error
            callNativeFunction("window.xo.iap.iapCallbackFromNative(1,'" + orderID + "','','')");
        }
    }

    /**
     * Reports code 0 for each restorable product in a purchase that is PURCHASED and already
     * acknowledged; consumables, pending and unacknowledged purchases are skipped silently. Only a
     * purchase with no products reports code 1.
     */
    private static void handleRestorePurchase(Purchase purchase) {
        if (!purchase.getProducts().isEmpty()) {
            if (Purchase.PurchaseState.PURCHASED == purchase.getPurchaseState() && purchase.isAcknowledged()) {
                for (final String productId : purchase.getProducts()) {
                    if (isInArray(productId, IAP_CAN_RESTORE_IDS)) {
                        callNativeFunction("window.xo.iap.iapCallbackFromNative(0,'" + orderID + "','" + productId + "','')");
                    }
                }
            }
        } else {
            //transaction failed
            callNativeFunction("window.xo.iap.iapCallbackFromNative(1,'" + orderID + "','','')");
        }
    }

    // START IAP -- orderID = transactionID
    public static void startIAPWithOrderIdAndProductId(String transactionID, String productId) {
        // Stored before the init check so that even the immediate error carries it; a second call
        // before the first finishes replaces it, and later callbacks for both carry the new id.
        orderID = transactionID;
        if (!isIapInited) {
            callNativeFunction("window.xo.iap.iapCallbackFromNative(1,'" + orderID + "','','')");
            return;
        }

        // An id missing from the cache, whether unknown or not returned by the store, reports code
        // 1 instead of launching.
        ProductDetails productDetails = mProductDetailsMap.get(productId);
        if (productDetails != null) {
            ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = ImmutableList.of(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(mProductDetailsMap.get(productId))
                            .build()
            );

            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsParamsList)
                    .build();

            // Launch the billing flow
            BillingResult billingResult = billingClient.launchBillingFlow(XO.getInstance().getActivity(), billingFlowParams);

        }
        else {
            //error
            callNativeFunction("window.xo.iap.iapCallbackFromNative(1,'" + orderID + "','','')");
        }
    }

    //RESTORE PURCHASED ITEMS
    public static void restorePurchase() {
        // Errors raised here, before any query, pass an empty order id.
        if (!isIapInited) {
            callNativeFunction("window.xo.iap.iapCallbackFromNative(1,'','','')");
            return;
        }

        PurchasesResponseListener purchasesResponseListener = new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // One restore can send several code 0 callbacks, one per restorable product,
                    // while an empty list sends no callback at all.
                    for (Purchase purchase : list) {
                        handleRestorePurchase(purchase);
                    }
                }
                else {
                    //error
                    callNativeFunction("window.xo.iap.iapCallbackFromNative(1,'','','')");
                }
            }
        };

        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build();

        billingClient.queryPurchasesAsync(queryPurchasesParams, purchasesResponseListener);
    }


    /**
     * Re-queries owned INAPP purchases and passes each to handleIapPurchase, so purchases that
     * finished while the app was away get acknowledged or consumed. Both guards return silently.
     * Already acknowledged restorables produce no callback, and every callback uses whatever
     * orderID was last set.
     */
    public static void onResume() {
        if (!isIapInited) return;

        if (billingClient == null) return;

        XO.getInstance().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build(), new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            // A non-OK result sends no callback.
                            if (list != null) {
                                for (Purchase purchase : list) {
                                    handleIapPurchase(purchase);
                                }
                            }

                        }

                    }
                });
            }
        });

    }

    /**
     * Ends the connection only when it is ready; billingClient and isIapInited stay set
     * afterwards.
     */
    public static void onDestroy() {
        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
        }
    }

    /**
     * Every callback string is passed to XO.getInstance().callNativeFunction as a complete call
     * with its arguments already quoted.
     */
    private static void callNativeFunction(String msg) {
        XO.getInstance().callNativeFunction(msg);
    }

}
