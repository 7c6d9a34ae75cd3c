/*
 * Runs ad-break analytics for a stream described by a VMAP document. create() builds the session
 * on EXECUTOR, and initialiseSession() fetches and parses the VMAP. It then builds the player URL,
 * stores the stream duration, keeps the usable breaks in mAdBreaks, sets a completion status and
 * notifies the caller. Afterwards each PLAYHEAD_UPDATE from the player passes through
 * handleHeartbeat(), which compares the playhead with the break and advert windows. It moves the
 * shared current-break and current-advert state through start and end callbacks, which notify
 * listeners and trigger tracking reports. Tracking URLs are sent through pingUrl(), which fills in
 * their macros.
 */
package com.velnodex.android.hls.analytic;

import com.velnodex.util.Constant;
import android.text.TextUtils;

import com.velnodex.android.hls.analytic.advert.AdBreak;
import com.velnodex.android.hls.analytic.advert.Advert;
import com.velnodex.android.xml.AnalyticParser;
import com.velnodex.android.xml.VmapPayload;
import com.velnodex.hls.player.PlaybackState;
import com.velnodex.hls.player.PlayerState;
import com.velnodex.util.ConversionUtils;
import com.velnodex.util.YoLog;
import com.velnodex.util.event.Event;
import com.velnodex.util.event.EventListener;
import com.velnodex.util.net.HttpConnection;
import com.velnodex.util.net.HttpRequest;
import com.velnodex.util.net.HttpResponse;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SessionNonLinear extends Session
{
    static final Pattern PATTERN_SCHEME = Pattern.compile("(.+?://)");

    private int mDuration;



    /**
     * Create the Non Linear session
     * @param properties the session properties
     */
    protected SessionNonLinear(SessionProperties properties)
    {
        super(properties);
    }

    /**
     * Each break covers the half-open window [start, start + duration), and the first matching
     * break in list order wins. A break at 30000 lasting 15000 contains 30000 but not 45000. A
     * zero-length break can never match, which is why such breaks are handled separately by
     * missedOpportunityBreak().
     */
    synchronized private AdBreak currentBreak(long playhead)
    {
        for ( AdBreak adBreak : (List<AdBreak>) mAdBreaks )
        {
            if ( adBreak.getStartMillis() <= playhead && playhead < adBreak.getStartMillis() + adBreak.getDuration())
            {
                return adBreak;
            }
        }
        return null;
    }

    synchronized private void handleHeartbeat(long playhead)
    {
        // The old playhead is read before setPlayhead() because missedOpportunityBreak() compares
        // it with the new value returned by getPlayhead(). Swapping these two steps would make
        // both values equal.
        long previousPlayhead = getPlayhead();
        setPlayhead(playhead);

        AdBreak adBreak = currentBreak(playhead);

        // Zero-length breaks are checked only while in content. Both their start and end reports
        // are scheduled together because the playhead can never sit inside them.
        if ( getCurrentAdBreak()==null )
        {
            // if seek into zero length then handle corresponding events
            AdBreak missedBreak = missedOpportunityBreak(previousPlayhead);
            if (missedBreak != null )
            {
                scheduleAdBreakTrackingReport(missedBreak.getTimeBasedTrackingReport("breakStart"));
                scheduleAdBreakTrackingReport(missedBreak.getTimeBasedTrackingReport("breakEnd"));
            }
            // currently in content, have we moved into a break?
            if ( adBreak!=null )
            {
                YoLog.d(128, Constant.getLogTag(), "CONTENT -> BREAK (playhead:" + playhead+ ")");
                // onAdvertBreakStart() sets the current break before the first advert starts, so
                // the break is already current when advert listeners run.
                onAdvertBreakStart(adBreak);
                // A break kept only for its tracking map has no advert to start.
                if ( !adBreak.getAdverts().isEmpty() )
                {
                    onAdvertStart((Advert) adBreak.getAdverts().get(0));
                }
            }
        }
        else
        {
            // currently in a break, have we escaped the break into content?
            if ( adBreak == null )
            {
                YoLog.d(128, Constant.getLogTag(), "BREAK -> CONTENT");
                // Leaving a break closes the current advert, if any, then the break itself.
                if ( getCurrentAdvert() != null )
                {
                    onAdvertEnd(getCurrentAdvert());
                }
                onAdvertBreakEnd(getCurrentAdBreak());
            }
            else
            {
                // The playhead is narrowed to int and boxed for getAdvert(). If it falls inside
                // the break but in no advert window, nothing happens on this heartbeat.
                Advert advert = getCurrentAdBreak().getAdvert((int) playhead);
                if ( advert != null )
                {
                    // Adverts are compared by identity, so a new advert starts once the playhead
                    // crosses into the next back-to-back window placed by setAdverts().
                    if ( advert != getCurrentAdvert() )
                    {
                        YoLog.d(128, Constant.getLogTag(),"ADVERT -> ADVERT");
                        onAdvertEnd(getCurrentAdvert());
                        onAdvertStart(advert);
                    }
                    else
                    {
                        // Progress is measured from the advert's start and never drops below zero.
                        // A playhead of 32000 in an advert starting at 30000 passes 2000.
                        long advertProgress = Math.max(playhead - getCurrentAdvert().getStartMillis(),0);
                        fireAllDueTrackingReports(advertProgress);
                    }
                }
            }
        }
    }

    /**
     * Find a zero length break that was skipped between the previous and the current playhead
     * @param previousPlayhead the playhead before the latest update
     * @return the skipped break, or null if none
     */
    private AdBreak missedOpportunityBreak(long previousPlayhead)
    {
        // Only zero-duration breaks are considered, and the first match in list order is returned.
        // In case 1, moving from 9000 to 12000 past a break at 10000 returns it, and so does
        // moving from exactly 10000 to 10500. Case 2 catches a break at 0 while the playhead stays
        // at 0.
        for (AdBreak adBreak : (List<AdBreak>) mAdBreaks)
        {
            if ( adBreak.getDuration()==0 )
            {
                // case 1: we have skipped a breakstart
                if ( previousPlayhead <= adBreak.getStartMillis() && getPlayhead() > adBreak.getStartMillis() )
                {
                    return adBreak;
                }
                // case 2: we have skipped the zero length break at zero (i.e. first break in content) and are now still at zero
                else if ( previousPlayhead == 0 && getPlayhead() == 0 && adBreak.getStartMillis() == 0 )
                {
                    return adBreak;
                }
            }
        }
        return null;
    }

    /**
     * The breakEnd report is scheduled only if one of the break's adverts is still active.
     * Listeners are notified even when adBreak is null, and the current break is cleared only
     * after they have run.
     */
    synchronized private void onAdvertBreakEnd(AdBreak adBreak)
    {
        if ( adBreak!=null && adBreak.isActive())
        {
            scheduleAdBreakTrackingReport(adBreak.getTimeBasedTrackingReport("breakEnd"));
        }

        Collection<AnalyticEventListener> listeners = getListeners("breakend");

        for (Iterator i = listeners.iterator(); i.hasNext(); )
        {
            AnalyticEventListener listener = (AnalyticEventListener) i.next();
            listener.onAdvertBreakEnd(adBreak);
        }
        setCurrentAdBreak(null);
    }

    /**
     * This method is not synchronized itself; its only caller, handleHeartbeat(), holds the lock.
     * It is ignored while another break is current.
     */
    private void onAdvertBreakStart(AdBreak adBreak)
    {
        if ( getCurrentAdBreak() != null )
        {
            // already in a break
            return;
        }

        setCurrentAdBreak(adBreak);

        if ( adBreak!=null && adBreak.isActive())
        {
            scheduleAdBreakTrackingReport(adBreak.getTimeBasedTrackingReport("breakStart"));
        }


        Collection<AnalyticEventListener> listeners = getListeners("breakstart");

        for (Iterator i = listeners.iterator(); i.hasNext(); )
        {
            AnalyticEventListener listener = (AnalyticEventListener) i.next();
            listener.onAdvertBreakStart(adBreak);
        }
    }

    /**
     * Due reports are fired up to the end of getCurrentAdvert(), not of the argument, so this must
     * run before the current advert changes. The advert is then marked inactive. That affects its
     * break's isActive() check in a later onAdvertBreakEnd(), and it stops onAdvertStart() from
     * firing the advert's impression again after a seek back.
     */
    synchronized  private void onAdvertEnd(Advert advert)
    {
        if ( advert!=null && advert.isActive() )
        {
            fireAllDueTrackingReports(getCurrentAdvert().getStartMillis() + (getCurrentAdvert().getDuration() * 1000));
        }

        Collection<AnalyticEventListener> listeners = getListeners("advertend");

        for (Iterator i = listeners.iterator(); i.hasNext(); )
        {
            AnalyticEventListener listener = (AnalyticEventListener) i.next();
            listener.onAdvertEnd(advert);
        }

        if ( advert != null )
        {
            advert.setActive(false);
        }

        setCurrentAdvert(null);
    }

    /**
     * Ignored while an advert is current. Listeners are notified before the impression and the
     * reports due at offset 0, and both are fired only for an active advert.
     */
    private void onAdvertStart(Advert advert)
    {
        if ( getCurrentAdvert() != null )
        {
            return;
        }

        setCurrentAdvert(advert);

        Collection<AnalyticEventListener> listeners = getListeners("advertstart");

        for (Iterator i = listeners.iterator(); i.hasNext(); )
        {
            AnalyticEventListener listener = (AnalyticEventListener) i.next();
            listener.onAdvertStart(advert);
        }
        if ( advert!=null && advert.isActive())
        {
            fireImpressionReport();
            fireAllDueTrackingReports(0);
        }
    }


    /**
     * Get the AdBreaks
     * @return an unmodifiable list of the ad breaks
     */
    public List<AdBreak> getAdBreaks()
    {
        // The view wraps mAdBreaks directly, so breaks added during initialisation show through
        // it.
        return Collections.unmodifiableList(mAdBreaks);
    }

    /**
     * Get the duration of the source video
     */
    public int getDuration()
    {
        return mDuration;
    }



    /**
     * The caller's callback is invoked in every outcome, after the status has been set: parsed
     * VMAP, unparseable VMAP or failed request. It runs inside the HttpConnection response
     * handler.
     */
    void initialiseSession(final EventListener callback)
    {
        final SessionNonLinear theSession = this;
        final HttpRequest request = new HttpRequest(getSessionProperties().getPrimaryUrl(),
                                                    "",
                                                    getSessionProperties().getConnectTimeout(),
                                                    getSessionProperties().getReadTimeout(),
                                                    getSessionProperties().getRequestTimeout());

        HttpConnection.get(request, new EventListener()
        {

            @Override
            public void handle(Event event)
            {

                HttpResponse response = (HttpResponse) event.getPayload();
                if ( response.isSuccess() )
                {
                    byte[] vmapBytes = response.getContent();
                    VmapPayload vmapPayload = (VmapPayload) AnalyticParser.parse(vmapBytes, theSession, 0);
                    // Initialisation succeeds only if the payload is non-null, the stream duration
                    // is non-zero and the host suffix is non-null. Anything else is treated as
                    // unparseable.
                    boolean success = vmapPayload != null && vmapPayload.getStreamDuration() != 0  && vmapPayload.getHostSuffix()!=null;
                    if ( success )
                    {
                        Matcher matcher = PATTERN_SCHEME.matcher(getSessionProperties().getPrimaryUrl());
                        String scheme = "http://";
                        if ( matcher.find() )
                        {
                            scheme = matcher.group(1);
                        }
                        else
                        {
                            YoLog.w(Constant.getLogTag(), "Unable to match scheme in primary Url, assuming: " + scheme );
                        }
                        setPlayerUrl(scheme + vmapPayload.getHostNode() + vmapPayload.getHostSuffix());
                        setDuration(vmapPayload.getStreamDuration());

                        for (AdBreak adBreak : (List<AdBreak>) vmapPayload.getAdBreaks())
                        {
                            // A break is kept if it has adverts or any time-based tracking
                            // entries. Because of this, handleHeartbeat() must allow for breaks
                            // with no adverts.
                            if ( adBreak.getAdverts().size() != 0 || !adBreak.getTimeBasedTrackingMap().isEmpty() )
                            {
                                mAdBreaks.add(adBreak);
                            }
                            else
                            {
                                YoLog.w(Constant.getLogTag(), "Discarding empty ad break");
                            }
                        }
                        YoLog.d(64, Constant.getLogTag(), "\n--------------- AD BREAK PARSING SUMMARY ---------------");
                        for ( AdBreak adBreak : (List<AdBreak>) mAdBreaks )
                        {
                            YoLog.d(64, Constant.getLogTag(), adBreak.toString());
                        }
                        YoLog.d(64, Constant.getLogTag(), "--------------- END PARSING SUMMARY ----------------\n");

                        // mark as initialised
                        completeWithStatus(State.INITIALISED, 0);
                    }
                    else
                    {
                        YoLog.d(1, Constant.getLogTag(), "unable to parse VMAP data");

                        // set the playerUrl to the primary URL
                        setPlayerUrl(getSessionProperties().getPrimaryUrl());

                        // mark as no analytics
                        completeWithStatus(State.NO_ANALYTICS, -10);
                    }
                }
                else
                {
                    YoLog.e(Constant.getLogTag(), "VMAP request failed, url: " + getSessionProperties().getPrimaryUrl() + ", status: " + response.getStatus() + ", error: " + response.getErrorCode());
                    // network error
                    int error = response.getErrorCode().getValue();
                    if ( error == 0 ) error = response.getStatus();
                    completeWithStatus(State.NOT_INITIALISED, error);
                }
                // The Event is built from the session, so the caller receives it here.
                Event initComplete = new Event(theSession);
                callback.handle(initComplete);
            }
        });

    }

    /**
     * Only PLAYHEAD_UPDATE drives the break logic, with the position truncated by intValue(). The
     * heartbeat runs before the base class handles the same state.
     */
    @Override
    synchronized protected void onPlayerStateChange(PlayerState pi)
    {
        if (pi.getPlaybackState() == PlaybackState.PLAYHEAD_UPDATE)
        {
            handleHeartbeat(pi.getPlaybackPosition().intValue());
        }
        super.onPlayerStateChange(pi);
    }


    /**
     * Returns without a request if the advert is null or the report name or URL is empty;
     * reportName is used only in this check. Four macros are filled in. [ASSETURI] and
     * [CONTENTPLAYHEAD] are URL-encoded, while [YO:ACTUAL_DURATION] is inserted as formatted by
     * millisToTimeString().
     */
    @Override
    void pingUrl(Advert advert, String reportName, String urlString, SessionProperties properties, int actualDuration)
    {
        // guard on the advert, report name and Url first
        if ( advert == null || TextUtils.isEmpty(reportName) || TextUtils.isEmpty(urlString) )
        {
            return;
        }
        String assetUri = advert.getLinearCreative().getAssetUri();
        String playheadValue = ConversionUtils.millisToTimeString(getPlayhead());
        try
        {
            // need to escape the parameters but leave the formatting in tact !
            assetUri = URLEncoder.encode(assetUri, "UTF-8");
            playheadValue = URLEncoder.encode(playheadValue, "UTF-8");
        } catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        // Gives a value from 10000000 to 99999999, so the cache buster always has 8 digits.
        int cacheBusting = new Random().nextInt(90000000) + 10000000;
        String cacheBustingString = Integer.toString(cacheBusting);

        String actualDurationString = ConversionUtils.millisToTimeString(actualDuration);


        String urlStringFilled = urlString
                .replace("[ASSETURI]", assetUri)
                .replace("[CACHEBUSTING]", cacheBustingString)
                .replace("[CONTENTPLAYHEAD]", playheadValue)
                .replace("[YO:ACTUAL_DURATION]", actualDurationString);

        YoLog.d(16, Constant.getLogTag(), "PingUrl: " + urlStringFilled);

        getSessionProperties().getProtectedConnection();

        // Only the user agent and the redirect limit come from the passed properties; the timeouts
        // used during initialisation are not set here.
        HttpRequest request = new HttpRequest(urlStringFilled, properties.getUserAgent(),
                properties.getMaxNumberOfHttpRedirects());

        // Sent fire-and-forget: no response is read, and failures do not reach the session.
        HttpConnection.getForget(request);
    }

    /**
     * Set the duration of the source video
     */
    public void setDuration(int duration)
    {
        mDuration = duration;
    }

    /**
     * Create factory method
     * @param callback notified once initialisation has completed
     * @param properties the session properties
     */
    public static void create(final EventListener callback, final SessionProperties properties)
    {
        // Returns at once. Construction and initialisation run on EXECUTOR, and the caller learns
        // of the new session only through the callback's event.
        Runnable task = new Runnable()
        {
            @Override
            public void run()
            {
                SessionNonLinear session = new SessionNonLinear(properties);
                session.initialiseSession(callback);
            }
        };

        EXECUTOR.submit(task);
    }


}
