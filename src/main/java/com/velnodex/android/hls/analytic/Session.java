package com.velnodex.android.hls.analytic;

import com.velnodex.util.Constant;
import android.text.TextUtils;
import android.util.Log;

import com.velnodex.android.hls.analytic.advert.AdBreak;
import com.velnodex.android.hls.analytic.advert.Advert;
import com.velnodex.android.hls.analytic.advert.TrackingReport;
import com.velnodex.hls.player.PlaybackState;
import com.velnodex.hls.player.PlayerState;
import com.velnodex.util.YoLog;
import com.velnodex.util.event.Event;
import com.velnodex.util.event.EventListener;
import com.velnodex.util.event.EventSource;
import com.velnodex.util.net.HttpConnection;
import com.velnodex.util.net.HttpRequest;
import com.velnodex.util.net.SecureConnection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/** Base class for analytic based on {@link Session} */
public abstract class Session
{
	private final SessionProperties	mSessionProperties;

	// Executor used to fire tracking events
	final static ExecutorService	EXECUTOR	= Executors.newSingleThreadExecutor();

	ScheduledExecutorService		mExecutor;

	/** Listeners receiving analytic event callbacks */
	private final Collection		mListeners	= new CopyOnWriteArraySet();

	private String					mAnalyticsUrl;

	// playback
	List<AdBreak>					mAdBreaks;

	private EventListener			mPlayerEventListener;

	private EventSource				mPlayerEventSource;

	private PlaybackState			mPlaybackState			= PlaybackState.INITIALISING;
	private long					mPlayhead;
	private long					mLastPlayhead;
	private State					mState					= State.NOT_INITIALISED;

	private boolean					mInAdBreak;
	private AdBreak					mCurrentAdBreak;
	private Advert					mCurrentAdvert;

	private String					mPlayerUrl;
	private boolean					mPlaybackBuffering		= false;


	private int mResultCode	= 0;
	protected int	mTargetDuration			= 6000;

	private boolean	mSuppressReports		= false;
	
	// keep a list of time based reports that are suppressed
	private final ArrayList<TrackingReport>	mSuppressedReports	= new ArrayList<>();

	
	public enum PlaybackMode {
		LIVE, 
		LIVEPAUSE, 
		NONLINEAR,
		NONLINEARSTARTOVER
	}

	public static enum State {
		INITIALISED,
		NO_ANALYTICS, 
		NOT_INITIALISED
	};

	public static abstract class SessionProperties
	{

		private int		mConnectTimeout		= 5 * 1000;

		private boolean	mForceHttpsPolling;

		private boolean	mKeepProxyAlive;

		private int		mReadTimeout		= 5 * 1000;

		private int		mRequestTimeout		= 15 * 1000;

		private int		mRedirects			= 3;
		
		private String	mPrimaryUrl;

		private String	mSecondaryUrl;

		private String	mUserAgent;

		private boolean	mPrefetchNonlinearResources	= true;

		public SessionProperties(String primaryUrl)
		{
			mPrimaryUrl = primaryUrl;
		}

		int getConnectTimeout()
		{
			return mConnectTimeout;
		}

		boolean getForceHttpsPolling()
		{
			return mForceHttpsPolling;
		}

		boolean getKeepProxyAlive()
		{
			return mKeepProxyAlive;
		}

		public int getMaxNumberOfHttpRedirects()
		{
			return mRedirects;
		}

		public boolean getPrefetchNonlinearResources()
		{
			return mPrefetchNonlinearResources;
		}

		/** retrieve the primary master manifest url */
		public String getPrimaryUrl()
		{
			return mPrimaryUrl;
		}

		/**
		 * Authorisation credentials to access a master playlist protected by
		 * basic authentication OR Set of client credentials to access a master
		 * playlist protected by basic authentication
		 */
		public SecureConnection getProtectedConnection()
		{
			return null;
		}

		Integer getReadTimeout()
		{
			return mReadTimeout;
		}

		Integer getRequestTimeout()
		{
			return mRequestTimeout;
		}

		/** retrieve the secondary master manifest url */
		String getSecondaryUrl()
		{
			return mSecondaryUrl;
		}
		/** Retrieve user agent*/
		public String getUserAgent() {
			return mUserAgent;
		}

		/** set the secondary master manifest url */
		public SessionProperties secondaryUrl(String secondaryUrl)
		{
			mSecondaryUrl = secondaryUrl;
			return this;
		}

		/** Set user agent */
		public SessionProperties userAgent(String ua) {
			mUserAgent = ua;
			return this;
		}

	}

	{
		mAdBreaks = Collections.synchronizedList(new ArrayList<AdBreak>());
		mExecutor = Executors.newSingleThreadScheduledExecutor();
	}

	Session(SessionProperties properties)
	{
		Log.d(Constant.getLogTag(), "Velnodex SDK version: 2.15.6");

		mSessionProperties = properties;
	}

	/**
	 * FireLinearReport
	 * 
	 * Helper method to fire an playback report to all analytic based on
	 * {@link Session}
	 * 
	 * @param eventType
	 *            playback event to be fired
	 * 
	 * 
	 */
	private void fireLinearReport(String eventType)
	{
		Advert advert = mCurrentAdvert;
		TrackingReport trackingReport = null;

		if (advert != null && !TextUtils.isEmpty(eventType))
		{
			// Clicktracking only passed during initialisation, retrieve the urls
			// stored here
			if (eventType.equals("ClickTracking"))
			{
				List trackingURLs = advert.getLinearCreative().getVideoClicks().getClicktrackings();
				if (!trackingURLs.isEmpty())
				{
					trackingReport = new TrackingReport(eventType, advert.getIdentifier(), trackingURLs);
				}
			}
			else
			{
				trackingReport = advert.getLinearTrackingReport(eventType);
			}

			if (trackingReport != null)
			{
				// The report is activated before scheduling because scheduleTrackingReport ignores
				// inactive reports.
				trackingReport.setActive(true);
				scheduleTrackingReport(advert, trackingReport, true);
			}
		}

	}

	private void pingAdBreakTrackingReportUrls(TrackingReport trackingReport)
	{
		YoLog.d(16, Constant.getLogTag(),
				"Firing URLs for report: " + trackingReport.getEventType());

		// check list of urls
		for (String childUrl : (List<String>) trackingReport.getTrackingUrls())
		{
			getSessionProperties().getProtectedConnection();

			HttpConnection.getForget(new HttpRequest(childUrl, mSessionProperties.getUserAgent(), mSessionProperties.getMaxNumberOfHttpRedirects()));
		}
	}

	private void pingTrackingReportUrls(Advert advert, int adBreak, TrackingReport trackingReport)
	{
		if ((advert == null) || (trackingReport == null))
		{
			return;
		}

		YoLog.d(16, Constant.getLogTag(),
				"Firing URLs for report: " + trackingReport.getEventType());

		for (String childUrl : (List<String>) trackingReport.getTrackingUrls())
		{
			this.pingUrl(advert, trackingReport.getEventType(), childUrl, mSessionProperties, adBreak);
		}

	}

	/*
	 * ScheduleTrackingReport
	 * 
	 * Helper method to schedule the firing of tracking reports to all analytic
	 * based on {@link Session}
	 */
	private synchronized void scheduleTrackingReport(Advert advert, TrackingReport trackingReport, boolean suppressable)
	{
		if (mExecutor != null && advert != null && trackingReport != null)
		{
			if (trackingReport.isActive())
			{
				// While reports are suppressed, suppressable reports are parked inactive in
				// mSuppressedReports rather than fired or dropped.
				if (mSuppressReports && suppressable)
				{
					trackingReport.setActive(false);
					mSuppressedReports.add(trackingReport);
					YoLog.d(16, Constant.getLogTag(), "Report is added to suppressed list: "
							+ trackingReport.getEventType());
				}
				else
				{
					String eventType = trackingReport.getEventType();
					// getListeners returns an empty collection for suppressed event types, so
					// listeners are skipped while the ping below still goes out.
					Iterator<AnalyticEventListener> iter = getListeners(eventType).iterator();
					while (iter.hasNext())
					{
						AnalyticEventListener listener = iter.next();
						Iterator<String> trackingUrlsIterator = trackingReport.getTrackingUrls().iterator();
						while (trackingUrlsIterator.hasNext())
						{
							final String trackingUrl = (String) trackingUrlsIterator.next();
							YoLog.d(16, Constant.getLogTag(), "raise tracking report: "
									+ eventType + " url: " + trackingUrl);
							listener.onTrackingUrlCalled(advert, eventType, trackingUrl);
						}
					}

					YoLog.d(16, Constant.getLogTag(), "Report is active, scheduling ping("
							+ trackingReport.getEventType() + "): " + trackingReport.getAdvertIdentifier()
							+ " with " + trackingReport.getTrackingUrls().size() + " URL(s)");
					
					// must deep copy this variable
					final Advert advertCopy = new Advert(advert);
					
					AdBreak ab = getCurrentAdBreak();
					// Without a current ad break no ping is sent, though listeners have already
					// been told the URLs were called.
					if (ab != null) {
						final int abDuration = ab.getDuration();
	
						// The delay is zero; scheduling only moves the network calls off the
						// calling thread, in submission order on a single thread.
						mExecutor.schedule(new Runnable() {
							@Override
							public void run() {
								try {
									pingTrackingReportUrls(advertCopy, abDuration, trackingReport);
								} catch (Exception e) {
									YoLog.e(Constant.getLogTag(), "Unable to ping tracking report Url:"
											+ e.getMessage());
									e.printStackTrace();
									// Rethrowing inside a scheduled task only fails that task's
									// future; it does not reach the caller.
									throw new RuntimeException(e);
								}
							}
						}, 0, TimeUnit.MILLISECONDS);
					} else {
						YoLog.e(Constant.getLogTag(), "Unable to schedule ping: no current adbreak");
					}

					
					// Disable 'time based' reports so that they can only be
					// fired once
					if (TrackingReport.isTimeBased(trackingReport.getEventType()))
					{
						trackingReport.setActive(false);
						
						YoLog.d(16, Constant.getLogTag(), "Report is now disabled: "
								+ trackingReport.getEventType());
					}
				}
			}
			else
			{
				YoLog.d(16, Constant.getLogTag(), "Report (" + trackingReport.getEventType()
						+ ") is inactive, returning");
			}
		}
	}

	/**
	 * Add class implementing the EventListener interface to receive session
	 * event callbacks.
	 * 
	 * @param listener
	 *            class implementing the EventListener interface to receive
	 *            session callbacks.
	 * 
	 * @see EventListener
	 */
	public void addAnalyticListener(AnalyticEventListener listener)
	{
		mListeners.add(listener);
	}

	void completeWithStatus(State status, int resultCode)
	{
		setState(status);
		setResultCode(resultCode);

		// Any outcome other than INITIALISED switches playback to the secondary URL when one is
		// set; for NO_ANALYTICS the result code becomes -12.
		if (mState != State.INITIALISED && !TextUtils.isEmpty(mSessionProperties.getSecondaryUrl()))
		{
			setPlayerUrl(mSessionProperties.getSecondaryUrl());

			YoLog.w(Constant.getLogTag(), "Setting Player Url to Secondary: " + getPlayerUrl());

			// Update the status
			if (mState == State.NO_ANALYTICS)
			{
				setResultCode(-12); // fallback scenario
			}
		}

	}

	/*
	 * Check to see which tracking reports are 'due' at the @see
	 * seekHeadPrediction. Schedule those tracking elements to be fired.
	 */
	void fireAllDueTrackingReports(long seekHeadPrediction)
	{
		Advert advert = mCurrentAdvert;
		if (advert != null && advert.isActive())
		{
			YoLog.d(16, Constant.getLogTag(), "Scheduling due tracking events for advert: "
					+ advert.getId() + " at: " + seekHeadPrediction);
			Set<Map.Entry<Integer, String>> set = advert.getTrackingSchedule().entrySet();
			Iterator<Map.Entry<Integer, String>> it = set.iterator();

			// Ensure tracking events that fall in the next poll period are
			// fired too
			int magicNumber = 10;
			// Entries keyed at or before prediction plus 10 are due, so an event just past the
			// prediction is not missed until the next poll; active reports fire each time they are
			// due.
			while (it.hasNext())
			{
				Map.Entry<Integer, String> entry = it.next();
				if ((seekHeadPrediction + magicNumber) >= entry.getKey())
				{
					List<TrackingReport> reports = advert.getTrackingReports(entry.getValue());
					YoLog.d(16, Constant.getLogTag(), "Tracking reports retrieved (" + entry.getValue()
							+ "): " + reports.size());

					Iterator<TrackingReport> reportsIterator = reports.iterator();
					while (reportsIterator.hasNext())
					{
						TrackingReport report = (TrackingReport) reportsIterator.next();
						scheduleTrackingReport(mCurrentAdvert, report, true);
					}
				}
			}

		}
	}

	void fireImpressionReport()
	{
		Advert advert = mCurrentAdvert;

		if (advert != null)
		{
			TrackingReport report = advert.getImpressions();
			scheduleTrackingReport(advert, report, true);
		}
	}

	/**
	 * Retrieve the URL of the analytic endpoint.
	 * 
	 * @return URL of the endpoint.
	 */
	String getAnalyticsUrl()
	{
		return mAnalyticsUrl;
	}

	/**
	 * Retrieve the current ad break in progress, null if not in a break.
	 * 
	 * @return Ad Break in progress, null otherwise
	 */
	public synchronized AdBreak getCurrentAdBreak()
	{
		return mCurrentAdBreak;
	}

	/**
	 * Retrieve the current advert in progress, null if not within an advert.
	 * 
	 * @return Advert in progress, null otherwise.
	 * 
	 */
	public synchronized Advert getCurrentAdvert()
	{
		return mCurrentAdvert;
	}

	long getLastPlayhead()
	{
		return mLastPlayhead;
	}

	Collection<AnalyticEventListener> getListeners(String eventType) {
		if (TextUtils.isEmpty(eventType)) {
			return Collections.emptyList();
		}

		if (mSuppressReports) {
		  // An advert start clears reports parked from the previous advert.
		  if (eventType.equalsIgnoreCase("advertstart")) {
			  mSuppressedReports.clear();
			  YoLog.d(16, Constant.getLogTag(), "Cleared suppressed list (" + eventType + ")");
		  }
		  
			// Only advert and break boundary events reach listeners while reports are suppressed;
			// matching is case-insensitive.
			if (!(eventType.equalsIgnoreCase("advertstart") 
					|| eventType.equalsIgnoreCase("advertend")
					|| eventType.equalsIgnoreCase("breakstart")
					|| eventType.equalsIgnoreCase("breakend"))) {
				YoLog.d(16, Constant.getLogTag(), "Reports suppressed, return empty list (" + eventType + ")");
				return Collections.emptyList();
			}
		}
		
		return mListeners;
	}

	PlaybackState getPlaybackState()
	{
		return mPlaybackState;
	}

	public String getPlayerUrl()
	{
		return mPlayerUrl;
	}

	long getPlayhead()
	{
		return mPlayhead;
	}

	public int getResultCode()
	{
		return mResultCode;
	}

	public SessionProperties getSessionProperties()
	{
		return mSessionProperties;
	}

	public State getState()
	{
		return mState;
	}

	public int getTargetDuration()
	{
		return mTargetDuration;
	}

	synchronized boolean isInAdBreak()
	{
		return mInAdBreak;
	}

	public boolean isInitialised()
	{
		return mState == State.INITIALISED;
	}

	boolean isPlaybackBuffering()
	{
		return mPlaybackBuffering;
	}

	synchronized void onPlaybackBufferingEnd()
	{
		mPlaybackBuffering = false;
	}

	synchronized void onPlaybackBufferingStart()
	{
		mPlaybackBuffering = true;
	}

	synchronized void onPlaybackPause()
	{
		// A pause is reported only on the transition into PAUSED, so repeated pause states do not
		// fire it twice.
		if (mPlaybackState != PlaybackState.PAUSED)
			fireLinearReport("pause");

		mPlaybackState = PlaybackState.PAUSED;
	}

	synchronized void onPlaybackStart()
	{
		if (mPlaybackState == PlaybackState.PAUSED || mPlaybackState == PlaybackState.STOPPED)
			fireLinearReport("resume");

		mPlaybackState = PlaybackState.PLAYING;
	}

	synchronized void onPlaybackStop()
	{
		// closeLinear is not fired when stopping from INITIALISING, where playback never started.
		if (mPlaybackState != PlaybackState.STOPPED && mPlaybackState != PlaybackState.INITIALISING)
			fireLinearReport("closeLinear");

		mPlaybackState = PlaybackState.STOPPED;
	}

	protected synchronized void onPlayerStateChange(PlayerState state)
	{
		// Touched states are ignored, and an unchanged playback state returns early so reports
		// fire only on transitions.
		if (state.isTouched())
			return;

		PlaybackState playback = state.getPlaybackState();
		if (playback == mPlaybackState)
		{
			return;
		}

		YoLog.d(4096, Constant.getLogTag(),
				"New playback state: " + playback.toString() + ((playback == PlaybackState.PLAYHEAD_UPDATE) ? ": "
						+ state.getPlaybackPosition() : ""));
		switch (playback)
		{
		case PAUSED:
			onPlaybackPause();
			break;

		case PLAYING:
			onPlaybackStart();
			break;

		case STOPPED:
			onPlaybackStop();
			break;

		case BUFFERING_START:
			onPlaybackBufferingStart();
			break;

		case BUFFERING_END:
			onPlaybackBufferingEnd();
			break;

		default:
			break;

		}
	}

	abstract void pingUrl(Advert advert, String eventType, String trackingUrl, SessionProperties sessionConfig,
			int adBreakDuration);

	/**
	 * Remove class implementing the EventListener interface from receiving
	 * session event callbacks.
	 * 
	 * @param listener
	 *            class implementing the EventListener interface no longer
	 *            receiving session callbacks.
	 * 
	 * @see EventListener
	 */
	public void removeAnalyticListener(AnalyticEventListener listener)
	{
		mListeners.remove(listener);
	}

	synchronized void scheduleAdBreakTrackingReport(final TrackingReport trackingReport) {
		// has shutdown being called already?
		if (mExecutor != null && trackingReport != null) {

			mExecutor.schedule(new Runnable() {					
				@Override
				public void run() {
                    try {
                        pingAdBreakTrackingReportUrls(trackingReport);
                        } catch (Exception e) {
						YoLog.e(Constant.getLogTag(), "Unable to ping ad break tracking report Url:" + e.getMessage());
						e.printStackTrace();
						throw new RuntimeException(e);
                    }	
				}
			}, 0, TimeUnit.MILLISECONDS);
			
			// Disable the report so that it can only be fired once
			 trackingReport.setActive(false);
		}
	}
	
	/** Set the analytics URL. */
	void setAnalyticsUrl(String url)
	{
		mAnalyticsUrl = mSessionProperties.getForceHttpsPolling() ? url.replaceFirst("^http://", "https://") : url;
	}

	/** Set current adbreak. */
	synchronized void setCurrentAdBreak(AdBreak adbreak)
	{
		mCurrentAdBreak = adbreak;
	}

	/** Set current advert. */
	synchronized void setCurrentAdvert(Advert advert)
	{
		mCurrentAdvert = advert;
	}

	void setInAdBreak(boolean inBreak)
	{
		mInAdBreak = inBreak;
	}

	void setLastPlayhead(long playhead)
	{
		mLastPlayhead = playhead;
	}

	/** Add an event source to receive player state updates. */
	public void setPlayerStateSource(EventSource source)
	{
		if (mPlayerEventSource != null && mPlayerEventListener != null)
		{
			mPlayerEventSource.removeListener(mPlayerEventListener);
		}

		mPlayerEventSource = source;
		mPlayerEventListener = new EventListener()
		{
			@Override
			public void handle(Event event)
			{
				onPlayerStateChange((PlayerState) event.getPayload());
			}
		};

		mPlayerEventSource.addListener(mPlayerEventListener);
	}

	void setPlayerUrl(String url)
	{
		mPlayerUrl = url;
	}

	void setPlayhead(long playhead)
	{
		mPlayhead = playhead;
	}

	void setResultCode(int result)
	{
		mResultCode = result;
	}

	void setState(State state)
	{
		mState = state;
	}

	public synchronized void shutdown() {
	    YoLog.d(256, Constant.getLogTag(), "Session shutdown");
		
		// The stop report is queued before the executor stops; shutdown() still runs already
		// queued tasks, so the closeLinear ping can be sent.
		onPlaybackStop();
		
		// Stop the executor gently here to ensure that playback stop
		// event fires report URLs
		if (mExecutor != null) {
			mExecutor.shutdown();
			mExecutor = null;
		}

		if (mPlayerEventSource != null && mPlayerEventListener != null) {
			mPlayerEventSource.removeListener(mPlayerEventListener);
		}
		mPlayerEventSource = null;
		mPlayerEventListener = null;

	}

}
