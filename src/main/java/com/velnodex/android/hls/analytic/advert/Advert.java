package com.velnodex.android.hls.analytic.advert;

import android.text.TextUtils;
import android.util.Log;

import com.velnodex.android.xml.XmlNode;
import com.velnodex.util.Constant;
import com.velnodex.util.ConversionUtils;
import com.velnodex.util.YoLog;
import com.velnodex.util.event.Event;
import com.velnodex.util.event.EventListener;
import com.velnodex.util.net.HttpConnection;
import com.velnodex.util.net.HttpRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 *
 * An Advertisement, corresponding to an XML Ad node
 *
 */
public class Advert
{
    /**
     * Zero delay, so the resource pre-fetch scheduled in postParse starts as soon as the executor
     * thread runs.
     */
    private final static int RESOURCE_FETCH_DELAY = 0;

	private final String mId;
	private final String mNonVelnodexId;
	private final String mVelnodexId;

    private final String mDescription;
	private final String mAdTitle;
	private final String mAdvertiser;
    private final String mSurveyUrl;
    private final String mErrorUrl;

	private final int mDuration;
    private final int mSequence;

    private final Pricing mPricing;
    private final AdSystem mAdSystem;

	private final boolean mFiller;
    private final String mUserAgent;

	private long mStartMillis;
    /**
     * -1 means "not paused"; ResumedAt only shifts the start time while this holds a real pause
     * point.
     */
    private long mPausedMillis = -1;

	private AdvertWrapper mWrapper;
    private XmlNode mExtensionBlock;

	private final LinearCreative mLinearCreative;
	private final NonLinearAds mNonLinearAds;
	private final CompanionAds mCompanionAds;

	private final int mTargetDuration;
	/**
	 * Keyed by millisecond offset into the advert. TreeMap keeps entries in ascending time order,
	 * and each offset holds only one event name.
	 */
	private final Map<Integer, String> mSchedule = new TreeMap<Integer, String>();

    private TrackingReport mImpressions;
    private boolean mActive;

	/**
	 * Copy constructor
	 * 
	 * @param advert
	 */
    public Advert(Advert advert)
    {
        // Copies the references, so the copy shares the creative, tracking and wrapper objects
        // with the source. The schedule is not copied and stays empty until postParse is called on
        // the copy.
        this(advert.getId(), advert.getVelnodexId(), advert.getIdentifier(), advert.getDuration(),
                advert.getLinearCreative(), advert.mNonLinearAds, advert.mCompanionAds, advert.getImpressions(),
                advert.getSequence(), advert.getPricing(), advert.getDescription(), advert.getAdTitle(),
                advert.getAdvertiser(), advert.getSurveyUrl(), advert.getErrorUrl(), advert.getAdSystem(),
                advert.isFiller(), advert.getUserAgent(), advert.getAdvertLineage(), advert.mExtensionBlock,
                advert.mTargetDuration);
    }

	/**
	 * Create a new advert
	 * 
	 * @param id
	 * @param velnodexId
	 * @param identifier
	 * @param duration
	 * @param linearCreative
	 * @param nonLinearAds
	 * @param companionAds
	 * @param impressions
	 * @param sequence
	 * @param pricing
	 * @param description
	 * @param adTitle
	 * @param advertiser
	 * @param surveySurl
	 * @param errorUrl
	 * @param adSystem
	 * @param filler
	 * @param userAgent
	 * @param advertLineage
	 * @param xmlNode
	 * @param targetDuration
	 */
	private Advert(String id, String velnodexId, String identifier, int duration, LinearCreative linearCreative,
			NonLinearAds nonLinearAds, CompanionAds companionAds, TrackingReport impressions, int sequence,
            Pricing pricing, String description, String adTitle, String advertiser, String surveySurl,
            String errorUrl, AdSystem adSystem, boolean filler, String userAgent, AdvertWrapper advertLineage,
            XmlNode xmlNode, int targetDuration)
	{
		mLinearCreative = linearCreative;
		// Substitutes empty containers so later calls on non-linear and companion ads never need a
		// null check.
		mNonLinearAds = (nonLinearAds != null) ? nonLinearAds : new NonLinearAds();
		mCompanionAds = (companionAds != null) ? companionAds : new CompanionAds();
		mDuration = duration;

		// The linear creative must be non-null. It is dereferenced here and in several methods
		// with no check.
		mLinearCreative.setDuration(duration);

		// No NULL Strings reaching here
		mId = (TextUtils.isEmpty(id)) ? "" : id;

        mImpressions = impressions;

        mNonVelnodexId = (TextUtils.isEmpty(identifier)) ? "" : identifier;
		// Unlike the other strings, this one is stored as given, because create always supplies
		// the part after the separator.
		mVelnodexId = velnodexId;
        mSequence = sequence;
        mPricing=pricing;
        mDescription = (TextUtils.isEmpty(description)) ? "" : description;
        mAdTitle = (TextUtils.isEmpty(adTitle)) ? "" : adTitle;
        mAdvertiser = (TextUtils.isEmpty(advertiser)) ? "" : advertiser;
        mSurveyUrl = (TextUtils.isEmpty(surveySurl)) ? "" : surveySurl;
        mErrorUrl = (TextUtils.isEmpty(errorUrl)) ? "" : errorUrl;
		mAdSystem = adSystem;
        mFiller = filler;
        mUserAgent = userAgent;
        mWrapper = advertLineage;
        mExtensionBlock = xmlNode;

        mTargetDuration = targetDuration;

        // New adverts start active. setActive is the only other writer.
        mActive = true;
	}

	/**
	 * Adds tracking event to schedule
	 * 
	 * @param key
	 * @param value
	 */
	private void addTrackingScheduleEntry(String key, double value)
	{
		// Converts a ratio of the duration to a millisecond offset. Example: 0.25 of a 30000 ms
		// advert gives 7500.
		int offset = (int) (value * mDuration);

		while (mSchedule.containsKey(offset)) offset++;
		
		mSchedule.put(offset, key);
	}

    /**
     * Static factory method
     * <p>
     * Does not allow NULL Strings to be passed in
     * Does allow NULL objects to be passed in
     *
     * @param id
     * @param duration
     * @param sequence
     * @param pricing
     * @param description
     * @param adTitle
     * @param advertiser
     * @param surveyUrl
     * @param errorUrl
     * @param adSystem
     * @param linearCreative
     * @param nonLinearAds
     * @param companionAds
     * @param impressions
     * @param isFiller
     * @param userAgent
     * @param wrapper
     * @param xmlNode
     * @param targetDuration
     *
     */
    public static Advert create(String id, String duration, int sequence, Pricing pricing, String description,
            String adTitle, String advertiser, String surveyUrl, String errorUrl, AdSystem adSystem, LinearCreative linearCreative,
            NonLinearAds nonLinearAds, CompanionAds companionAds, TrackingReport impressions, boolean isFiller,
            String userAgent, AdvertWrapper wrapper, XmlNode xmlNode, int targetDuration)
    {
        Advert advert = null;

        // The id must hold exactly one "_YO_" separator. Example: "abc_YO_123" gives identifier
        // "abc" and Velnodex id "123".
        String[] carray = id.split("_YO_");

        // Any other shape, including no separator or more than one, yields null. Callers must
        // handle a null advert.
        if (2 == carray.length)
			advert = new Advert(id, carray[1], carray[0], ConversionUtils.timeStringtoMillis(duration),
				linearCreative, nonLinearAds, companionAds, impressions, sequence, pricing, description, adTitle,
				advertiser, surveyUrl, errorUrl, adSystem, isFiller, userAgent, wrapper, xmlNode, targetDuration);
        else
		{
            YoLog.w(Constant.getLogTag(), "Unable to parse id: " + id + ", no analytics for this advert.");
		}

        return advert;
    }

    /**
     * Dispatch HTTP GET request to Error Url
     * <p>
     * Note that params to this method CANNOT be NULL.
     *
     * @param errorUrl
     * @param errorCode
     * @param userAgent
     */
    private static void fireErrorUrl(String errorUrl, String errorCode, String userAgent)
    {
        // An empty error url means there is nowhere to report, so no request is sent.
        if (!errorUrl.isEmpty())
        {
            YoLog.d(16, Constant.getLogTag(),
                    "Url: " + errorUrl.replace("[ERRORCODE]", errorCode));

            // "[ERRORCODE]" in the url is replaced with the given code before the request is sent.
            // The response is not awaited.
            HttpRequest request = new HttpRequest(errorUrl.replace("[ERRORCODE]", errorCode), userAgent, 3);
            HttpConnection.getForget(request);
        }
    }

    /**
     * Retrieve User Agent
     */
    private String getUserAgent()
    {
        return mUserAgent;
    }

	/**
	 * Called when playback pauses 
	 * 
	 * @param pausePoint
	 */
	public synchronized void PausedAt(long pausePoint)
    {
        // A later pause overwrites an earlier one that was never resumed.
        mPausedMillis = pausePoint;
	}

	/**
	 * Called when playback resumes
	 * 
	 * @param resumePoint
	 */
	public synchronized void ResumedAt(long resumePoint)
    {
        // A resume without a matching pause is ignored.
        if (mPausedMillis != -1L)
        {
            // Update the start time now (adjust for drift in Ad start time)
            mStartMillis += Math.max(resumePoint - mPausedMillis, 0);
            mPausedMillis = -1L;
        }
	}


    /**
     * Sets all time based tracking urls for this advert (linear and non-linear) to inactive.
     */
    public void disableAllTimeBasedTracking()
    {
        // For every entry in the schedule, set all its tracking urls to inactive
        Iterator it = mSchedule.entrySet().iterator();
        while (it.hasNext())
        {
            String progress = ((Map.Entry<Integer, String>)it.next()).getValue();

            for (TrackingReport tracking : getTrackingReports(progress))
                tracking.setActive(false);
        }
    }

    /**
	 * Returns ad system
	 * 
	 * @return
	 */
	public AdSystem getAdSystem()
    {
        return mAdSystem;
    }

    /**
     * Return ad title
     *
     * @return
     */
    public String getAdTitle()
    {
        return mAdTitle;
    }

	/**
     * Return the wrapper information for this ad
     * <p>
     * WARNING : May return NULL.
     *
	 * @return
	 */
	public AdvertWrapper getAdvertLineage()
	{
		return mWrapper;
	}
	
	/**
	 * Return advertiser
	 * 
	 * @return
	 */
	public String getAdvertiser()
    {
        return mAdvertiser;
    }

	/**
	 * Return description
	 * 
	 * @return
	 */
	public String getDescription()
    {
        return mDescription;
    }

	/**
	 * Return duration
	 * 
	 * @return
	 */
	public int getDuration()
	{
		return mDuration;
	}

	/**
	 * Returns a flag specifying whether to ignore this advert
	 * 
	 * @return
	 */
	public boolean isFiller()
	{
		return mFiller;
	}

    /**
     * Return Error Url
     *
     */
    public String getErrorUrl()
    {
        return mErrorUrl;
    }


    /**
     * Return xml string of the extension block, or an empty string if there is none
     *
     * @return
     */
    public String getExtensionBlock()
    {
        String xmlString = "";

        if (mExtensionBlock != null)
            xmlString = mExtensionBlock.toString();

        return xmlString;
    }

    /**
     * Returns extension nodes.
     *
     * @return
     */
    public List<XmlNode> getExtensions()
    {
        List<XmlNode> children = Collections.emptyList();

        if (mExtensionBlock != null)
            children = mExtensionBlock.getChildren();

        return children;
    }

	/**
	 * Return ID
	 * 
	 * @return
	 */
	public String getId()
	{
		return mId;
	}

	/**
	 * Return identifier
	 * 
	 * @return
	 */
	public String getIdentifier()
	{
		return mNonVelnodexId;
	}

	/**
	 * Return impressions
	 * 
	 * @return
	 */
	public TrackingReport getImpressions()
    {
        return mImpressions;
    }

	/**
	 * Returns linear creative
	 * 
	 * @return
	 */
	public LinearCreative getLinearCreative()
    {
        return mLinearCreative;
    }

	/**
	 * Returns a tracking report for a specified triggering event. Will return
	 * null if there is no match for the event
	 * 
	 * @param eventName
	 * @return
	 */
	public TrackingReport getLinearTrackingReport(String eventName)
	{
		return mLinearCreative.getTrackingReport(eventName);
	}
	
	/**
	 * Returns non linear creatives
	 * 
	 * @return
	 */
	public List<NonLinearCreative> getNonLinearCreatives()
	{
		return mNonLinearAds.getNonLinearCreatives();
	}
	
	/**
     * Return the pricing
     * <p>
     * WARNING: may return NULL.
     *
     * @return 
     */
    public Pricing getPricing()
    {
        return mPricing;
    }

    /**
     * Return the unique sequence of the adspot, initialised in constructor
     *
     * @return 
     */
    public int getSequence()
    {
        return mSequence;
    }

	/**
	 * Returns start time in millis
	 * 
	 * @return
	 */
	public long getStartMillis()
	{
		return mStartMillis;
	}

	/**
     * Return the Survey Url
     *
     * @return 
     */
    public String getSurveyUrl()
    {
        return mSurveyUrl;
    }
   
	/**
	 * Returns a tracking event from the linear and non-linear creatives
	 * 
	 * @param eventName
	 * @return
	 */
	public List<TrackingReport> getTrackingReports(String eventName)
	{
		 List<TrackingReport> reports = new ArrayList<TrackingReport>();

		 boolean findTime = TrackingReport.isTimeBased(eventName);
		 // Time-based event names are looked up in the time-based maps, and all others in the
		 // ordinary tracking maps.
		 TrackingReport linear = findTime ? mLinearCreative.getTimeBasedTrackingReport(eventName) : mLinearCreative.getTrackingReport(eventName);
		 
		 if (null != linear) reports.add(linear);
		 
		 TrackingReport nonLinear = findTime ? mNonLinearAds.getTimeBasedTrackingReport(eventName) : mNonLinearAds.getTrackingReport(eventName);
		 
		 if (null != nonLinear) reports.add(nonLinear);
		 
		 // Lists only the reports that were found, so it may be empty. The list is read-only.
		 return Collections.unmodifiableList(reports);
	}

	/**
     * WARNING : May return an empty map if no tracking schedule is present.
     *
	 * @return
	 */
	public Map<Integer, String> getTrackingSchedule()
	{
		// A read-only view that is empty until postParse has run.
		return Collections.unmodifiableMap(mSchedule);
	}

	/**
	 * Return Velnodex ID
	 * 
	 * @return
	 */
	public String getVelnodexId()
	{
		return mVelnodexId;
	}

	/**
	 * Returns a flag indicating if the ad has an interactive unit
	 * 
	 * @return
	 */
	public boolean hasLinearInteractiveUnit()
	{
		return (mLinearCreative.getInteractiveUnit() != null);
	}

	/**
	 * Returns active state
	 * 
	 * @return
	 */
	public boolean isActive()
	{
		return mActive;
	}
	
	/**
     * Carries out initialisation actions once all XML parsing is complete.
	 */
	public void postParse()
	{
		// Call once only: calling again shifts the duplicate offsets forward and adds a second set
		// of entries.
		addTrackingScheduleEntry("creativeView", 0);
        addTrackingScheduleEntry("start", 0);
		addTrackingScheduleEntry("firstQuartile", 0.25);
		addTrackingScheduleEntry("midpoint", 0.50);
		addTrackingScheduleEntry("thirdQuartile", 0.75);
		addTrackingScheduleEntry("complete", 1);

        // Calculate the tracking schedule.
		for (Map.Entry<String, TrackingReport> entry : mLinearCreative.getTimeBasedTrackingMap().entrySet())
		{
			String key = entry.getKey();

			// Progress keys are split on "-" and the second part is read as a ratio. Keys that do
			// not split into exactly two parts are skipped.
			if (key.contains("progress"))
			{
				String[] arr = key.split("-");

                if (2 == arr.length)
				{
					Double value = ConversionUtils.toDouble(arr[1]);

                    // If the ratio value cannot be parsed, schedule the entry at the start rather than failing
					// the entire advert.
					addTrackingScheduleEntry(key, value != null ? value : 0);
				}
			}
		}

        // Build the interactive unit
		if (hasLinearInteractiveUnit())
		{
			InteractiveUnit iu = mLinearCreative.getInteractiveUnit();

			// Parameters, duration and all tracking are passed to the interactive unit, which then
			// reports on the advert's behalf.
			iu.setAdParemeters(mLinearCreative.getAdParameters());
			iu.setDuration(mDuration);
			iu.addTrackingEvents(mImpressions, mLinearCreative.getTrackingMap(), mLinearCreative.getTimeBasedTrackingMap());

			// Tracking now belongs to the interactive unit
			mLinearCreative.emptyTrackingMaps();
			
			mImpressions = null;
		}

        // Schedule the pre-fetching of asset resources on a background thread
        ScheduledExecutorService es = Executors.newSingleThreadScheduledExecutor();
        es.schedule(new Runnable()
        {
            @Override
            public void run()
            {
                // Pre-fetch all the NonLinear's
                for (final NonLinearCreative ad : mNonLinearAds.getNonLinearCreatives())
                {
                    Resource resource = ad.getResource(Resource.ResourceType.STATIC);

                    if (resource != null)
                    {
                        resource.fetchResource(new EventListener()
                        {
                            @Override
                            public void handle(Event event)
                            {
                                Log.d(com.velnodex.util.Constant.getLogTag(), "prefetching nonlinear resource");

                                // Report a failed background fetch to the error url
                                if (((Resource)event.getPayload()).getByteData() == null)
                                    fireErrorUrl(mErrorUrl, "502", mUserAgent);
                            }
                        });
                    }
                }

                // Pre-fetch all the companions
                for (final CompanionCreative ad : mCompanionAds.getCompanionCreatives())
                {
                    Resource resource = ad.getResource(Resource.ResourceType.STATIC);

                    if (resource != null)
                    {
                        resource.fetchResource(new EventListener()
                        {
                            @Override
                            public void handle(Event event)
                            {
                                Log.d(com.velnodex.util.Constant.getLogTag(), "prefetching companion resource");

                                // Report a failed background fetch to the error url
                                if (((Resource)event.getPayload()).getByteData() == null)
                                    fireErrorUrl(mErrorUrl, "603", mUserAgent);
                            }
                        });
                    }
                }
            }
        }, RESOURCE_FETCH_DELAY, TimeUnit.MILLISECONDS);
        es.shutdown();
	}
	

	/**
	 * Updates active state of ad
	 * 
	 * @param active
	 */
	public void setActive(boolean active)
    {
        mActive = active;
    }

	/**
	 * Update start time of ad
	 * @param millis
	 */
	public void setStartMillis(long millis)
	{
		mStartMillis = millis;
	}

	/**
	 * Returns a string representation
	 * 
	 */
	public String toString()
	{
		// Filler adverts print only their duration.
		if (isFiller())
		{
			StringBuilder filler = new StringBuilder();
	        filler.append("\n-----\n").append("Advert").append("\n-----\n");
	        filler.append(" - Filler");
			filler.append(" duration:").append(getDuration());
			filler.append("\n");
			
			return filler.toString();
		}
		
        // Tracking Urls
		StringBuilder impressions = new StringBuilder();
		impressions.append("\n*Impression(s):");
		
		if (null != mImpressions)
		{
			for (String impressionUrl : mImpressions.getTrackingUrls())
			{
				impressions.append("\n - ").append(impressionUrl);
			}
		}
		else
		{
			impressions.append("NONE");
		}

        StringBuilder pricing = new StringBuilder(" ");

        if (mPricing != null)
        {
            pricing.append("Pricing:").append(mPricing.getValue());
            pricing.append("(").append(mPricing.getCurrency()).append(",").append(mPricing.getPricingModel());
            pricing.append(")");
        }

        StringBuilder system = new StringBuilder(" ");

        if (mAdSystem != null)
        {
            system.append("AdSystem:").append(mAdSystem.getAdSystemType());
            system.append("(").append(mAdSystem.getVersion()).append(")");
        }

        // Build output
		StringBuilder advert = new StringBuilder();
		advert.append("\n-----\n").append("Advert").append("\n");
		advert.append("-----\n");

		advert.append(" ID:").append(mId);
		advert.append("(").append(mNonVelnodexId).append(")");
		advert.append(" duration:").append(getDuration());
        advert.append(" sequence:").append(mSequence);
		// Empty fields print as a single space.
		advert.append((TextUtils.isEmpty(mAdTitle) ? " " : " AdTitle:" + mAdTitle));
		advert.append((TextUtils.isEmpty(mDescription) ? " " : " Description:" + mDescription));
        advert.append(system.toString());
		advert.append((TextUtils.isEmpty(mAdvertiser) ? " " : " Advertiser:" + mAdvertiser));
		advert.append((TextUtils.isEmpty(mSurveyUrl) ? " " : " Survey:" + mSurveyUrl));

        // Add extension nodes
        if (mExtensionBlock != null)
        {
            advert.append("\n *Extensions:");
            advert.append(getExtensionBlock());
        }

		// Add wrapper info
		if (mWrapper != null)
        {
            advert.append("\n *Wrappers -\n");
            advert.append(mWrapper.toString());
        }

        // Add pricing and impressions
        advert.append(pricing);
		advert.append(impressions.toString());
		advert.append(mLinearCreative.toString());
		advert.append(mNonLinearAds.toString());

        return advert.toString();
	}
}
