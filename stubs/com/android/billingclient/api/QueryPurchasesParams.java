// Stand-in for Google Play Billing (see BillingClient).
package com.android.billingclient.api;

public class QueryPurchasesParams {
    public static Builder newBuilder() {
        return new Builder();
    }

    // the store sells one type of product, so the type picks nothing
    public static final class Builder {
        public Builder setProductType(String productType) {
            return this;
        }

        /**
         * An unset type passes here; Play Billing throws.
         */
        public QueryPurchasesParams build() {
            return new QueryPurchasesParams();
        }
    }
}
