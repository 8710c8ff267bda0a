package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for Play Billing's answer to a product details query (a billing service).
 */
public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList);
}
