package com.android.billingclient.api;

/**
 * Stand-in for Play Billing's listener of the connection (a billing service).
 */
public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
