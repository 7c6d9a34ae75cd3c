/*
 * Tracks the ad breaks of a live session with pause support from the player's playhead updates,
 * and fires advert tracking and listener callbacks. createFromProxy initialises on EXECUTOR from a
 * playlist payload, creating an analytics poller whose VMAP payloads add and prune ad breaks and a
 * pause poller that runs while playback is paused. Each playhead update first goes through seek
 * detection, which can deactivate adverts, and then through heartbeat handling, which moves
 * between content, break and advert states. Window positions are program date times measured from
 * the first window start seen.
 */
package com.velnodex.android.hls.analytic;

import com.velnodex.util.Constant;
import android.text.TextUtils;

import com.velnodex.android.hls.analytic.advert.AdBreak;
import com.velnodex.android.hls.analytic.advert.Advert;
import com.velnodex.android.hls.analytic.advert.TrackingReport;
import com.velnodex.android.xml.AnalyticPayload;
import com.velnodex.android.xml.AnalyticPoller;
import com.velnodex.android.xml.PausePoller;
import com.velnodex.android.xml.PlaylistPayload;
import com.velnodex.android.xml.VmapPayload;
import com.velnodex.hls.player.PlaybackState;
import com.velnodex.hls.player.PlayerState;
import com.velnodex.util.ConversionUtils;
import com.velnodex.util.YoLog;
import com.velnodex.util.event.Event;
import com.velnodex.util.event.EventListener;
import com.velnodex.util.net.HttpConnection;
import com.velnodex.util.net.HttpRequest;
import com.velnodex.util.net.TransferDetails;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class SessionLivePause extends Session
{
	/**
	 * Created only when the payload has an analytics URL, and started on the first playback start
	 * that finds it not running.
	 */
	private AnalyticPoller mAnalyticPoller;
	/**
	 * Stays null when the payload has no pause URL, so pause and resume handling checks for null.
	 */
	private PausePoller mPausePoller;
	
	/**
	 * Start of the first window received; it is set once and is the origin for all window
	 * positions.
	 */
	private Date mPdtInitial;
	private Date mPdtStart;
	private Date mPdtEnd;
	
	private String mPauseUrl;
	
	private SessionLivePause(final EventListener callback, final SessionProperties properties)
	{
		super(properties);
	}

	/**
	 * On a transfer error or null payload, the callback gets a session carrying only a result
	 * code; otherwise initialiseFromProxy decides which session the callback receives.
	 */
	static void createFromProxy(final EventListener callback, final SessionProperties properties, final PlaylistPayload payload, final TransferDetails td)
	{
		EXECUTOR.submit(new Runnable()
		{
			@Override
			public void run()
			{
				SessionLivePause session = new SessionLivePause(callback, properties);
			
				if(td.isError() || (payload == null))
				{
					int th = td.getResponseErrorCode().getValue();
					
					// The response error code wins when non-zero; for example a code of 0 with
					// status 503 gives 503.
					int errorCode = (th != 0) ? th : td.getStatus();
					session.setResultCode(errorCode);

					YoLog.e(Constant.getLogTag(), "LivePause proxy initialisation failed ("+session.getResultCode()+")");
					
					callback.handle(new Event(session));
				}
				else
					session.initialiseFromProxy(payload, callback);
			}
		});
	}

	/**
	 * Matches the half-open interval from start to start plus duration, returning the first match
	 * or null; with start 60000 and duration 30000, 89999 matches and 90000 does not.
	 */
	private synchronized AdBreak currentBreak(final long playhead)
	{
		for(AdBreak breakIter : mAdBreaks)
		{
			if((breakIter.getStartMillis() <= playhead) && (playhead < (breakIter.getStartMillis()+breakIter.getDuration())))
				return(breakIter);
		}

		return(null);
	}
	
	/**
	 * Compares the break recorded as current with the break under the playhead to detect content
	 * to break, break to content and advert to advert changes.
	 */
	private synchronized void handleHeartbeat(final long value)
	{
		YoLog.d(128, Constant.getLogTag(), "playhead: "+value);
		
		setPlayhead(value);
		
		AdBreak nextBreak = currentBreak(value);
		
		if(getCurrentAdBreak() == null)
		{
			if(nextBreak != null)
			{
				YoLog.d(128, Constant.getLogTag(), "CONTENT -> BREAK (playhead:"+value+")");
				onAdvertBreakStart(nextBreak);					
				onAdvertStart(nextBreak.getAdvert((int)value));
			}
		}
		else
		{
			if(nextBreak == null)
			{
				YoLog.d(128, Constant.getLogTag(), "BREAK -> CONTENT (playhead:"+value+")");
				onAdvertEnd(getCurrentAdvert());
				onAdvertBreakEnd(getCurrentAdBreak());
			}
			else
			{
				Advert nextAdvert = getCurrentAdBreak().getAdvert((int)value);
			
				if(nextAdvert != null)
				{
					if(nextAdvert != getCurrentAdvert())
					{
						YoLog.d(128, Constant.getLogTag(), "ADVERT -> ADVERT (playhead:"+value+")");
						onAdvertEnd(getCurrentAdvert());
						onAdvertStart(nextAdvert);
					}
					else
					{
						// Reports are due by position within the advert, for example playhead
						// 65000 on an advert starting at 60000 gives 5000; a negative value is
						// clamped to 0.
						long adPlayhead = value - getCurrentAdvert().getStartMillis(); 
				
						fireAllDueTrackingReports(Math.max(adPlayhead, 0L));
					}
				}
			}
		}
	}

	/**
	 * The last playhead is the seek origin, and whether a break was current before the seek picks
	 * the handler.
	 */
	private synchronized void handlePostSeek(final long value)
	{
		long oldPlayhead = getLastPlayhead();

		YoLog.d(128, Constant.getLogTag(), "handlePostSeek: "+oldPlayhead+" -> "+value);
		
		if(getCurrentAdBreak() == null)
		{
			handlePostSeekForContent(value);
		}
		else
		{
			handlePostSeekForAdbreak(oldPlayhead, value);
		}
	}

	/**
	 * Deactivation here means the later heartbeat transition fires no end reports for the advert
	 * left and no impression for an advert entered part way through.
	 */
	private void handlePostSeekForAdbreak(final long oldPlayhead, final long newPlayhead)
	{
		Advert newAdvert;

		AdBreak newAdBreak = currentBreak(newPlayhead);
		
		if(newAdBreak == null)						// Ad break -> main content
		{
			YoLog.d(128, Constant.getLogTag(), "handlePostSeek: BREAK -> CONTENT");
			
			newAdvert = getCurrentAdBreak().getAdvert((int)oldPlayhead);
			
			if(newAdvert == null)
				return;
		}
		else if(newAdBreak == getCurrentAdBreak())	// Ad break -> ad break
		{
			handlePostSeekForAdvertToAdvert(newPlayhead);
			return;
		}
		else										// Ad break -> different ad break
		{
			YoLog.d(128, Constant.getLogTag(), "handlePostSeek: BREAK -> BREAK");
		
			Advert oldAdvert = getCurrentAdBreak().getAdvert((int)oldPlayhead);
			if(oldAdvert != null)
				oldAdvert.setActive(false);

			newAdvert = newAdBreak.getAdvert((int)newPlayhead);
			if(newAdvert == null)
				return;
			else if((newPlayhead - newAdvert.getStartMillis()) <= 500L)
				return;
		}
		newAdvert.setActive(false);
	}

	private void handlePostSeekForAdvertToAdvert(final long value)
	{
		Advert nextAdvert = getCurrentAdBreak().getAdvert((int)value);
		
		if(nextAdvert == null)
			return;
		
		// The advert being left is deactivated when the seek moves to a different advert. Its
		// remaining tracking reports are then no longer fired when it ends.
		if(nextAdvert != getCurrentAdvert())	// Different ad, same ad break
		{
			if(getCurrentAdvert() != null)
				getCurrentAdvert().setActive(false);
			
			YoLog.d(128, Constant.getLogTag(), "handlePostSeek: ADVERT -> ADVERT");
			
			// Same 500 ms rule as a seek into another break: landing further in deactivates the
			// advert so its impression and reports are skipped when the heartbeat starts it.
			if((value - nextAdvert.getStartMillis()) > 500L)
				nextAdvert.setActive(false);
		}
		else									// Within ad
		{
			YoLog.d(128, Constant.getLogTag(), "handlePostSeek: within advert");
		}
	}

	private void handlePostSeekForContent(final long value)
	{
		// When the seek lands in a break, the heartbeat that follows starts it; only an advert
		// entered more than 500 ms after its start is deactivated first.
		AdBreak newAdBreak = currentBreak(value);
		
		if(newAdBreak != null)		// Main content -> ad break
		{
			YoLog.d(128, Constant.getLogTag(), "handlePostSeek: CONTENT -> BREAK");
			
			Advert newAdvert = newAdBreak.getAdvert((int)value); 
			
			if((newAdvert != null) && ((value-newAdvert.getStartMillis()) > 500L))
			{
				newAdvert.setActive(false);
			}
		}
		else						// Within main content
		{
			YoLog.d(128, Constant.getLogTag(), "handlePostSeek: within content");
		}
	}

	/**
	 * Every path calls completeWithStatus once: a null payload or empty analytics URL gives
	 * NO_ANALYTICS, a missing pause URL gives INITIALISED with -11, and a pause URL gives
	 * INITIALISED with 0 plus a pause poller.
	 */
	private void initialiseFromMetadata(final PlaylistPayload payload)
	{
		int resultCode = 0;
		State sessionState = null;
		
		if(payload == null)
		{
			completeWithStatus(State.NO_ANALYTICS, 0);
			return;
		}

		setAnalyticsUrl(payload.getAnalyticUrl());
		
		if(TextUtils.isEmpty(getAnalyticsUrl()))
		{
			sessionState = State.NO_ANALYTICS;
		}
		else
		{
			// Force HTTPS for analytics polling when configured
			if(getSessionProperties().getForceHttpsPolling())
	    	{
				// String.replace changes every occurrence of "http:" in the URL, not only the
				// scheme.
				setAnalyticsUrl(getAnalyticsUrl().replace("http:", "https:"));
	    	}
			
			YoLog.d(256, Constant.getLogTag(), "Analytics URL:"+getAnalyticsUrl());
			
			setPlayerUrl(payload.getLocation());
			
			mAnalyticPoller = new AnalyticPoller(getAnalyticsUrl(), this);
			// Each polled payload is handed to onSessionStateChanged, which casts it to
			// VmapPayload.
			mAnalyticPoller.addListener(new EventListener()
			{
				@Override
				public void handle(Event event)
				{
					onSessionStateChanged((AnalyticPayload)event.getPayload());
				}
			});
			
			mPauseUrl = payload.getPauseUrl();	
			if(TextUtils.isEmpty(mPauseUrl))
			{
				sessionState = State.INITIALISED;
				resultCode = -11;
			}
			else
			{
				completeWithStatus(State.INITIALISED, 0);
				
				mPausePoller = new PausePoller(mPauseUrl);
				return;
			}
		}
				
		completeWithStatus(sessionState, resultCode);
	}
	
	/**
	 * A result of -11 means no pause URL, so the callback receives a plain live session built from
	 * the same properties and URLs instead of this one.
	 */
	private void initialiseFromProxy(final PlaylistPayload payload, final EventListener callback)
	{
		initialiseFromMetadata(payload);

		// No pause URL, so fall back to a plain live session
		if(getResultCode() == -11)
		{
			SessionLive live = new SessionLive(getSessionProperties(), getAnalyticsUrl(), getPlayerUrl());
			live.completeWithStatus(State.INITIALISED, -11);
			callback.handle(new Event(live));
		}
		else
		{
			callback.handle(new Event(this));
		}
	}
	
	/**
	 * Listeners are told even when the break is null, and the current break is cleared last so the
	 * next heartbeat inside a break can start it again.
	 */
	private synchronized void onAdvertBreakEnd(AdBreak adBreak)
	{
		if(adBreak != null)
		{
			TrackingReport report = adBreak.getTimeBasedTrackingReport("breakEnd");
			
			if((report != null) && report.isActive())
				scheduleAdBreakTrackingReport(report);
		}
		
		for(Object listenerIter : getListeners("breakend"))
		{
			((AnalyticEventListener)listenerIter).onAdvertBreakEnd(adBreak);
		}
		
		setCurrentAdBreak(null);
	}
	
	/**
	 * The break is made current before its start report and listeners run, so listeners see it as
	 * current.
	 */
	private void onAdvertBreakStart(AdBreak adBreak)
	{
		if(getCurrentAdBreak() != null)			// Ignore if already in an ad break
			return;
		
		setCurrentAdBreak(adBreak);
		
		if(adBreak != null)
		{
			TrackingReport report = adBreak.getTimeBasedTrackingReport("breakStart");
			
			if((report != null) && report.isActive())
				scheduleAdBreakTrackingReport(report);
		}
		
		for(Object listenerIter : getListeners("breakstart"))
		{
			((AnalyticEventListener)listenerIter).onAdvertBreakStart(adBreak);
		}
	}
	
	/**
	 * Only an active advert fires its remaining reports, and it is deactivated afterwards so they
	 * cannot fire a second time.
	 */
	private synchronized void onAdvertEnd(Advert advert)
	{
		if((advert != null) && advert.isActive())
		{
			long endTime =  getCurrentAdvert().getStartMillis() + (getCurrentAdvert().getDuration() * 1000);
			fireAllDueTrackingReports(endTime);
		}
		
		for(Object listenerIter : getListeners("advertend"))
		{
			((AnalyticEventListener)listenerIter).onAdvertEnd(advert);
		}
		
		if(advert != null)
			advert.setActive(false);
		
		setCurrentAdvert(null);
	}
	
	/**
	 * Ignored while another advert is current; impression and position-zero reports fire only for
	 * an active advert, which is how seek-deactivated adverts skip them.
	 */
	private void onAdvertStart(Advert advert)
	{
		if(getCurrentAdvert() != null)
			return;
		
		setCurrentAdvert(advert);
		
		for(Object listenerIter : getListeners("advertstart"))
		{
			((AnalyticEventListener)listenerIter).onAdvertStart(advert);
		}
		
		if((advert != null) && advert.isActive())
		{
			fireImpressionReport();
			fireAllDueTrackingReports(/*playhead*/0L);
		}
	}
	
	/**
	 * Refreshes the window, appends incoming breaks, drops breaks that have left the window, then
	 * passes the payload to timeline listeners.
	 */
	private synchronized void onSessionStateChanged(AnalyticPayload payload)
	{
		mPdtStart = ((VmapPayload)payload).getPdtStart();
		mPdtEnd = ((VmapPayload)payload).getPdtEnd();
		
		if (mPdtInitial == null)
		{
			mPdtInitial = mPdtStart;
		}
		
		List<AdBreak> newAdBreaks = ((VmapPayload)payload).getAdBreaks();
		
		if(!newAdBreaks.isEmpty())
			YoLog.d(64, Constant.getLogTag(), "Received: "+newAdBreaks.size()+" new ad breaks"+", new window size:"+((VmapPayload)payload).getStreamDuration()+", start:"+getWindowStart()+", end:"+getWindowEnd());
		else
			YoLog.d(64, Constant.getLogTag(), "Received no new ad breaks"+", new window size:"+((VmapPayload)payload).getStreamDuration()+", start:"+getWindowStart()+", end:"+getWindowEnd());
		
		for(AdBreak breakIter : newAdBreaks)
		{
			// A break with neither adverts nor time-based tracking is never stored.
			if(breakIter.getAdverts().isEmpty() && breakIter.getTimeBasedTrackingMap().isEmpty())
			{
				YoLog.w(Constant.getLogTag(), "Discarding empty ad break");
				continue;
			}
			YoLog.d(64, Constant.getLogTag(), "New Ad break, start:"+breakIter.getStartMillis()+", duration:"+breakIter.getDuration());
			
			mAdBreaks.add(breakIter);
		}
		
		// Walking backwards lets remove by index run without skipping the element after a removed
		// one.
		for(int i = (mAdBreaks.size()-1);i >= 0;--i)
		{
			AdBreak breakIter = mAdBreaks.get(i);
			// A break ending at or before the window start is removed; for example window start
			// 600000 and a break at 500000 lasting 100000 ends at 600000 and goes.
			if(breakIter.getStartMillis()+breakIter.getDuration() <= getWindowStart())
			{
				YoLog.d(64, Constant.getLogTag(), "Removing adbreak, start:"+breakIter.getStartMillis()+", duration:"+breakIter.getDuration());
				
				// If the expiring break is the one under the playhead, its advert is deactivated
				// and the break ended before removal so no stale reports fire.
				AdBreak removeBreak = currentBreak(getPlayhead());
				if(breakIter == removeBreak)
				{
					YoLog.d(64, Constant.getLogTag(), "Removing the current adbreak ");
					Advert active = removeBreak.getAdvert((int)getPlayhead());
					if(active != null)
					{
						active.setActive(false);
					}
					onAdvertBreakEnd(breakIter);
				}
				mAdBreaks.remove(i);
			}
		}
		
		// Send timeline update event
		for(Object listenerIter : getListeners("vmap"))
		{
			((AnalyticEventListener)listenerIter).onTimelineUpdateReceived((VmapPayload)payload);
		}
		
	}
	
	@Override
	public synchronized void onPlaybackPause()
	{
		PlaybackState old = getPlaybackState();
		
		super.onPlaybackPause();
		
		// Pause polling runs only while paused and is stopped again in onPlaybackStart.
		if(mPausePoller != null)
			mPausePoller.start();
		
		YoLog.d(256, Constant.getLogTag(), "Current state: " + old + ", New state: " + getPlaybackState());
	}

	@Override
	public synchronized void onPlaybackStart()
	{
		PlaybackState state = getPlaybackState();
		
		// Repeated start calls while already playing change nothing; resuming from PAUSED stops
		// the pause poller before the parent handles the start.
		if(state != PlaybackState.PLAYING)
		{
			if(state == PlaybackState.PAUSED)
			{
				if(mPausePoller != null)
					mPausePoller.stop();
			}
			
			super.onPlaybackStart();
			
			if((mAnalyticPoller != null) && !mAnalyticPoller.isRunning())
				mAnalyticPoller.start();
		}
	
		YoLog.d(256, Constant.getLogTag(), "Current state: " + state + ", New state: " + getPlaybackState());
	}
	
	@Override
	protected synchronized void onPlayerStateChange(PlayerState state)
	{
		if(state.getPlaybackState() == PlaybackState.PLAYHEAD_UPDATE)
		{
			YoLog.d(128, Constant.getLogTag(), "New position:"+state.getPlaybackPosition());
			
			// While paused the last playhead is not advanced, so a resume at a distant position is
			// compared with the position before the pause.
			if(getPlaybackState() != PlaybackState.PAUSED)
			{
				setLastPlayhead(getPlayhead());
			}
			
			long newPlayhead = state.getPlaybackPosition().intValue();
			long oldPlayhead = getLastPlayhead();
			
			// A jump of more than 1000 ms counts as a seek, for example 30000 to 45000; a last
			// playhead of 0 skips the check. The seek is handled before the heartbeat so
			// deactivations apply to the transition the heartbeat makes.
			if((oldPlayhead != 0) && (Math.abs(newPlayhead-oldPlayhead) > 1000L))
			{
				handlePostSeek(newPlayhead);
			}
			
			handleHeartbeat(newPlayhead);
		}
		
		super.onPlayerStateChange(state);
	}

	/**
	 * The uri is the template that gets the macros substituted, while url is only checked for
	 * emptiness; CONTENTPLAYHEAD comes from the session playhead and ACTUAL_DURATION from the
	 * playhead argument.
	 */
	@Override
	void pingUrl(Advert activeAdvert, String url, String uri, SessionProperties props, int playhead)
	{
		if((activeAdvert != null) && !TextUtils.isEmpty(url) && !TextUtils.isEmpty(uri))
		{
			String assetUri = activeAdvert.getLinearCreative().getAssetUri();
			String contentPlayhead = ConversionUtils.millisToTimeString(getPlayhead());
			
			try
			{
				// If encoding fails, values not yet encoded go into the URL unencoded.
				assetUri = URLEncoder.encode(assetUri, "UTF-8");
				contentPlayhead = URLEncoder.encode(contentPlayhead, "UTF-8");
			}
			catch(UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
			
			// Produces an eight-digit value from 10000000 up to 99999999.
			String cachebusting= Integer.toString(new Random().nextInt(90000000) + 10000000);
			String actualDuration = ConversionUtils.millisToTimeString(playhead);
			
			String pingUrl= uri.replace("[ASSETURI]", assetUri)
									 		   .replace("[CACHEBUSTING]", cachebusting)
									 		   .replace("[CONTENTPLAYHEAD]", contentPlayhead)
									 		   .replace("[YO:ACTUAL_DURATION]", actualDuration);
			YoLog.d(16, Constant.getLogTag(), "PingUrl: "+pingUrl);
			
			getSessionProperties().getProtectedConnection();
			// The request is sent without waiting for or reading a response.
			HttpConnection.getForget(new HttpRequest(pingUrl, props.getUserAgent(), props.getMaxNumberOfHttpRedirects()));
		}
	}
	
	/**
	 * Epoch milliseconds of the first window start, or 0 before any payload.
	 */
	public long getStreamStart() 
	{
		long result = 0;
		
		if (mPdtInitial != null)
		{
			result = mPdtInitial.getTime();
		}
		
		return result;
	}
	
	public long getWindowEnd() 
	{
		long result = 0;
		
		if (mPdtEnd != null)
		{
			result = mPdtEnd.getTime();
		}
		
		// Relative to the stream start; for example an initial start of 1000000 and an end of
		// 1600000 give 600000.
		return result - getStreamStart();
	}
	
	public long getWindowStart() 
	{
		long result = 0;
		
		if (mPdtStart != null)
		{
			result = mPdtStart.getTime();
		}
		
		return result - getStreamStart();
	}
}
