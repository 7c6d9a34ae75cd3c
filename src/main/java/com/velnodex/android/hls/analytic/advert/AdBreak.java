package com.velnodex.android.hls.analytic.advert;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The AdBreak class contains data that has been parsed from a VAST payload
 */
public class AdBreak
{
    private String mIdentifier;
    private final ArrayList mAdverts = new ArrayList();
    private final long mStartMillis;
    private int mDuration;
    private String mPosition = "unknown";
    private Map mTimeBasedTrackingMap;


    /**
     * Create the AdBreak without time based tracking data
     *
     * @param startMillis the start time of the break in milliseconds
     * @param durationMillis the duration of the break in milliseconds
     * @param breakId the identifier of the break
     */
    public AdBreak(long startMillis, int durationMillis, String breakId)
    {
        mIdentifier = breakId;
        mStartMillis = startMillis;
        mDuration = durationMillis;
        mTimeBasedTrackingMap = Collections.emptyMap();
    }

    /**
     * Create the AdBreak with time based tracking data and a position
     *
     * @param startMillis the start time of the break in milliseconds
     * @param durationMillis the duration of the break in milliseconds
     * @param timeBasedTrackingMap the tracking reports keyed by event, may be null
     * @param position the position of the break, ignored if empty
     * @param breakId the identifier of the break
     */
    public AdBreak(long startMillis, int durationMillis, Map timeBasedTrackingMap, String position, String breakId)
    {
        this(startMillis, durationMillis, breakId);
        if (!TextUtils.isEmpty(position))
        {
            mPosition = position;
        }
        // A null map is replaced with an empty one, so lookups and size checks never see null.
        mTimeBasedTrackingMap = (timeBasedTrackingMap != null) ? timeBasedTrackingMap : Collections.emptyMap();
    }


    /**
     * Get the single tracking report for a particular event
     *
     * @param eventKey a constant key
     * @return the tracking report
     * @see TrackingReport
     */
    public TrackingReport getTimeBasedTrackingReport(String eventKey)
    {
        // Returns null when the break has no report for the key; callers pass that result straight
        // on to scheduling.
        return (TrackingReport) mTimeBasedTrackingMap.get(eventKey);
    }

    /**
     * Uses the same half-open range as the break lookup, so a playhead exactly at an advert's end
     * belongs to the next advert. The Integer argument is unboxed, so null would throw.
     */
    public Advert getAdvert(Integer playhead)
    {
        for (Advert advert : (ArrayList<Advert>)mAdverts)
        {
            if ( advert.getStartMillis() <= playhead && playhead < advert.getStartMillis() + advert.getDuration() )
            {
                return advert;
            }
        }

        return null;
    }

    /**
     * Get the complete list of Advert objects associated with this break
     *
     * @return an unmodifiable list of the adverts
     */
    public List<Advert> getAdverts()
    {
        return Collections.unmodifiableList(mAdverts);
    }


    /**
     * Get the identifier associated with this break
     *
     * @return the break identifier
     */
    public String getBreakId()
    {
        return mIdentifier;
    }

    /**
     * Get the duration of the break in milliseconds
     *
     * @return the duration
     */
    public int getDuration()
    {
        return mDuration;
    }

    /**
     * Get the start time of the break in milliseconds
     *
     * @return the start time
     */
    public long getStartMillis()
    {
        return mStartMillis;
    }

    /**
     * Get all the time based tracking urls associated with the break
     *
     * @return the tracking reports keyed by event
     */
    public Map getTimeBasedTrackingMap()
    {
        return mTimeBasedTrackingMap;
    }

    public boolean hasAdverts()
    {
        return mAdverts.size() > 0;
    }

    public boolean hasTrackingEvents()
    {
        return mTimeBasedTrackingMap.size() > 0;
    }

    /**
     * Returns true if any adverts in this break are active
     *
     * @return whether any advert is active
     */
    public boolean isActive()
    {
        // A break with no adverts is never active, even if it has tracking reports.
        for (Advert advert : (ArrayList<Advert>)mAdverts)
        {
            if ( advert.isActive() )
            {
                return true;
            }
        }
        return false;
    }


    public boolean removeAdvert(Advert advert)
    {

        return mAdverts.remove(advert);
    }

    /**
     * Removes the first index adverts. An index larger than the advert count throws, and start
     * times are not recomputed afterwards.
     */
    public void removeAdvertsBefore(int index)
    {
        for ( int i=0;i<index;i++)
        {
            mAdverts.remove(0);
        }
    }

    /**
     * Attach the adverts and set each advert's start time, placing them one after another from the break start
     *
     * @param adverts the list of adverts associated with this break
     */
    public void setAdverts(List adverts)
    {
        // Adverts are appended, so calling this twice re-times the earlier ones together with the
        // new ones. Example: a break at 10000 with advert durations 15000 and 20000 gives starts
        // of 10000 and 25000.
        mAdverts.addAll(adverts);
        long startMillis = mStartMillis;
        for (Advert advert : (ArrayList<Advert>)mAdverts)
        {
            advert.setStartMillis(startMillis);
            startMillis += advert.getDuration();
        }
    }

    @Override
    public String toString()
    {
        return "\n-----\nAdbreak\n-----\n" +
                "- start:" + mStartMillis + " milliseconds, duration:" + mDuration + "\n" +
                "- Number of adverts:" + Integer.toString(mAdverts.size());
    }

}
