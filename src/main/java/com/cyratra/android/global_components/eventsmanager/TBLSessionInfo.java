package com.cyratra.android.global_components.eventsmanager;

import android.text.TextUtils;

import org.json.JSONObject;

/** A user session for event reports: the session id and the id of the response it came with. */
public class TBLSessionInfo {
    private static final String SESSION_KEY = "session";
    private static final String ID_KEY = "id";
    private String mSessionId;
    private String mResponseId;

    public TBLSessionInfo(String sessionId, String responseId) {
        mSessionId = sessionId;
        mResponseId = responseId;
    }

    /** Reads a session.get answer: {"session": "...", "id": "..."}. */
    public TBLSessionInfo(String sessionJson) {
        try {
            JSONObject json = new JSONObject(sessionJson);
            mSessionId = json.optString(SESSION_KEY, null);
            mResponseId = json.optString(ID_KEY, null);
        } catch (Exception e) {
            mSessionId = null;
            mResponseId = null;
        }
    }

    public String getSessionId() {
        return mSessionId;
    }

    public String getResponseId() {
        return mResponseId;
    }

    public boolean isValid() {
        return !TextUtils.isEmpty(mSessionId) && !TextUtils.isEmpty(mResponseId);
    }
}
