package com.google.android.vending.licensing;

import android.content.Context;

/**
 * Stand-in for Play licensing's checker (a licence server): it always refuses, whatever the key.
 */
public class LicenseChecker {
    public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
    }

    /**
     * Calls back at once, on the caller's thread.
     */
    public void checkAccess(LicenseCheckerCallback callback) {
        callback.dontAllow(Policy.NOT_LICENSED);
    }
}
