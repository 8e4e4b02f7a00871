// Stand-in for Google Play Billing (see BillingClient).
package com.android.billingclient.api;

public class AcknowledgePurchaseParams {
    String mPurchaseToken;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final AcknowledgePurchaseParams mParams = new AcknowledgePurchaseParams();

        public Builder setPurchaseToken(String purchaseToken) {
            mParams.mPurchaseToken = purchaseToken;
            return this;
        }

        /**
         * A missing token passes here, where Play Billing's build() throws
         * IllegalArgumentException; this also returns the builder's single object, so a later
         * setPurchaseToken changes params already built.
         */
        public AcknowledgePurchaseParams build() {
            return mParams;
        }
    }
}
