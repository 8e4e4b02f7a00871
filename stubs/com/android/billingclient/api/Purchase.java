// Stand-in for Google Play Billing (see BillingClient).
// Test code makes a paid purchase from JSON: {"productIds":[..],"purchaseToken":".."}.
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Purchase {
    private final List<String> mProducts = new ArrayList<>();
    private final String mPurchaseToken;
    private final String mSignature;
    boolean mAcknowledged;

    public static final class PurchaseState {
        public static final int PURCHASED = 1;
    }

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        JSONObject json = new JSONObject(jsonPurchaseInfo);
        JSONArray products = json.getJSONArray("productIds");
        for (int i = 0; i < products.length(); i++) {
            mProducts.add(products.getString(i));
        }
        mPurchaseToken = json.getString("purchaseToken");
        mAcknowledged = json.optBoolean("acknowledged");
        mSignature = signature;
    }

    public List<String> getProducts() {
        return mProducts;
    }

    /**
     * Fixed at PURCHASED; Play Billing reads purchaseState from the JSON and can report PENDING.
     */
    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public boolean isAcknowledged() {
        return mAcknowledged;
    }

    public String getPurchaseToken() {
        return mPurchaseToken;
    }

    public String getSignature() {
        return mSignature;
    }
}
