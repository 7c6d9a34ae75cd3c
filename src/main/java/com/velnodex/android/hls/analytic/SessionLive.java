package com.velnodex.android.hls.analytic;

import com.velnodex.util.Constant;
import android.text.TextUtils;

import com.velnodex.android.hls.analytic.advert.AdBreak;
import com.velnodex.android.hls.analytic.advert.Advert;
import com.velnodex.android.xml.AnalyticPayload;
import com.velnodex.android.xml.AnalyticPoller;
import com.velnodex.android.xml.PlaylistPayload;
import com.velnodex.android.xml.VastPayload;
import com.velnodex.android.xml.VmapPayload;
import com.velnodex.hls.TimedMetadata;
import com.velnodex.hls.player.PlaybackState;
import com.velnodex.util.ConversionUtils;
import com.velnodex.util.YoLog;
import com.velnodex.util.event.Event;
import com.velnodex.util.event.EventListener;
import com.velnodex.util.event.EventSource;
import com.velnodex.util.net.HttpConnection;
import com.velnodex.util.net.HttpRequest;
import com.velnodex.util.net.TransferDetails;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class SessionLive extends Session
{
    /**
     * Watchdog timer run when no metadata has been received in time.
     * On expiry it ends either the current advert or the currently open ad break.
     */
    public class MetadataWatchdog implements Runnable
    {
        private final Boolean mEndBreak;

        MetadataWatchdog(boolean endBreak)
        {
            mEndBreak = Boolean.valueOf(endBreak);
        }

        @Override
        public void run()
        {
            YoLog.w(Constant.getLogTag(), "Watchdog timer expired before metadata was received");

            // A pending metadata item means the break was entered without its VAST data ever
            // arriving. In that case no advert is current to end, so the whole break is closed
            // instead.
            if(mEndBreak == true || mPendingTimedMetadata != null)
                onAdvertBreakEnd();
            else
                onAdvertEnd(false);
        }
    }

    private AnalyticPoller mAnalyticPoller;

    private Future mAdvertEndWatchdog;
    private TimedMetadata mPendingTimedMetadata;
    private TimedMetadata mLastTimedMetadata;

    private EventSource mTimedMetadataEventSource;
    private EventListener mTimedMetadataEventListener;

    private int mInterSegmentTimeout;

    /**
     * Basic constructor for Live Session
     * @param sessionProperties Session Properties
     */
    private SessionLive(SessionProperties sessionProperties)
    {
        super(sessionProperties);
    }

    /**
     * Create a session with known analytics and player URLs
     * @param sessionProperties Session Properties
     * @param analyticsUrl      Live Analytics URL
     * @param playerUrl         Player URL
     */
    SessionLive(SessionProperties sessionProperties, String analyticsUrl, String playerUrl)
    {
        super(sessionProperties);

        setAnalyticsUrl(analyticsUrl);
        setPlayerUrl(playerUrl);
    }

    /**
     * If applicable cancels currently active timer
     */
    private synchronized void cancelScheduleWatchdog()
    {
        if(mAdvertEndWatchdog != null)
        {
            mAdvertEndWatchdog.cancel(false);
            mAdvertEndWatchdog = null;

            YoLog.d(1024, Constant.getLogTag(), "Cancelled watchdog timer");
        }
    }

    /**
     * Create live session from a manifest payload
     * @param eventListener     EventListener to receive creation result on
     * @param sessionProperties Session Properties
     * @param playlistPayload   Parsed manifest payload
     * @param details           Object containing details of call
     */
    static void createFromProxy(final EventListener eventListener,
                                final SessionProperties sessionProperties,
                                final PlaylistPayload playlistPayload,
                                final TransferDetails details)
    {
        // Submit session start-up processing to execution queue, return result via eventListener
        Session.EXECUTOR.submit(new Runnable()
        {
            @Override
            public void run()
            {
                SessionLive session = new SessionLive(sessionProperties);
                Event event;

                // Check network call succeeded
                if (!details.isError() && playlistPayload != null)
                {
                    session.initialiseFromProxy(playlistPayload);

                    // If SessionLive initialisation succeeded, create the poller
                    if (session.getState() == Session.State.INITIALISED)
                    {
                        session.initialisePoller();
                    }
                } else
                {
                    // The response error code takes precedence. The transfer status is used only
                    // when that code is 0.
                    int statusCode = details.getResponseErrorCode().getValue();

                    if (statusCode == 0)
                    {
                        statusCode = details.getStatus();    // Return error code from failed call
                    }

                    session.setResultCode(statusCode);
                    YoLog.e(Constant.getLogTag(), "Live proxy initialisation failed (" + session.getResultCode() + ")");
                }

                event = new Event(session);
                eventListener.handle(event);
            }
        });
    }

    /**
     * Get first advert with matching id, also trims the ad break to make the first advert at index 0
     * @param id    Advert unique identification string
     * @return      The new index of the advert, or -1 if not found
     */
    private synchronized int getFirstAdvertIndex(String id)
    {
        int idxAdvert;

        // Returns -1 for an empty break list, and also when no break contains the id.
        if (mAdBreaks.size() == 0)
        {
            return -1;
        }

        for (int idxBreak = 0; idxBreak < mAdBreaks.size(); idxBreak++)
        {
            AdBreak adBreak = mAdBreaks.get(idxBreak);

            // Search for advert matching ID
            idxAdvert = 0;
            for (Advert adv : adBreak.getAdverts())
            {
                if (adv.getVelnodexId().equals(id))
                {
                    break;
                }
                idxAdvert++;
            }

            // Adjust start of ad break
            if (idxAdvert < adBreak.getAdverts().size())
            {
                // On a match, adverts ahead of the match in its break are dropped, along with
                // every earlier break. The match then sits at index 0 of break 0, which the caller
                // relies on when it reads mAdBreaks.get(0).
                adBreak.removeAdvertsBefore(idxAdvert);
                if (idxBreak > 0)
                {
                    // Adverts before this ad break should not be processed
                    for (int i = 0; i < idxBreak; i++)
                    {
                        mAdBreaks.remove(0);
                    }
                }
                // The return value is always 0 or -1, never the original position.
                return 0;    // Matching advert is now first
            }
        }
        return -1;    // Does not match any advert in current ad break list
    }

    private int getMetadataTimeout(TimedMetadata latestTimedMetadata)
    {
        // Metadata marked as the END of a segment waits the full inter-segment timeout, because
        // the next tag is not expected until the following segment. A null argument, as passed on
        // resume, always takes the shorter target-based timeout.
        if (latestTimedMetadata != null &&
                latestTimedMetadata.getTypeWithinSegment() == TimedMetadata.TypeWithinSegment.END)
        {
            return mInterSegmentTimeout;
        } else
        {
            // Half the target duration, rounded up, and never less than 2500 ms. For example, a
            // target of 6001 gives (6001 + 1) >> 1 = 3001 ms, while a target of 4000 gives 2000,
            // which is then raised to 2500 ms.
            return Math.max((mTargetDuration + 1) >> 1, 2500);
        }
    }

    /**
     * Checks if Filler expired for live impress mode
     * @return True is Filler Expired, False otherwise
     */
    private boolean hasFillerExpired()
    {
        // This log line dereferences getCurrentAdvert() before the null test in the return
        // statement, so it runs only when a current advert is set.
        YoLog.d(512, Constant.getLogTag(), "(FILLER CHECK) Ad duration:" + getCurrentAdvert().getDuration() +
                ", current: " + (System.currentTimeMillis() - getCurrentAdvert().getStartMillis() + mInterSegmentTimeout));

        // The inter-segment timeout is added to the elapsed time. This lets the filler count as
        // expired when less than one segment gap of its duration remains.
        return getCurrentAdvert() == null ||
                ((System.currentTimeMillis() - getCurrentAdvert().getStartMillis() + mInterSegmentTimeout) >= getCurrentAdvert().getDuration());
    }

    /**
     * Update the session with the passed through PlaylistPayload data
     * @param playlistPayload Playlist Payload containing initialisation information
     */
    private void initialiseFromProxy(PlaylistPayload playlistPayload)
    {
        if (playlistPayload != null)
        {
            setPlayerUrl(playlistPayload.getLocation());

            String url = playlistPayload.getAnalyticUrl();

            if (TextUtils.isEmpty(url))
            {
                YoLog.e(Constant.getLogTag(), "Analytics URL not found in manifest payload");
                YoLog.w(Constant.getLogTag(), "Playlist/manifest processing unsuccessful");

                // A playlist without an analytics URL completes with state NO_ANALYTICS and result
                // code -10, and mInterSegmentTimeout stays 0.
                completeWithStatus(State.NO_ANALYTICS, -10);
            } else
            {
                mInterSegmentTimeout = playlistPayload.getIntersegmentTimeout();
                setAnalyticsUrl(url);

                completeWithStatus(State.INITIALISED, 0);
            }
        }
    }

    /**
     * Sets up the analytics poller
     */
    private void initialisePoller()
    {
        if (getAnalyticsUrl() != null && getState() == State.INITIALISED)
        {
            mAnalyticPoller = new AnalyticPoller(getAnalyticsUrl(), SessionLive.this);

            mAnalyticPoller.addListener(new EventListener()
            {
                public void handle(Event event)
                {
                    onSessionStateChanged((AnalyticPayload) event.getPayload());
                }
            });
        }
    }

    /**
     * Checks whether the latest metadata follows on from the previous one
     * @param previous Previous TimedMetadata
     * @param current  Latest TimedMetadata
     * @return True if in sequence, False otherwise
     */
    private boolean isMetadataInSequence(TimedMetadata previous, TimedMetadata current)
    {
        if (mPendingTimedMetadata != null)
        {
            YoLog.d(32, Constant.getLogTag(), "Pending metatdata");
            return false;
        }

        return current.isInSequence(previous);
    }

    /**
     * Run when break brackets are reached
     */
    private synchronized void onAdvertBreakEnd()
    {
        if (!isInAdBreak())
        {
            // This guard makes repeated break-end calls, for example from both the watchdog and
            // onAdvertEnd, harmless.
            return; // Ignore this event - not in a break
        }

        if (getCurrentAdBreak() != null)
        {
            scheduleAdBreakTrackingReport(getCurrentAdBreak().getTimeBasedTrackingReport("breakEnd"));
        }

        setInAdBreak(false);

        // Listeners receive the ad break before it is removed from the list and before the current
        // break is cleared.
        for (AnalyticEventListener listener : (Collection<AnalyticEventListener>) getListeners("breakend"))
        {
            listener.onAdvertBreakEnd(getCurrentAdBreak());
        }

        if (mAdBreaks.size() > 0)
        {
            mAdBreaks.remove(0);
            YoLog.d(256, Constant.getLogTag(), "Removed AdBreak, remaining: " + mAdBreaks.size());
        }

        // Both metadata references are reset so that the next break starts with no sequence
        // history and no pending tag.
        mLastTimedMetadata = null;
        mPendingTimedMetadata = null;

        setCurrentAdvert(null);
        setCurrentAdBreak(null);
    }

    /**
     * Run when break event is reached
     */
    private synchronized void onAdvertBreakStart()
    {
        // Re-entry is ignored, so onAdvertStart can call this on every advert within the same
        // break.
        if (isInAdBreak())
        {
            return; // Ignore this event - already in break
        }

        setInAdBreak(true);

        setCurrentAdBreak(mAdBreaks.size() > 0 ? mAdBreaks.get(0) : null);

        // Debug
        YoLog.d(256, Constant.getLogTag(), "AdBreak count: " + mAdBreaks.size());

        if (getCurrentAdBreak() != null)
        {
            scheduleAdBreakTrackingReport(getCurrentAdBreak().getTimeBasedTrackingReport("breakStart"));
        }

        for (AnalyticEventListener listener : (Collection<AnalyticEventListener>) getListeners("breakstart"))
        {
            listener.onAdvertBreakStart(getCurrentAdBreak());
        }
    }

    /**
     * Run when ending an advert
     * @param check True if the advert played out, False otherwise
     */
    private synchronized void onAdvertEnd(boolean check)
    {
        if (getCurrentAdvert() == null)
        {
            return;
        }

        // Any running watchdog is cancelled here. A new break-end watchdog is set below if adverts
        // remain.
        cancelScheduleWatchdog();

        if (check)
        {
            // When the advert played out, every tracking report up to its full duration is fired.
            // When it was cut short, the remaining time-based tracking is disabled so those
            // reports are never sent.
            fireAllDueTrackingReports(getCurrentAdvert().getDuration());
        } else
        {
            YoLog.w(Constant.getLogTag(), "Advert did not play out: ending now");
            getCurrentAdvert().disableAllTimeBasedTracking();
        }

        for (AnalyticEventListener listener : (Collection<AnalyticEventListener>) getListeners("advertend"))
        {
            listener.onAdvertEnd(getCurrentAdvert());
        }

        // This value is read before the advert is removed and cleared, because it decides the
        // delay used below.
        boolean hasInteractiveUnit = getCurrentAdvert().hasLinearInteractiveUnit();

        // This assumes a current break whenever a current advert exists. onAdvertStart only sets
        // an advert after confirming a break is present.
        getCurrentAdBreak().removeAdvert(getCurrentAdvert());
        YoLog.d(256, Constant.getLogTag(),
                "Removed advert, remaining: " + getCurrentAdBreak().getAdverts().size());

        setCurrentAdvert(null);

        if (getCurrentAdBreak().getAdverts().isEmpty())
        {
            onAdvertBreakEnd();
        } else
        {
            // With adverts still left, the break is closed after one gap unless the next advert's
            // metadata arrives first. An interactive unit gets the target duration instead of the
            // inter-segment timeout.
            scheduleAdvertBreakEnd(hasInteractiveUnit ? mTargetDuration : mInterSegmentTimeout);
        }
    }

    /**
     * Run when a new advert starts
     * @param advert The new advert
     * @param currentTimeMs Start time in ms
     */
    private synchronized void onAdvertStart(Advert advert, long currentTimeMs)
    {
        // Any previous advert is ended first as played out, and the break is opened if needed,
        // before the new advert becomes current.
        onAdvertEnd(true);
        onAdvertBreakStart();

        // The current break is re-read because onAdvertEnd may have closed and removed the
        // previous break.
        setCurrentAdBreak(mAdBreaks.size() > 0 ? mAdBreaks.get(0) : null);

        if (getCurrentAdBreak() == null)
        {
            YoLog.e(Constant.getLogTag(), "*** AdBreak is NULL ***");
            return;
        }

        setCurrentAdvert(advert);
        advert.setStartMillis(currentTimeMs);

        if (advert.isFiller())
        {
            YoLog.d(512, Constant.getLogTag(), "Filler duration countdown: " + advert.getDuration());
        }

        // Debug
        YoLog.d(256, Constant.getLogTag(), "Advert count: " + getCurrentAdBreak().getAdverts().size());

        for (AnalyticEventListener listener : (Collection<AnalyticEventListener>) getListeners("advertstart"))
        {
            listener.onAdvertStart(advert);
        }

        fireImpressionReport();
        // A playhead of 1 ms fires the start-time tracking reports straight after the impression.
        fireAllDueTrackingReports(1L);
    }

    /**
     * Parse and process Advert Data from the AnalyticPoller
     * @param payload Parsed results from Analytic poller
     */
    private synchronized void onSessionStateChanged(AnalyticPayload payload)
    {
        // The poller's retry value is reused as the target duration, which drives the watchdog
        // timeouts.
        mTargetDuration = payload.getRetry();

        if (payload.isVastPayload())
        {
            // VAST
            AdBreak adBreak = ((VastPayload) payload).getAdbreak();

            // A VAST response with no adverts is ignored completely, including any pending
            // metadata.
            if (!adBreak.hasAdverts())
            {
                return;
            }

            // Add break entry
            mAdBreaks.add(adBreak);

            // Debug
            YoLog.d(256, Constant.getLogTag(),
                    "Received " + adBreak.getAdverts().size() + " adverts in VAST, new ad break size:" + mAdBreaks.size());

            for (AnalyticEventListener advertEventListener : (Collection<AnalyticEventListener>) getListeners("vast"))
            {
                advertEventListener.onVastReceived((VastPayload) payload);
            }

            if (mPendingTimedMetadata != null)
            {
                YoLog.d(32, Constant.getLogTag(), "Process pending metadata: " + mPendingTimedMetadata);
                onTimedMetadataImpl(mPendingTimedMetadata);
            }
        } else
        {
            // VMAP
            VmapPayload vmapPayload = (VmapPayload) payload;

            for (AdBreak adBreak : (List<AdBreak>) vmapPayload.getAdBreaks())
            {
                // A break with tracking events but no adverts is not added to the list. Only its
                // start and end reports are scheduled.
                if (!adBreak.hasAdverts() && !adBreak.hasTrackingEvents())
                {
                    // Discard ad breaks that have no adverts and no tracking events
                    YoLog.w(Constant.getLogTag(), "Discarding empty ad break");
                } else if (!adBreak.hasAdverts())
                {
                    // Handle tracking events
                    scheduleAdBreakTrackingReport(adBreak.getTimeBasedTrackingReport("breakStart"));
                    scheduleAdBreakTrackingReport(adBreak.getTimeBasedTrackingReport("breakEnd"));
                } else
                {
                    // Record Break Information
                    mAdBreaks.add(adBreak);

                    // Debug
                    YoLog.d(256, Constant.getLogTag(),
                            "Processed " + adBreak.getAdverts().size() + " adverts in VMAP ad break, new ad break size:" + mAdBreaks.size());
                }
            }

            if(mAdBreaks.size() > 0)
            {
                // Listeners are given the first queued break wrapped as a VAST payload, whether or
                // not it came from this response.
                VastPayload vastPayload = new VastPayload(mAdBreaks.get(0), payload.getRawBytes(), payload.getRetry());

                for (AnalyticEventListener advertEventListener : (Collection<AnalyticEventListener>) getListeners("vast"))
                {
                    advertEventListener.onVastReceived(vastPayload);
                }
            }

            if(mPendingTimedMetadata != null)
            {
                YoLog.d(32, Constant.getLogTag(), "Process pending metadata: " + mPendingTimedMetadata);
                onTimedMetadataImpl(mPendingTimedMetadata);
            }
        }

        // The pending tag is cleared after at most one replay. If the advert is still not found,
        // the replay sets it pending again, and it is then discarded here.
        mPendingTimedMetadata = null;
    }

    /**
     * Run when the TimedMetadataEventListener is called
     * @param timedMetadata TimedMetadata parsed from manifest
     */
    private synchronized void onTimedMetadata(TimedMetadata timedMetadata) 
    {        
        YoLog.d(32, Constant.getLogTag(), "(Session:" + Integer.toHexString(System.identityHashCode(this)) + ") Received metadata: " + timedMetadata + ", timestamp: " + timedMetadata.getTimestamp());

        onTimedMetadataImpl(timedMetadata);
    }

    private synchronized void onTimedMetadataImpl(TimedMetadata timedMetadata)
    {
        // Metadata is ignored while buffering, because the watchdog and advert timing are
        // suspended until buffering ends.
        if(isPlaybackBuffering())
        {
            YoLog.w(Constant.getLogTag(), "Playback buffering - should not be receiving timed metadata");
            return;
        }

        if (timedMetadata == null || !timedMetadata.isAdvert())
        {
            YoLog.d(32, Constant.getLogTag(), "Non-advert metadata: " + timedMetadata);
            return;
        }

        // Reschedule expected end of advert
        scheduleAdvertEnd(timedMetadata);

        // Duplicates are compared against the last accepted metadata only. Because of this,
        // clearing mLastTimedMetadata lets the next tag be processed afresh.
        if(timedMetadata.isDuplicate(mLastTimedMetadata))
        {
            YoLog.d(32, Constant.getLogTag(), "Duplicate metadata: " + timedMetadata);
            return;
        }

        // Check we have the corresponding VAST data to handle this break
        String id = timedMetadata.getMediaId();
        int idxAd = getFirstAdvertIndex(id);

        if (idxAd == -1)
        {
            // Advert not found - VAST may still be pending
            if (timedMetadata.isFirstInSequence())
            {
                YoLog.d(32, Constant.getLogTag(), "Pending metadata for advert: " + id);
                // Only the first tag of an advert is held back. It is replayed by
                // onSessionStateChanged once a VAST or VMAP response adds the matching advert.
                mPendingTimedMetadata = timedMetadata;
                // The last metadata is cleared so that the replayed pending tag is not rejected as
                // a duplicate of itself.
                mLastTimedMetadata = null;
            }

            // Start ad break
            onAdvertBreakStart();
        } else
        {
            // Get advert and currently active advert
            Advert newAdvert = mAdBreaks.get(0).getAdverts().get(idxAd);    // New...
            Advert activeAdvert = getCurrentAdvert();

            // Handle advert processing
            if (isMetadataInSequence(mLastTimedMetadata, timedMetadata))
            {
                mLastTimedMetadata = timedMetadata;

                // Process advert broadcast accordingly
                if (timedMetadata.isFirstInSequence())
                {
                    // First in sequence...
                    onAdvertStart(newAdvert, System.currentTimeMillis());

                    if (newAdvert.hasLinearInteractiveUnit())
                    {
                        newAdvert.getLinearCreative().getInteractiveUnit().setSession(this);
                        // The metadata offset is in seconds and is stored in milliseconds. For
                        // example, 1.25 s becomes 1250.
                        newAdvert.getLinearCreative().getInteractiveUnit().setOffset(Math.round(timedMetadata.getOffset() * 1000.0));
                    }
                } else if (timedMetadata.isLastInSequence())
                {
                    // Last in sequence...
                    if (activeAdvert == null || activeAdvert.isFiller())
                    {
                        // The last tag does not end a filler. Fillers end on expiry or through the
                        // watchdog.
                        return;    // Don't interfere with filler features
                    }

                    onAdvertEnd(true);
                } else
                {
                    if (activeAdvert != null)
                    {
                        // We have an active advert...
                        if (timedMetadata.getTypeWithinSegment() == TimedMetadata.TypeWithinSegment.END
                                && activeAdvert.isFiller() && hasFillerExpired())
                        {
                            YoLog.d(512, Constant.getLogTag(), "Filler expired, ending advert and break");
                            onAdvertEnd(true);
                        } else
                        {
                            // Recalculate timings
                            fireAllDueTrackingReports(Math.max(timedMetadata.getTimestamp() - activeAdvert.getStartMillis(), 0L));
                        }
                    } else
                    {
                        onAdvertBreakStart();
                    }
                }
            } else
            {
                // Out of sequence...
                YoLog.d(32, Constant.getLogTag(), "Metadata out of sequence");

                // When metadata arrives out of sequence, the pending tag is dropped and this tag
                // becomes the new reference for sequence checks.
                mPendingTimedMetadata = null;
                mLastTimedMetadata = timedMetadata;
                long startTime;

                if (activeAdvert == null)
                {
                    if (!timedMetadata.isFirstInSequence())
                    {
                        // Start of ad break can be skipped so don't start advert
                        scheduleAdvertBreakEnd(mInterSegmentTimeout);
                        return;
                    }

                    startTime = System.currentTimeMillis();
                } else
                {
                    if (activeAdvert.getVelnodexId().equals(newAdvert.getVelnodexId()))
                    {
                        // The same advert reported out of sequence keeps playing, and its start
                        // time and tracking are left unchanged.
                        return; // Do nowt - ignore this one
                    }
                    // A different advert means the active one was cut short, so it is ended as not
                    // played out.
                    onAdvertEnd(false);

                    if (!timedMetadata.isFirstInSequence())
                    {
                        return;    // Don't start the new advert
                    }

                    startTime = System.currentTimeMillis();
                }

                onAdvertStart(newAdvert, startTime);
            }
        }
    }

    /**
     * Set the watchdog timer to end a break
     * @param delay Expected time in ms for break end
     */
    private synchronized void scheduleAdvertBreakEnd(int delay)
    {
        cancelScheduleWatchdog();

        if (mExecutor != null)
        {
            mAdvertEndWatchdog = mExecutor.schedule(new MetadataWatchdog(true), delay, TimeUnit.MILLISECONDS);

            YoLog.d(1024, Constant.getLogTag(), "Scheduled adbreak end watchdog timer: " + delay + "ms");
        }
    }

    /**
     * Set the watchdog timer to end an advert
     * @param timedMetadata TimedMetadata object from the manifest
     */
    private synchronized void scheduleAdvertEnd(TimedMetadata timedMetadata)
    {
        cancelScheduleWatchdog();

        if (mExecutor != null)
        {
            int timeout = getMetadataTimeout(timedMetadata);

            mAdvertEndWatchdog = mExecutor.schedule(new MetadataWatchdog(false), timeout, TimeUnit.MILLISECONDS);

            YoLog.d(1024, Constant.getLogTag(), "Scheduled advert end watchdog timer: " + timeout + "ms");
        }
    }

    /**
     * Override the buffering end method to restart various time dependent monitors
     */
    @Override
    public synchronized void onPlaybackBufferingEnd()
    {
        super.onPlaybackBufferingEnd();

        if (getPlaybackState() == PlaybackState.PLAYING)
        {
            // Periodic timers
            if (getCurrentAdvert() != null)
            {
                getCurrentAdvert().ResumedAt(System.currentTimeMillis());
                scheduleAdvertEnd(null);
            } else
            {
                // On resume without a current advert, the break-end wait is half the target
                // duration.
                scheduleAdvertBreakEnd(mTargetDuration >> 1);
            }
        }
    }

    /**
     * Override the buffering start method to cancel various time dependent monitors if not paused
     */
    @Override
    public synchronized void onPlaybackBufferingStart()
    {
        super.onPlaybackBufferingStart();

        // A pause has already cancelled the timers and recorded the pause time, so buffering
        // during a pause must not record a second pause.
        if (getPlaybackState() != PlaybackState.PAUSED)
        {
            cancelScheduleWatchdog();

            if (getCurrentAdvert() != null)
            {
                getCurrentAdvert().PausedAt(System.currentTimeMillis());
            }
        }
    }

    /**
     * Override the pause method to disable various time dependent monitors
     */
    @Override
    public synchronized void onPlaybackPause()
    {
        if (getPlaybackState() != PlaybackState.PAUSED)
        {
            super.onPlaybackPause();

            cancelScheduleWatchdog();

            // If buffering has already recorded the pause time, it is not recorded again here.
            if (getCurrentAdvert() != null && !isPlaybackBuffering())
            {
                getCurrentAdvert().PausedAt(System.currentTimeMillis());
            }
        }
    }

    /**
     * Override the playback start method to reschedule the watchdog timers when resuming
     * and to start the analytics poller
     */
    @Override
    public synchronized void onPlaybackStart()
    {
        PlaybackState currentState = getPlaybackState();

        // Timers are restarted only when resuming from a pause with no buffering in progress.
        // Otherwise onPlaybackBufferingEnd handles the restart.
        if (currentState == PlaybackState.PAUSED && !isPlaybackBuffering())
        {
            if (getCurrentAdvert() != null)
            {
                getCurrentAdvert().ResumedAt(System.currentTimeMillis());
                scheduleAdvertEnd(null);
            } else
            {
                scheduleAdvertBreakEnd(mInterSegmentTimeout);
            }
        }

        // The base start method and the poller start run only on the first transition into
        // PLAYING. A poller that is already running is not restarted.
        if (currentState != PlaybackState.PLAYING)
        {
            super.onPlaybackStart();

            if (mAnalyticPoller != null && !mAnalyticPoller.isRunning())
            {
                mAnalyticPoller.start();
            }
        }
    }

    @Override
    synchronized void onPlaybackStop()
    {
        super.onPlaybackStop();
    }

    /**
     * Sends the tracking URL
     * @param advert        Velnodex Advert
     * @param trackingEvent Tracking event name
     * @param url           URL String
     * @param properties    Session properties
     * @param durationInMs  Value in ms for the actual duration macro
     */
    @Override
    void pingUrl(Advert advert, String trackingEvent, String url, SessionProperties properties, int durationInMs)
    {
        String asset = "00:00:00";

        if (advert == null || TextUtils.isEmpty(trackingEvent) || TextUtils.isEmpty(url))
        {
            return;
        }

        String uri = advert.getLinearCreative().getAssetUri();

        try
        {
            uri = URLEncoder.encode(uri, "UTF-8");
            // The content playhead macro is always filled with a fixed zero time, not the real
            // playhead.
            asset = URLEncoder.encode("00:00:00", "UTF-8");

        } catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }

        // The cache buster always has eight digits, falling between 10000000 and 99999999. For
        // example, nextInt returning 5 gives 10000005.
        int cacheBust = (new Random()).nextInt(90000000) + 10000000;

        String cacheBuster = Integer.toString(cacheBust);

        String actualDuration = ConversionUtils.millisToTimeString(durationInMs);

        url = url.replace("[ASSETURI]", uri).replace("[CACHEBUSTING]", cacheBuster).replace("[CONTENTPLAYHEAD]", asset)
                .replace("[YO:ACTUAL_DURATION]", actualDuration);

        YoLog.d(16, Constant.getLogTag(), "Ping report url: " + url);

        getSessionProperties().getProtectedConnection();

        HttpRequest request = new HttpRequest(url, properties.getUserAgent(), properties.getMaxNumberOfHttpRedirects());

        HttpConnection.getForget(request);
    }

    /**
     * Configure the metadata source and event listener for our session
     * @param timedMetadataEventSource Timed Metadata parsed from manifest
     */
    public void setTimedMetadataSource(EventSource timedMetadataEventSource)
    {
        if (mTimedMetadataEventSource != null && mTimedMetadataEventListener != null)
        {
            mTimedMetadataEventSource.removeListener(mTimedMetadataEventListener);
        }

        mTimedMetadataEventSource = timedMetadataEventSource;

        mTimedMetadataEventListener = new EventListener()
        {
            @Override
            public void handle(Event event)
            {
                onTimedMetadata((TimedMetadata) event.getPayload());
            }
        };

        // A listener from an earlier call has been removed above, so shutdown removes the only one.
        mTimedMetadataEventSource.addListener(mTimedMetadataEventListener);
    }

    /**
     * Override the shutdown method to cleanly exit this analytics session
     */
    @Override
    public synchronized void shutdown()
    {
        super.shutdown();

        // The listener is removed before the watchdog and poller are stopped, so no new metadata
        // can schedule a timer after it has been cancelled.
        if (mTimedMetadataEventSource != null)
        {
            mTimedMetadataEventSource.removeListener(mTimedMetadataEventListener);
        }

        mTimedMetadataEventListener = null;

        cancelScheduleWatchdog();

        if (mAnalyticPoller != null)
        {
            mAnalyticPoller.shutdown();
            mAnalyticPoller = null;
        }

        YoLog.d(256, Constant.getLogTag(), "resources released");
    }
}
