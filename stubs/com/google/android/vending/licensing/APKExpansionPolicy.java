package com.google.android.vending.licensing;

import android.content.Context;

/**
 * Stand-in for Play licensing's expansion file policy (a licence server): no licensed answer
 * ever comes, so it knows no expansion files.
 */
public class APKExpansionPolicy implements Policy {
    public APKExpansionPolicy(Context context, AESObfuscator obfuscator) {
    }

    /**
     * Empty here; the library's version clears its stored policy.
     */
    public void resetPolicy() {
    }

    public int getExpansionURLCount() {
        return 0;
    }

    public String getExpansionURL(int index) {
        throw new IndexOutOfBoundsException("no expansion file " + index);
    }

    public String getExpansionFileName(int index) {
        throw new IndexOutOfBoundsException("no expansion file " + index);
    }

    public long getExpansionFileSize(int index) {
        throw new IndexOutOfBoundsException("no expansion file " + index);
    }
}
