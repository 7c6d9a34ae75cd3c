/*
 * Maps the two fetch queue policy codes to their names, 0 to "serial" and 1 to "parallel";
 * covertFetchPolicy returns null for any other code.
 */
package com.cyratra.android;

/** Fetch queue policies of classic units: 0 = serial, 1 = parallel. */
public class FetchPolicy {
    public static final int SERIAL = 0;
    public static final int PARALLEL = 1;

    public static String covertFetchPolicy(int policy) {
        switch (policy) {
            case SERIAL:
                return "serial";
            case PARALLEL:
                return "parallel";
            default:
                return null;
        }
    }
}
