// Stand-in for Google Play Billing (see BillingClient).
package com.android.billingclient.api;

public class ProductDetails {
    private final String mProductId;
    private final OneTimePurchaseOfferDetails mOffer;

    ProductDetails(String productId, String formattedPrice) {
        mProductId = productId;
        mOffer = new OneTimePurchaseOfferDetails(formattedPrice);
    }

    public String getProductId() {
        return mProductId;
    }

    /**
     * Never null here; Play Billing returns null for subscriptions.
     */
    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return mOffer;
    }

    public static final class OneTimePurchaseOfferDetails {
        private final String mFormattedPrice;

        OneTimePurchaseOfferDetails(String formattedPrice) {
            mFormattedPrice = formattedPrice;
        }

        public String getFormattedPrice() {
            return mFormattedPrice;
        }
    }
}
