package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for Play Billing's parameters of a billing flow (a billing service): the flow is
 * always cancelled, so nothing of them is kept.
 */
public final class BillingFlowParams {
    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        public Builder setObfuscatedAccountId(String obfuscatedAccountId) {
            return this;
        }

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> productDetailsParamsList) {
            return this;
        }

        public Builder setIsOfferPersonalized(boolean isOfferPersonalized) {
            return this;
        }

        /**
         * build accepts anything here, where Play Billing's throws when no product details were
         * set.
         */
        public BillingFlowParams build() {
            return new BillingFlowParams();
        }
    }

    public static final class ProductDetailsParams {
        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            public Builder setProductDetails(ProductDetails productDetails) {
                return this;
            }

            public Builder setOfferToken(String offerToken) {
                return this;
            }

            public ProductDetailsParams build() {
                return new ProductDetailsParams();
            }
        }
    }
}
