/*
 * Holds the app's custom permission name as a string constant.
 */
package com.lorlarix.homerunclash;

public final class Manifest {
    public static final class permission {
        public static final String homerunclash = "com.lorlarix.homerunclash";
    }
}
