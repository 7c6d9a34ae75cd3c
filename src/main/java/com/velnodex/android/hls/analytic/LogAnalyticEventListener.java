package com.velnodex.android.hls.analytic;

import com.velnodex.util.Constant;
import android.util.Log;

import com.velnodex.android.hls.analytic.advert.AdBreak;
import com.velnodex.android.hls.analytic.advert.Advert;
import com.velnodex.android.xml.VastPayload;
import com.velnodex.android.xml.VmapPayload;

import java.util.List;

/**
 * Log analytic event listener
 */
public abstract class LogAnalyticEventListener implements AnalyticEventListener
{
	/** Indicate whether advert details should be reported. */
	private boolean			mReportAdvertDetails	= false;

	/** Indicate whether raw vmap data should be reported. */
	private boolean			mReportRawVmap			= false;

	/** Indicate whether raw vast data should be reported. */
	private boolean			mReportRawVast			= false;

	@SuppressWarnings("unchecked")
	private void logAdvertData(List adverts)
	{
		// The raw list is cast unchecked, so a non-Advert element throws ClassCastException here
		// rather than being skipped.
		for (Advert advert : (List<Advert>) adverts)
		{
			Log.d(Constant.getLogTag(), advert.toString());
		}

	}

	/**
	 * Called when an advertBreak ends
	 */
	@Override
	public void onAdvertBreakEnd(AdBreak adbreak)
	{
		Log.i(Constant.getLogTag(), "- Called");
	}

	/**
	 * Called when an advertBreak starts
	 */
	@Override
	public void onAdvertBreakStart(AdBreak adbreak)
	{
		// A null break is still reported, as a pending break, so callers may pass null before the
		// break details are known.
		if (adbreak != null)
		{
			Log.d(Constant.getLogTag(), "- Called, duration: " + adbreak.getDuration());
		}
		else
		{
			Log.d(Constant.getLogTag(), "- Called, pending break");
		}
	}

	/**
	 * Called when an advert ends
	 */
	@Override
	public void onAdvertEnd(Advert advert)
	{
		// The advert must not be null; there is no check, unlike onAdvertBreakStart.
		Log.i(Constant.getLogTag(), "- Called, advert: " + advert.getId());
	}

	/**
	 * Called when an advert starts
	 */
	@Override
	public void onAdvertStart(Advert advert)
	{
		Log.i(Constant.getLogTag(), "- Called, advert: " + advert.getId());
	}

	/**
	 * Called when a Vmap is received.
	 */
	@Override
	public void onTimelineUpdateReceived(VmapPayload payload)
	{

		if (mReportRawVmap)
		{
			// Raw payloads often arrive on one line; breaking between adjacent tags gives one log
			// entry per element, which keeps each entry short. A payload with no "><" is logged as
			// a single line.
			String vmapLines[] = payload.getRaw().replaceAll("><", ">\n<").split("\n");
			for (String line : vmapLines)
			{
				Log.d(Constant.getLogTag(), " - " + line);
			}
		}

		if (mReportAdvertDetails)
		{
			// The cast is unchecked; every element of getAdBreaks() must be an AdBreak or the loop
			// throws ClassCastException.
			for (AdBreak adbreak : (List<AdBreak>) payload.getAdBreaks())
			{
				Log.i(Constant.getLogTag(), "Adbreak start: " + adbreak.getStartMillis() + " duration: "
						+ adbreak.getDuration());
				logAdvertData(adbreak.getAdverts());
			}
		}

	}

	/**
	 * Called when an tracking Url is being hit
	 */
	@Override
	public void onTrackingUrlCalled(Advert advert, String eventType, String trackingUrl)
	{
		Log.i(Constant.getLogTag(), "- Called, advert: " + advert.getId() + ", type: " + eventType + ", url: "
				+ trackingUrl);
	}

	/**
	 * Called when a Vast is received.
	 */
	@Override
	public void onVastReceived(VastPayload payload)
	{

		Log.i(Constant.getLogTag(), "- Called");

		if (mReportRawVast)
		{
			String vastLines[] = payload.getRaw().replaceAll("><", ">\n<").split("\n");
			for (String line : vastLines)
			{
				Log.i(Constant.getLogTag(), "- " + line);
			}

		}

		if (mReportAdvertDetails)
		{
			// The VAST payload must carry an ad break, otherwise this throws NullPointerException
			// when details are enabled.
			logAdvertData(payload.getAdbreak().getAdverts());
		}

	}

	/**
	 * Enable advert details to be written to the log.
	 * 
	 * @param enabled
	 *            Set to true to enabled advert details reporting.
	 */
	public LogAnalyticEventListener reportAdvertDetails(boolean enabled)
	{
		mReportAdvertDetails = enabled;
		// Returning this lets the report switches be chained on one listener.
		return this;
	}

	/**
	 * Enable raw vast data to be written to the log.
	 * 
	 * @param enabled
	 *            Set to true to enable raw vast data reporting.
	 */
	public LogAnalyticEventListener reportRawVast(boolean enabled)
	{
		mReportRawVast = enabled;
		return this;
	}

	/**
	 * Enable raw vmap data to be written to the log.
	 * 
	 * @param enabled
	 *            Set to true to enable raw vmap data reporting.
	 */
	public LogAnalyticEventListener reportRawVmap(boolean enabled)
	{
		mReportRawVmap = enabled;
		return this;
	}
}
