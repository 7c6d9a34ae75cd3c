/*
 * Talks to the mobile-events endpoints under a fixed base URL: one call fetches a session for a
 * publisher, and the other reports a TBLMobileEvent. setHttpManager turns the annotated
 * MobileEventReportAPI interface into a request factory through NetworkExecutable, so both calls
 * fail until it has run. Session requests go out on the calling thread. Event reports are built
 * and sent inside tasks on a private TBLSerialExecutor, and the caller's callback receives the
 * outcome.
 */
package com.cyratra.android.global_components.network.handlers;

import com.cyratra.android.TBLPublisherInfo;
import com.cyratra.android.global_components.eventsmanager.events.TBLMobileEvent;
import com.cyratra.android.threading.TBLSerialExecutor;
import com.cyratra.android.utils.TBLLogger;
import com.cyratra.lightnetwork.dynamic_url.DynamicRequest;
import com.cyratra.lightnetwork.dynamic_url.NetworkExecutable;
import com.cyratra.lightnetwork.dynamic_url.annotations.GET;
import com.cyratra.lightnetwork.dynamic_url.annotations.Path;
import com.cyratra.lightnetwork.dynamic_url.annotations.Query;
import com.cyratra.lightnetwork.dynamic_url.annotations.QueryMap;
import com.cyratra.lightnetwork.protocols.http.HttpManager;

import java.util.HashMap;
import java.util.concurrent.RejectedExecutionException;

public class TBLEventsManagerHandler {

    private static final String BASE_URL = "https://api.recs-network.example/1.2/json";
    private static final String MOBILE_EVENT_GET_SESSION_URL = "/{publisherName}/session.get";
    private static final String MOBILE_EVENT_REPORT_MOBILE_EVENT_URL =
            "/{publisherName}/recommendations.notify-clientMobile";
    private static final String TAG = TBLEventsManagerHandler.class.getSimpleName();

    private HttpManager mHttpManager;
    private MobileEventReportAPI mMobileEventReportAPI;
    /**
     * Runs the report tasks submitted by reportMobileEvent; the exceptions it can raise on
     * submission are caught there.
     */
    private TBLSerialExecutor mTBLSerialExecutor = new TBLSerialExecutor();

    public void setHttpManager(HttpManager httpManager) {
        mHttpManager = httpManager;
        // Rebuilt on every call, so a later setHttpManager moves both API methods to the new
        // manager.
        mMobileEventReportAPI = new NetworkExecutable(mHttpManager, BASE_URL).create(MobileEventReportAPI.class);
    }

    /**
     * Requests the session info for the given publisher.
     */
    public void getSessionInfo(TBLPublisherInfo publisherInfo, HttpManager.NetworkResponse networkResponse) {
        // publisherInfo must not be null. Its name goes into the path and its API key into the
        // app.apikey query parameter.
        mMobileEventReportAPI.getMobileEventSession(publisherInfo.getPublisherName(),publisherInfo.getApiKey()).execute(networkResponse);
    }


    /**
     * Reports a mobile event on the serial executor, sending its fields as query parameters.
     */
    public void reportMobileEvent(final HttpManager.NetworkResponse networkResponse, final TBLMobileEvent event) {
        // Only failures while submitting the task are caught here. Exceptions thrown inside run()
        // happen later on the executor thread and are not caught by these handlers.
        try {
            mTBLSerialExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // For example, an event with session s1 and response r1 yields
                    // response.session=s1 and response.id=r1, plus app.type, app.apikey and
                    // event.data. The HashMap gives these entries no defined order.
                    HashMap<String, String> queryMap = new HashMap<>();
                    queryMap.put("response.session", event.getSessionId());
                    queryMap.put("response.id", event.getResponseId());
                    queryMap.put("app.type", event.getAppType());
                    queryMap.put("app.apikey", event.getApiKey());
                    queryMap.put("event.data", event.getDataAsString());

                    TBLLogger.d(TAG, "SERIAL_EXECUTOR | mMobileEventReportAPI.reportMobileEvent called");
                    DynamicRequest dynamicRequest = mMobileEventReportAPI.reportMobileEvent(event.getPublisherName(), queryMap);

                    // The final URL is read only for the log line; execute sends the same request.
                    String url = dynamicRequest.getFinalUrl();
                    TBLLogger.d(TAG,"reportMobileEvent | " + url);
                    dynamicRequest.execute(networkResponse);
                }
            });
        } catch (RejectedExecutionException e) {
            TBLLogger.e(TAG, e.getLocalizedMessage());
        } catch (NullPointerException e){
            TBLLogger.e(TAG, e.getLocalizedMessage());
        }
    }

    /**
     * Package-private contract read by NetworkExecutable. The annotations define the HTTP method,
     * path template and query parameters of each generated DynamicRequest.
     */
    interface MobileEventReportAPI {
        @GET(MOBILE_EVENT_GET_SESSION_URL)
        DynamicRequest getMobileEventSession(@Path("publisherName") String publisherName,
                                      @Query("app.apikey") String clientKey);

        @GET(MOBILE_EVENT_REPORT_MOBILE_EVENT_URL)
        DynamicRequest reportMobileEvent(@Path("publisherName") String publisherName,
                                @QueryMap HashMap<String, String> eventData);
    }

}
