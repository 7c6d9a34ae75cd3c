/*
 * Reads a click custom-data JSON string and exposes whether its isAudienceExchange flag is set.
 * The flag stays false for null input, unparsable JSON or a missing key.
 */
package com.cyratra.android.tblweb;

import com.cyratra.android.utils.TBLLogger;

import org.json.JSONObject;

public class TBLClickCustomData {
    private static final String TAG = TBLClickCustomData.class.getSimpleName();

    private boolean isAudienceExchange = false;

    public TBLClickCustomData(String clickCustomData) {
        if (clickCustomData == null) {
            return;
        }

        parseClickCustomData(clickCustomData);
    }

    public boolean getIsAudienceExchange() {
        return isAudienceExchange;
    }

    private void parseClickCustomData(String clickCustomData) {
        try {
            // Parse errors are only logged, so a malformed string such as "{bad" leaves the flag
            // false.
            JSONObject jsonObject = new JSONObject(clickCustomData);
            isAudienceExchange = jsonObject.optBoolean("isAudienceExchange", false);
        } catch (Exception e) {
            TBLLogger.e(TAG, String.format("ParseClickCustomData error on creating JSONObject from customData, received message %s", e.getLocalizedMessage()), e);
        }
    }
}
