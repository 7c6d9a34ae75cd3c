/*
 * Callback that receives the session info once getSession has resolved it.
 */
package com.cyratra.android.global_components.eventsmanager.session;

import com.cyratra.android.global_components.eventsmanager.TBLSessionInfo;

public interface TBLGetSessionListener {
    void onSessionRetrieved(TBLSessionInfo tblSessionInfo);
}
