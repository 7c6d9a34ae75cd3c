/*
 * Integer constants for the SDK's integration kinds; the annotation is kept in class files but not
 * visible at run time.
 */
package com.cyratra.android;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Internal annotation used to present the possible Taboola's SDK integration types
 */
@Retention(RetentionPolicy.CLASS)
public @interface TBL_INTEGRATION_TYPE {
    int UNKNOWN = 0;
    int TEST = -1;
    int CLASSIC = 1;
    int WEB = 2;
    int NATIVE = 3;
}
