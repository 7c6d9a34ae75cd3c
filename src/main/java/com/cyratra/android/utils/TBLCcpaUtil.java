/*
 * Reads the CCPA privacy string from the app's default shared preferences and normalizes a given
 * value to one of three accepted lowercase values. Anything else falls back to "none" and is
 * logged as an error.
 */
package com.cyratra.android.utils;

import android.content.Context;
import android.text.TextUtils;

public class TBLCcpaUtil {

    static final String CCPA_EMPTY_STRING = "";
    static final String CCPA_PRIVACY_STRING = "IABUSPrivacy_String";
    static final String CCPA_OPTOUT_DEFAULT_VALUE = "none";
    static final String CCPA_VALUE_TRUE = "true";
    static final String CCPA_VALUE_FALSE = "false";
    static final String CCPA_INVALID_VALUE_ERROR_MESSAGE =
            "The value [%s] for %s is invalid. "
                    + "Using [%s] instead.";
    private static final String TAG = "CcpaUtil";

    public static String validateAndReturnCcpaValue(final String privacyString) {
        if (!TextUtils.isEmpty(privacyString)) {
            // Lowercases before matching, so "TRUE" becomes "true" and "None" becomes "none". The
            // accepted value is returned in this lowercased form.
            final String checkedPrivacyString = privacyString.toLowerCase();

            switch (checkedPrivacyString) {
                case CCPA_OPTOUT_DEFAULT_VALUE :
                case CCPA_VALUE_TRUE :
                case CCPA_VALUE_FALSE :
                    return checkedPrivacyString;
                // Unknown values such as "maybe" log the error message with the lowercased value
                // and the label "cdns", then return "none".
                default:
                    TBLLogger.e(
                            TAG,
                            String.format(
                                    CCPA_INVALID_VALUE_ERROR_MESSAGE, checkedPrivacyString, "cdns", CCPA_OPTOUT_DEFAULT_VALUE));
                    return CCPA_OPTOUT_DEFAULT_VALUE;
            }
        } else {
            TBLLogger.e(
                    TAG, String.format(CCPA_INVALID_VALUE_ERROR_MESSAGE, CCPA_EMPTY_STRING, "cdns", CCPA_OPTOUT_DEFAULT_VALUE));
            return CCPA_OPTOUT_DEFAULT_VALUE;
        }

    }

    /**
     * Returns "" when the preference key is absent.
     */
    public static String getAppPrivacyString(final Context context) {
        return TBLSharedPrefUtil.getStringFromDefaultSharedPref(context, CCPA_PRIVACY_STRING, CCPA_EMPTY_STRING);
    }
}
