package com.google.android.vending.licensing;

/**
 * Stand-in for Play licensing's answer to a licence check (a licence server).
 */
public interface LicenseCheckerCallback {
    void allow(int reason);

    void dontAllow(int reason);

    void applicationError(int errorCode);
}
