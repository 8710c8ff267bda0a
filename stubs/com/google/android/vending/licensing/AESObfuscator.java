package com.google.android.vending.licensing;

/**
 * Stand-in for Play licensing's obfuscator of the stored policy (a licence server): it stores nothing.
 */
public class AESObfuscator {
    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
