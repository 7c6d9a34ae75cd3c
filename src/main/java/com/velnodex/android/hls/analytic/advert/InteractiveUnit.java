package com.velnodex.android.hls.analytic.advert;

import com.velnodex.android.hls.analytic.Session;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * InteractiveUnit represents the InterActiveUnit in the VAST structure.
 */
public class InteractiveUnit {

    private TrackingReport mImpressions; /** The impression tracking events. */
    private Session mSession; /** the VelnoDex session. */

    /** The tracking map object for tracking events. */
    private Map /**<String, TrackingReport>*/ mTrackingMap;
    /** The time-based tracking map object for progress events. */
    private Map /**<String, TrackingReport>*/ mTimeBasedTrackingMap;

    private final String mSource; /** The source of the interactive unit. */
    private final String mAPIFramework; /** The name of the API. */
    private final String mMIMEType; /** The mime type of the api. */

    private long mOffset; /** The offset of the api. */
    private long mDuration; /** The duration of the api. */

    /**
     * This is set through setAdParemeters, which keeps that spelling.
     */
    private String mAdParameters;

    /**
     * Constructor for new {@link InteractiveUnit}.
     *
     * @param source          The source of the interactive unit.
     * @param mimeType        The mime type of the api.
     * @param aPIFramework    The name of the API.
     */
    public InteractiveUnit(String source,
                           String mimeType,
                           String aPIFramework) {

        mSource = source;
        mAPIFramework = aPIFramework;
        mMIMEType = mimeType;
    }

    /**
     * Method uses the supplied parameters to set up the tracking maps and parent-related
     * reference.
     * @param impressions The impression reference.
     * @param trackingMap The tracking map reference.
     * @param timeBasedTrackingMap The time-based tracking map reference.
     */
    public void addTrackingEvents(TrackingReport impressions,
                                  Map trackingMap, Map timeBasedTrackingMap) {

        // A fresh report is built from the given one, so turning this unit's impressions on or off
        // does not touch the shared report. A null impressions argument throws
        // NullPointerException.
        mImpressions = new TrackingReport(impressions.getEventType(),
                impressions.getAdvertIdentifier(), impressions.getTrackingUrls());
        // Impressions are initially active
        mImpressions.setActive(true);
        // Both maps are shallow-copied. The keys are new, but the TrackingReport values are still
        // shared with the source maps.
        mTrackingMap = trackingMap != null ? new HashMap(trackingMap) : Collections.emptyMap();
        // A null map becomes an immutable empty map, which cannot take later puts.
        mTimeBasedTrackingMap = (timeBasedTrackingMap != null) ?
                new HashMap(timeBasedTrackingMap) : Collections.emptyMap();
    }

    /**
     * Method set the duration for the Interactive Unit.
     *
     * @param duration  Duration of API in milliseconds.
     */
    void setDuration(long duration) {
        mDuration = duration;
    }

    /**
     * Method sets the offset for the Interactive Unit.
     *
     * @param offset  Offset of API in milliseconds.
     */
    public void setOffset(long offset) {
        mOffset = offset;
    }

    /**
     * Method sets the session state for the Interactive Unit.
     * @param session the session object.
     */
    public void setSession(Session session) {
        mSession = session;
    }

    /**
     * Method sets the ad parameters.
     * @param adParameters The ad parameters.
     */
    void setAdParemeters(String adParameters) {
        mAdParameters = adParameters;
    }
}
