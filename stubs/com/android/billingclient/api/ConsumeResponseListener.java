package com.android.billingclient.api;

/**
 * Stand-in for Play Billing's answer to a consume (a billing service).
 */
public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
