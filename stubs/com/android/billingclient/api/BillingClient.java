// Stand-in for Google Play Billing (the billing service and the Play Store are not rebuilt).
// It stands for the store and answers at once, on the calling thread: its catalogue is
// catalogue.properties (product id = formatted price); the account starts empty, and only
// test code adds purchases to it, so a purchase flow always ends unpaid.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class BillingClient {
    // the purchases the account holds
    public static final List<Purchase> sAccount = new ArrayList<>();

    private final PurchasesUpdatedListener mListener;
    private boolean mReady = false;

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ITEM_ALREADY_OWNED = 7;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
    }

    public static final class Builder {
        private PurchasesUpdatedListener mListener;

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        /**
         * Builds without a listener or without enablePendingPurchases, where Play Billing's
         * build() throws IllegalArgumentException.
         */
        public BillingClient build() {
            return new BillingClient(mListener);
        }
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    private BillingClient(PurchasesUpdatedListener listener) {
        mListener = listener;
    }

    /**
     * Always connects at once with OK, so onBillingServiceDisconnected never fires; Play Billing
     * connects asynchronously and can fail or drop later.
     */
    public void startConnection(BillingClientStateListener listener) {
        mReady = true;
        listener.onBillingSetupFinished(result());
    }

    public boolean isReady() {
        return mReady;
    }

    public void endConnection() {
        mReady = false;
    }

    // OK while connected
    private BillingResult result() {
        return new BillingResult(mReady ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED);
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        Properties catalogue = new Properties();
        try (InputStream in = BillingClient.class.getResourceAsStream("catalogue.properties")) {
            catalogue.load(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        List<ProductDetails> list = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.mProducts) {
            String price = catalogue.getProperty(product.mProductId);
            if (price != null) {
                list.add(new ProductDetails(product.mProductId, price));
            }
        }
        listener.onProductDetailsResponse(result(), list);
    }

    // the user is shown the flow and does not pay
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (mReady) {
            mListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
        }
        return result();
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        listener.onQueryPurchasesResponse(result(), new ArrayList<>(sAccount));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        for (Purchase purchase : sAccount) {
            if (mReady && purchase.getPurchaseToken().equals(params.mPurchaseToken)) {
                purchase.mAcknowledged = true;
            }
        }
        listener.onAcknowledgePurchaseResponse(result());
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        for (Purchase purchase : new ArrayList<>(sAccount)) {
            if (mReady && purchase.getPurchaseToken().equals(params.mPurchaseToken)) {
                sAccount.remove(purchase);
            }
        }
        listener.onConsumeResponse(result(), params.mPurchaseToken);
    }
}
