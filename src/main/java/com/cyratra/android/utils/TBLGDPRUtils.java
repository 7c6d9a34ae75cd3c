/*
 * Reads IAB consent values from the app's default shared preferences, in two formats: version one
 * with string values and version two with integer values. It also defines key names used when
 * passing consent data onward. Each accessor falls back to a default when the key is absent, so a
 * device with no consent data reads as not subject to GDPR with no CMP present.
 */
package com.cyratra.android.utils;

import android.content.Context;

public class TBLGDPRUtils {

    /**
     * Public marker string meaning a consent platform integrated successfully. It is not used by
     * the methods here.
     */
    public static final String CMP_INTEGRATED_SUCCESSFUL_RESULT = "0";

    private static final String TAG = "GDPRUtils";

    /**
     * Version one preference keys. Their values are read as strings or booleans.
     */
    private static final String CMP_PRESENT = "IABConsent_CMPPresent";
    private static final String CONSENT_STRING = "IABConsent_ConsentString";
    private static final String SUBJECT_TO_GDPR = "IABConsent_SubjectToGDPR";

    private static final String SUBJECT_TO_GDPR_VALUE_DEFAULT = "0";
    private static final String SUBJECT_TO_GDPR_VALUE_ENABLED = "1";
    private static final String EMPTY_DEFAULT_STRING = "";

    /**
     * Version two preference keys. Their values are read as ints, apart from the consent string.
     */
    private static final String CMP_PRESENT_V2 = "IABTCF_CmpSdkID";
    private static final String CONSENT_STRING_V2 = "IABTCF_TCString";
    private static final String SUBJECT_TO_GDPR_V2 = "IABTCF_gdprApplies";

    private static final int SUBJECT_TO_GDPR_VALUE_DEFAULT_V2 = 0;
    private static final int SUBJECT_TO_GDPR_VALUE_ENABLED_V2 = 1;
    /**
     * Sentinel default for the version two CMP id, used to detect that no id was stored.
     */
    private static final int CMP_V2_NA = -1;

    /**
     * Both the version one fetch key and API_GDPR_DAISY_BIT hold the same key string.
     */
    public static final String SDK_API_FETCH_KEY_CONSENT_STRING_V1 = "consent.daisybit";
    public static final String SDK_API_FETCH_KEY_CONSENT_STRING_V2 = "consent.tcstring";

    public static final String API_GDPR_DAISY_BIT = "consent.daisybit";
    public static final String API_GDPR_APPLIES = "gdpr.applies";

    /**
     * Key names in the format used for ML event data.
     */
    public static final String ML_GDPR_APPLIES = "gdprApplies";
    public static final String ML_CMP_STATUS = "cmpStatus";
    public static final String ML_CONSENT_DATA = "consentData";

    public static String getConsentString(Context context) {
        return TBLSharedPrefUtil.getStringFromDefaultSharedPref(context, CONSENT_STRING, EMPTY_DEFAULT_STRING);
    }

    public static String getSubjectToGdpr(Context context) {
        return TBLSharedPrefUtil.getStringFromDefaultSharedPref(context, SUBJECT_TO_GDPR, SUBJECT_TO_GDPR_VALUE_DEFAULT);
    }

    public static boolean getCmpPresentValue(Context context) {
        return TBLSharedPrefUtil.getBooleanFromDefaultSharedPref(context, CMP_PRESENT, false);
    }

    /**
     * Only the exact string "1" counts as subject to GDPR. A missing key yields "0" and returns
     * false.
     */
    public static boolean isSubjectToGdpr(Context context) {
        final String subjectToGdpr = getSubjectToGdpr(context);
        return subjectToGdpr.equals(SUBJECT_TO_GDPR_VALUE_ENABLED);
    }

    public static String getConsentStringV2(Context context) {
        return TBLSharedPrefUtil.getStringFromDefaultSharedPref(context, CONSENT_STRING_V2, EMPTY_DEFAULT_STRING);
    }

    /**
     * Returns 0 when the key is missing.
     */
    public static int getSubjectToGdprV2(Context context) {
        return TBLSharedPrefUtil.getIntFromDefaultSharedPref(context, SUBJECT_TO_GDPR_V2, SUBJECT_TO_GDPR_VALUE_DEFAULT_V2);
    }

    /**
     * Any stored id, including 0, counts as present. Only a missing key, which reads as -1, gives
     * false.
     */
    public static boolean getCmpPresentValueV2(Context context) {
        final int sdkId = TBLSharedPrefUtil.getIntFromDefaultSharedPref(context, CMP_PRESENT_V2, CMP_V2_NA);
        return sdkId != CMP_V2_NA;
    }

    public static boolean isSubjectToGdprV2(Context context) {
        // Only the int 1 counts. For example, a stored 0 or a missing key returns false.
        return getSubjectToGdprV2(context) == SUBJECT_TO_GDPR_VALUE_ENABLED_V2;
    }
}
