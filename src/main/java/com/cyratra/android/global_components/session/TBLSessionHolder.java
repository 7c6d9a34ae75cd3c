/*
 * Holds the current session id. Access is synchronized on the instance. Until a non-empty id is
 * set, or after null or an empty string is set, getSessionId returns "init".
 */
package com.cyratra.android.global_components.session;

import android.text.TextUtils;

public class TBLSessionHolder {
    public static String DEFAULT_SESSION_ID_FOR_FIRST_API_REQUEST = "init";
    private String mSessionId;

    public synchronized void setSessionId(String sessionId) {
        mSessionId = sessionId;
    }

    public synchronized String getSessionId() {
        return TextUtils.isEmpty(mSessionId) ? DEFAULT_SESSION_ID_FOR_FIRST_API_REQUEST : mSessionId;
    }
}
