// Stand-in for Google Play Billing (see BillingClient).
package com.android.billingclient.api;

import java.util.List;

public class QueryProductDetailsParams {
    List<Product> mProducts;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final QueryProductDetailsParams mParams = new QueryProductDetailsParams();

        public Builder setProductList(List<Product> productList) {
            mParams.mProducts = productList;
            return this;
        }

        /**
         * Null or empty lists pass here; Play Billing throws.
         */
        public QueryProductDetailsParams build() {
            return mParams;
        }
    }

    public static final class Product {
        String mProductId;

        public static Builder newBuilder() {
            return new Builder();
        }

        // the store sells one type of product, so the type picks nothing
        public static final class Builder {
            private final Product mProduct = new Product();

            public Builder setProductId(String productId) {
                mProduct.mProductId = productId;
                return this;
            }

            public Builder setProductType(String productType) {
                return this;
            }

            /**
             * Unset id or type pass here; Play Billing throws.
             */
            public Product build() {
                return mProduct;
            }
        }
    }
}
