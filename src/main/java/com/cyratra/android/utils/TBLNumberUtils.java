/*
 * Rounds a double to a fixed number of fraction digits by formatting it with a US-locale
 * NumberFormat under half-up rounding and parsing the text back.
 */
package com.cyratra.android.utils;

import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Locale;

class TBLNumberUtils {

    private static final String TAG = TBLNumberUtils.class.getSimpleName();
    private static final String ROUND_ERROR_MESSAGE = "Unable to round double number";

    static double formatDouble(double num, int numFracDigits) throws Exception {
        try {
            // The US locale makes the decimal separator a dot, which parseDouble expects; for
            // example, 1.25 with one digit formats as "1.3".
            NumberFormat nf = NumberFormat.getInstance(Locale.US);
            nf.setGroupingUsed(false);
            nf.setMaximumFractionDigits(numFracDigits);
            nf.setMinimumFractionDigits(numFracDigits);
            nf.setRoundingMode(RoundingMode.HALF_UP);
            return Double.parseDouble(nf.format(num));
        } catch (Throwable ee) {
            // Any failure, even a Throwable that is not an Exception, is logged and rethrown as a
            // checked Exception without the original cause.
            TBLLogger.e(TAG, ROUND_ERROR_MESSAGE);
            throw new Exception(ROUND_ERROR_MESSAGE);
        }
    }

}
