/*
 * Polls a pause URL repeatedly while running, reading only the delay before the next poll from
 * each response and never its body. The delay is the Retry-After header in seconds, or 10 seconds
 * when the request failed or the header is absent or not a number. start issues an immediate first
 * poll; stop cancels pending polls, after which responses are not rescheduled. start, stop and the
 * response handler all lock the instance, so the running flag cannot change in the middle of
 * handling a response.
 */
package com.velnodex.android.xml;

import com.velnodex.util.Constant;
import com.velnodex.util.YoLog;
import com.velnodex.util.event.Event;
import com.velnodex.util.event.EventListener;
import com.velnodex.util.net.HttpResponse;
import com.velnodex.util.poller.UrlPoller;

import java.util.List;
import java.util.Map;

public class PausePoller {

    private UrlPoller mUrlPoller;

    private boolean mRunning;

    public PausePoller(String url) {
        super();
        initialiseUrlPoller(url);
    }

    private void initialiseUrlPoller(String url) {
        this.mUrlPoller = new UrlPoller(url);
        YoLog.d(256, Constant.getLogTag(), "(Pause) Poller initialising with url: " + url);

        EventListener listener = new EventListener() {
            @Override
            public void handle(Event aEvent) {
                onSessionStateChange((HttpResponse) aEvent.getPayload());
            }
        };
        this.mUrlPoller.addListener(listener);
    }

    /**
     * Synchronized with start and stop, so a response being handled cannot schedule a poll after
     * stop has cleared the flag.
     */
    private synchronized void onSessionStateChange(HttpResponse response) {
        if (this.mRunning) {

            // poll failed; default to interval of 10 seconds
            if (response.isFailed()) {
                YoLog.d(4, Constant.getLogTag(), "(Pause) Poll failed, poll again in: 10.0 secs");
                this.mUrlPoller.pollDelayed(10000);
            }

            else {

                // get the retry-after value from headers (default if not found)
                List<String> retry = response.getHeaders() == null ? null : response.getHeaders().get("Retry-After");
                // Retry-After may be fractional: "2.5" gives 2500 ms; non-numeric text falls
                // back to 10 seconds.
                double duration;
                try {
                    duration = retry == null ? 10.0D : Double.valueOf(retry.get(0));
                } catch (NumberFormatException e) {
                    duration = 10.0D;
                }
                // The cast truncates toward zero and saturates at the int range: "0.0004" gives 0
                // ms, and a negative header value passes through as a negative delay.
                int interval = (int) (duration * 1000); // millis
                this.mUrlPoller.pollDelayed(interval);
                YoLog.d(4, Constant.getLogTag(), "(Pause) Poll again in: " + duration + " secs");
            }
        }
    }

    public synchronized void start() {
        if (!this.mRunning) {
            this.mRunning = true;
            this.mUrlPoller.poll();
            YoLog.d(256, Constant.getLogTag(), "(Pause) Poller started");
        }
    }

    public synchronized void stop() {
        if (this.mRunning) {
            // extra care is taken here! ensure all polls are cancelled
            this.mUrlPoller.cancelAllPolls();
            this.mRunning = false;
            YoLog.d(256, Constant.getLogTag(), "(Pause) Poller stopped");
        }
    }
}
