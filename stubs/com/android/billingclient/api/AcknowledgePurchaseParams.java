package com.android.billingclient.api;

/**
 * Stand-in for Play Billing's parameters of an acknowledge (a billing service).
 */
public final class AcknowledgePurchaseParams {
    String purchaseToken;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final AcknowledgePurchaseParams params = new AcknowledgePurchaseParams();

        public Builder setPurchaseToken(String purchaseToken) {
            params.purchaseToken = purchaseToken;
            return this;
        }

        /**
         * Unlike Play Billing's, build here never throws without a token.
         */
        public AcknowledgePurchaseParams build() {
            return params;
        }
    }
}
