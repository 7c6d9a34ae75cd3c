/*
 * Polls an analytic URL repeatedly and tells listeners about each parsed payload that differs from
 * the last one. A UrlPoller raises one event per response, handled by onSessionStateChange, which
 * schedules the next poll while running, then parses the body and compares it with the previous
 * payload. start must be called before any poll happens; stop cancels pending polls; shutdown
 * stops and then shuts down the underlying poller. A response that arrives while not running is
 * not rescheduled but is still parsed and may still notify.
 */
package com.velnodex.android.xml;

import com.velnodex.util.Constant;
import com.velnodex.android.hls.analytic.Session;
import com.velnodex.util.ConversionUtils;
import com.velnodex.util.YoLog;
import com.velnodex.util.event.Event;
import com.velnodex.util.event.EventListener;
import com.velnodex.util.event.EventSource;
import com.velnodex.util.event.EventSourceImpl;
import com.velnodex.util.net.HttpResponse;
import com.velnodex.util.poller.UrlPoller;

import java.util.List;
import java.util.Map;

public class AnalyticPoller implements EventSource {

    /**
     * Holds the listeners added through this class and delivers each new payload to them.
     */
    private final EventSourceImpl mEventSourceDelegate = new EventSourceImpl();

    private UrlPoller mUrlPoller;

    private boolean mRunning;

    private final Session mSession;

    /**
     * Set to null when a poll yields no data, so the next non-empty payload is reported even if it
     * equals the one before.
     */
    private AnalyticPayload mLastResponse;

    public AnalyticPoller(String url, Session session) {
        super();
        this.mSession = session;
        initialiseUrlPoller(url);
    }

    private void initialiseUrlPoller(String url) {
        YoLog.d(256, Constant.getLogTag(), "Analytic Poller initialising with url: " + url);
        mSession.getSessionProperties().getProtectedConnection();
        mUrlPoller = new UrlPoller(url);

        EventListener listener = new EventListener() {
            @Override
            public void handle(Event aEvent) {
                // The event payload is cast to HttpResponse, so the poller must always deliver
                // one.
                onSessionStateChange((HttpResponse) aEvent.getPayload());
            }
        };
        this.mUrlPoller.addListener(listener);
    }

    private void onSessionStateChange(HttpResponse httpResponse) {
        Long now = (System.currentTimeMillis() / 1000);
        YoLog.d(4, Constant.getLogTag(), "XML content returned at: " + now.toString());

        // default poll interval
        int interval = mSession.getTargetDuration();
        // Log suffix only; stays empty when no poll was scheduled.
        String poll = "";
        synchronized (this) {
        if (this.mRunning) {

            if (httpResponse.getStatus() == 200) {

                // get the retry-after value from headers; default to target duration of playlist
                List<String> retry = httpResponse.getHeaders() == null ? null : httpResponse.getHeaders().get("Retry-After");
                // Only the first Retry-After value is used, read as whole seconds; when there is
                // no header or the conversion gives null, the target duration is used.
                Integer duration = retry == null ? null : ConversionUtils.toInteger(retry.get(0));
                // Retry-After "30" gives 30 * 1000 = 30000 ms, while the target duration is used
                // as it stands.
                interval = duration == null ? mSession.getTargetDuration() : duration.intValue() * 1000; // millis
                this.mUrlPoller.pollDelayed(interval);
                poll = ", Analytic Poller scheduled in: " + interval + " millis";
            }

            else {

                // Poll failed - use an interval of target duration
                YoLog.d(4, Constant.getLogTag(), "Analytic Poll failed, poll again in: " + mSession.getTargetDuration() + " millis");
                // Returning here keeps a failed body away from the parser and leaves the last
                // payload untouched.
                this.mUrlPoller.pollDelayed(this.mSession.getTargetDuration());
                return;
            }
        }
        }

        // only build the content string when content logging is enabled
        if ((YoLog.DEBUG_FLAGS & 8) > 0) {
            YoLog.d(8, Constant.getLogTag(), "XML data: " + new String(httpResponse.getContent()));
        }

        // The interval handed to the parser is the delay just scheduled, or the target duration
        // when not running.
        AnalyticPayload analyticPayload = AnalyticParser.parse(httpResponse.getContent(), this.mSession, interval);
        if (analyticPayload == null) {
            YoLog.d(4, Constant.getLogTag(), "Analytic Poll complete, no data" + poll);
            this.mLastResponse = null;
        }

        else {
            String type = analyticPayload.isVastPayload() ? "(VAST) " : "(VMAP) ";
            // Comparison relies on the payload's equals; for VmapPayload that means identical raw
            // XML bytes, and a null last response never matches.
            if (analyticPayload.equals(this.mLastResponse)) {

                // XML data has not changed so don't report a change in state
                YoLog.d(4, Constant.getLogTag(), "Analytic Poll complete, content unchanged" + poll);
            } else {
                YoLog.d(4, Constant.getLogTag(), type + "Analytic Poll complete, new data" + poll);
                this.mLastResponse = analyticPayload;

                // notify managed session that state has changed
                this.mEventSourceDelegate.notify(analyticPayload);
            }
        }
    }

    public boolean isRunning() {
        return this.mRunning;
    }

    /**
     * Stopping first cancels pending polls before the poller is shut down.
     */
    public void shutdown() {
        this.stop();
        this.mUrlPoller.shutdown();
        YoLog.d(256, Constant.getLogTag(), "Analytic Poller shutdown");
    }

    @Override
    public void addListener(EventListener eventListener) {
        this.mEventSourceDelegate.addListener(eventListener);
    }

    @Override
    public void removeListener(EventListener eventListener) {
        this.mEventSourceDelegate.removeListener(eventListener);
    }

    /**
     * Calling start again while running does nothing; the first poll is requested at once rather
     * than delayed.
     */
    public synchronized void start() {
        if (!this.mRunning) {
            this.mRunning = true;
            this.mUrlPoller.poll();
            YoLog.d(256, Constant.getLogTag(), "Analytic Poller started");
        }
    }

    public synchronized void stop() {
        if (this.mRunning) {
            // Pending polls are cancelled under the same lock that guards rescheduling, so a
            // response cannot schedule a new poll between the cancel and clearing the flag.
            this.mUrlPoller.cancelAllPolls();
            this.mRunning = false;
            YoLog.d(256, Constant.getLogTag(), "Analytic Poller stopped");
        }
    }
}
