/*
 * Provides session info for event reporting. It prefers a valid session the caller already holds,
 * then one downloaded earlier, and asks the server only when neither exists. Requests that arrive
 * during a download are queued so one network call serves them all. The download callback stores
 * the session, then notifies and clears the queue.
 */
package com.cyratra.android.global_components.eventsmanager.session;

import com.cyratra.android.TBLPublisherInfo;
import com.cyratra.android.global_components.eventsmanager.TBLSessionInfo;
import com.cyratra.android.global_components.network.TBLNetworkManager;
import com.cyratra.android.utils.TBLLogger;
import com.cyratra.lightnetwork.protocols.http.HttpError;
import com.cyratra.lightnetwork.protocols.http.HttpManager;
import com.cyratra.lightnetwork.protocols.http.HttpResponse;

import java.util.ArrayList;

public class TBLReportEventsSessionManager {

    private static final String TAG = TBLReportEventsSessionManager.class.getSimpleName();
    private TBLNetworkManager mTBLNetworkManager;
    private TBLSessionInfo mDownloadedTBLSessionInfo;

    /**
     * Holds the listeners waiting on a download. They are added under the getSession lock, and the
     * network callback reads and clears them under the same lock.
     */
    public ArrayList<TBLGetSessionListener> mTBLGetSessionListenersList;
    /**
     * True from the start of a request until its response or error arrives; it stops a second
     * request from starting while one is pending.
     */
    private boolean mIsDownloadingSession;

    public TBLReportEventsSessionManager(TBLNetworkManager tblNetworkManager) {
        mTBLNetworkManager = tblNetworkManager;
        mTBLGetSessionListenersList = new ArrayList<>();
        mIsDownloadingSession = false;
    }

    /**
     * Synchronized so that the cache checks and the queueing in getSessionFromServer happen as one
     * step per call. A cached session is handed to the listener synchronously on the calling
     * thread.
     */
    public synchronized void getSession(TBLPublisherInfo publisherInfo, TBLSessionInfo callingTBLSessionInfo, TBLGetSessionListener TBLGetSessionListener) {

        if (callingTBLSessionInfo != null && callingTBLSessionInfo.isValid()) {
            TBLLogger.d(TAG, "getSession | Using calling session info in memory.");
            TBLGetSessionListener.onSessionRetrieved(callingTBLSessionInfo);
        } else if (mDownloadedTBLSessionInfo != null && mDownloadedTBLSessionInfo.isValid()) {
            TBLLogger.d(TAG, "getSession | Using downloaded session info (existing session in memory).");
            TBLGetSessionListener.onSessionRetrieved(mDownloadedTBLSessionInfo);
        } else {
            getSessionFromServer(publisherInfo, TBLGetSessionListener);
        }

    }

    private void getSessionFromServer(TBLPublisherInfo publisherInfo, final TBLGetSessionListener tblGetSessionListener) {
        // The listener is queued before the download check, so it is served by whichever request
        // is in flight.
        mTBLGetSessionListenersList.add(tblGetSessionListener);
        if (mIsDownloadingSession) {
            TBLLogger.d(TAG, "getSessionFromServer | Currently downloading, adding listener.");
        } else {
            TBLLogger.d(TAG, "getSessionFromServer | Fetching session info from server...");
            mIsDownloadingSession = true;
            mTBLNetworkManager.getEventsManagerHandler().getSessionInfo(publisherInfo, new HttpManager.NetworkResponse() {

                @Override
                public void onResponse(HttpResponse response) {
                    TBLLogger.d(TAG, "getSessionFromServer | got session!");
                    TBLSessionInfo tblSessionInfo = new TBLSessionInfo(response.mMessage);
                    synchronized (TBLReportEventsSessionManager.this) {
                        if (tblSessionInfo.isValid()) {
                            TBLLogger.d(TAG, "getSessionFromServer | New server session valid.");
                            mDownloadedTBLSessionInfo = tblSessionInfo;
                            for (TBLGetSessionListener listener : mTBLGetSessionListenersList) {
                                listener.onSessionRetrieved(mDownloadedTBLSessionInfo);
                            }
                            mTBLGetSessionListenersList.clear();
                        } else {
                            TBLLogger.e(TAG, "getSessionFromServer | Session invalid, not sending events.");
                        }
                        // After an invalid session, as after an error, the flag is reset but the queue
                        // is kept. Those listeners are called only if a later request succeeds.
                        mIsDownloadingSession = false;
                    }
                }

                @Override
                public void onError(HttpError e) {
                    TBLLogger.e(TAG, "getSessionFromServer | Error retrieving sessionInfo, cannot currently send events. Error: " + e.toString());
                    synchronized (TBLReportEventsSessionManager.this) {
                        mIsDownloadingSession = false;
                    }
                }
            });
        }
    }

}
