package com.velnodex.android.hls.analytic.advert;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * NonLinearAds represents the NonLinearAds in the VAST structure.
 */
public class NonLinearAds {

    private final List mNonLinearCreatives; /** The non-linear creative objects belonging to an instance of {@link InLine}. */
    private Map /**<String, TrackingReport>*/ mTrackingMap; /** The tracking map for tracking events. */
    private Map /**<String, TrackingReport>*/ mTimeBasedTrackingMap; /** The tracking map for progress events. */

    /**
     * Package constructor for new NonLinearAd.
     */
    NonLinearAds() {
        // This constructor gives an inert instance. All lookups return null because there is no
        // active creative.
        mNonLinearCreatives = Collections.emptyList();
        mTrackingMap = Collections.emptyMap();
        mTimeBasedTrackingMap = Collections.emptyMap();
    }

    /**
     * Constructor for new NonLinearAds.
     *
     * @param trackingMap The tracking map for tracking events.
     * @param timeBasedTrackingMap The tracking map for progress events.
     * @param creatives The non-linear creatives belonging to the parent.
     */
    public NonLinearAds(Map trackingMap, Map timeBasedTrackingMap, List creatives) {

        // Null maps become immutable empty maps. The creative list is wrapped read-only but not
        // copied.
        mTrackingMap = trackingMap != null ? trackingMap : Collections.emptyMap();
        mTimeBasedTrackingMap = timeBasedTrackingMap != null ? timeBasedTrackingMap : Collections.emptyMap();
        mNonLinearCreatives = creatives != null ? Collections.unmodifiableList(creatives) : Collections.emptyList();
    }

    /**
     * Method returns whether there are any active non-linear creatives.
     *
     * @return True, if there is an active non-linear creative.
     */
    private boolean hasActiveNonLinear() {

        // The result is recomputed on every lookup, so it reflects each creative's current active
        // flag.
        for (Object creative : mNonLinearCreatives) {

            NonLinearCreative nonLinearCreative = (NonLinearCreative) creative;
            if (nonLinearCreative.isActive()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Method gets the list of non-linear creatives.
     *
     * @return  List containing {@link NonLinearCreative} objects.
     */
    List<NonLinearCreative> getNonLinearCreatives() {
        return Collections.unmodifiableList(mNonLinearCreatives);
    }

    /**
     * Method retrieves time-based tracking report for the non-linear creatives,
     * only if there is an active non-linear creative.
     *
     * @return The tracking report (can be null).
     */
    TrackingReport getTimeBasedTrackingReport(String trackingEvent) {
        // Time-based reports are only given out while at least one non-linear creative is active.
        // Otherwise the caller gets null even if the map holds the event.
        return hasActiveNonLinear() ?
                ((TrackingReport) mTimeBasedTrackingMap.get(trackingEvent)) : null;
    }

    /**
     * Method retrieves tracking report for the non-linear creatives,
     * only if there is an active non-linear creative.
     * @return tracking report from map.
     */
    TrackingReport getTrackingReport(String trackingEvent) {
        // Uses the same active-creative rule as the time-based lookup.
        return hasActiveNonLinear() ?
                ((TrackingReport) mTrackingMap.get(trackingEvent)) : null;
    }

    @Override
    public String toString() {

        // With no creatives the output is empty, even if the tracking maps hold entries.
        if (mNonLinearCreatives.size() > 0) {

            StringBuilder sb = new StringBuilder("\n*NonLinear Creatives:");
            for (Object creative : mNonLinearCreatives) {

                NonLinearCreative nonlinear = (NonLinearCreative) creative;
                sb.append(nonlinear.toString());
            }

            if (mTimeBasedTrackingMap.size() > 0) {

                sb.append("\n  **Time-based tracking events - ");

                for (Object event : mTimeBasedTrackingMap.entrySet()) {

                    TrackingReport report = (TrackingReport)
                            ((Map.Entry)  event).getValue();
                    for (Object reportUrl : report.getTrackingUrls()) {
                        sb.append(
                                    "\n    (" + (String) ((Map.Entry)  event).getKey() + ") Url:" + (String) reportUrl
                                );
                    }
                }
            }

            if (mTrackingMap.size() > 0) {

                sb.append("\n  **Tracking events - ");

                for (Object event : mTrackingMap.entrySet()) {

                    TrackingReport report = (TrackingReport)
                            ((Map.Entry)  event).getValue();
                    for (Object reportUrl : report.getTrackingUrls()) {
                        sb.append("\n    (" + (String) ((Map.Entry) event).getKey() + ") Url:" + (String) reportUrl
                        );
                    }
                }
            }

            return sb.toString();
        }

        return "";
    }
}
