package com.google.android.vending.licensing;

/**
 * Stand-in for Play licensing's policy (a licence server): the reasons that a check gives.
 */
public interface Policy {
    /**
     * Not the library's values.
     */
    int NOT_LICENSED = 1;
    int RETRY = 2;
}
