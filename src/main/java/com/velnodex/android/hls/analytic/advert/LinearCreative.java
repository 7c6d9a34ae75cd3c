package com.velnodex.android.hls.analytic.advert;

import android.text.TextUtils;

import com.velnodex.android.xml.XmlNode;
import com.velnodex.util.Constant;
import com.velnodex.util.ConversionUtils;
import com.velnodex.util.YoLog;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The linear creative class.
 */
public class LinearCreative extends Creative {

    private final List mIcons;
    private Map /**<String, TrackingReport>*/ mTrackingMap;
    private Map /**<String, TrackingReport>*/ mTimeBasedTrackingMap;
    private long mDuration;
    private String mSkipOffset;
    private final String mAssetUri;
    private final InteractiveUnit mInteractiveUnit;

    public LinearCreative(String id,
                          String adIdentifier,
                          int sequence,
                          String skipOffset,
                          String apiFramework,
                          Map timeBasedTrackingMap,
                          Map trackingMap,
                          VideoClicks videoClicks,
                          List icons,
                          String assetUri,
                          InteractiveUnit interactiveUnit,
                          XmlNode xmlNode) {

        super(id, adIdentifier, sequence, apiFramework, videoClicks, xmlNode);

        // Null maps become immutable empty maps. A map that is passed in is kept by reference, not
        // copied.
        mTrackingMap = trackingMap != null ? trackingMap : Collections.emptyMap();
        mTimeBasedTrackingMap = timeBasedTrackingMap != null ? timeBasedTrackingMap : Collections.emptyMap();
        mIcons = icons;
        mAssetUri = assetUri;
        mInteractiveUnit = interactiveUnit;
        mSkipOffset = skipOffset;
    }

    /**
     * Package level method to clear the tracking event maps when this creative has been removed
     * from the ad.
     */
    void emptyTrackingMaps() {

        // clear() throws UnsupportedOperationException when the constructor fell back to an empty
        // map. Only maps that were passed in can be cleared.
        getTrackingMap().clear();
        getTimeBasedTrackingMap().clear();
    }

    /**
     * Method returns the container location of the Linear Creative.
     *
     * @return  String containing the asset URI.
     */
    public String getAssetUri() {
        return mAssetUri;
    }

    /**
     * The InteractiveUnit for this Creative.
     * @return the interactiveUnit This Creative.
     */
    public InteractiveUnit getInteractiveUnit() {
        return mInteractiveUnit;
    }

    /**
     * Get the skipOffset time in milliseconds.
     * @return the skipOffset or -1 if not available.
     */
    public long getSkipOffset() {

        if (TextUtils.isEmpty(mSkipOffset)) {
            return -1;
        }
        else if (mSkipOffset.contains("%")) {
            // The last character is taken to be "%". Anything before it must parse as a number, as
            // in "25%".
            Double percent = ConversionUtils.toDouble(
                    mSkipOffset.substring(0, mSkipOffset.length() - 1));
            if (percent != null) {
                // A percentage is applied to mDuration, so setDuration must be called first or the
                // result is 0. For example, 25% of a 30000 ms duration gives 7500 ms.
                return Math.round((percent * mDuration) / 100);
            }
            YoLog.w(Constant.getLogTag(), "Invalid skipoffset string: " + mSkipOffset);
            return -1;
        } else {
            // Non-percentage offsets, such as time strings, are converted straight to
            // milliseconds.
            return ConversionUtils.timeStringtoMillis(mSkipOffset);
        }
    }

    /**
     * Method returns the time-based tracking events map.
     *
     * @return Map<String,TrackingReport>   The time-based tracking event map.
     */
    Map<String, TrackingReport> getTimeBasedTrackingMap() {
        return mTimeBasedTrackingMap;
    }

    /**
     * Method retrieves a time-based tracking report.
     *
     * @return TrackingReport  Tracking report with type equal to trackingEvent string.
     */
    TrackingReport getTimeBasedTrackingReport(final String trackingEvent) {
        // Returns null when no report exists for that event.
        return (TrackingReport) mTimeBasedTrackingMap.get(trackingEvent);
    }

    /**
     * Method returns the tracking events map.
     *
     * @return Map<String,TrackingReport>   The tracking event map.
     */
    Map getTrackingMap() {
        return mTrackingMap;
    }

    /**
     * Method retrieves a tracking report.
     *
     * @return TrackingReport  Tracking report with type equal to trackingEvent string.
     */
    TrackingReport getTrackingReport(final String trackingEvent) {
        return (TrackingReport) mTrackingMap.get(trackingEvent);
    }

    /**
     * Method sets the duration for the InLine.
     *
     * @param duration  Duration of asset in milliseconds.
     */
    void setDuration(long duration) {
        mDuration = duration;
    }

    @Override
    public String toString() {

        StringBuilder trackingBuilder = new StringBuilder();

        if (mTimeBasedTrackingMap.size() > 0) {

            trackingBuilder.append("\n  **Time-based tracking events - ");

            for (Object event : mTimeBasedTrackingMap.entrySet()) {

                TrackingReport report = (TrackingReport)
                        ((Map.Entry)  event).getValue();
                for (Object reportUrl : report.getTrackingUrls()) {
                    trackingBuilder.append(
                                "\n    (" + (String) ((Map.Entry)  event).getKey() + ") Url:" +
                                (String) reportUrl
                    );
                }
            }
        }

        if (mTrackingMap.size() > 0) {

            trackingBuilder.append("\n  **Tracking events - ");

            for (Object event : mTrackingMap.entrySet()) {

                TrackingReport report = (TrackingReport)
                        ((Map.Entry)  event).getValue();
                for (Object reportUrl : report.getTrackingUrls()) {
                    trackingBuilder.append(
                                "\n    (" + (String) ((Map.Entry)  event).getKey() + ") Url:" +
                                (String) reportUrl
                    );
                }
            }
        }

        StringBuilder iconStringBuilder = new StringBuilder();
        // mIcons is not null-guarded in the constructor, so a null list throws
        // NullPointerException here.
        if (mIcons.size() > 0) {
            iconStringBuilder.append("\n  **Industry Icon(s) - ");
            for (Object icon : mIcons) {

                IndustryIcon industryIcon = (IndustryIcon) icon;
                iconStringBuilder.append(industryIcon.toString());
            }
        }

        StringBuilder sb = new StringBuilder("\n*Linear Creative:\n - assetUri:" + mAssetUri +
                (TextUtils.isEmpty(mSkipOffset) ? "" : " SkipOffset:" + mSkipOffset)
        );
        // The tracking and icon text comes before the base Creative output.
        sb.append(trackingBuilder).append(iconStringBuilder).append(super.toString());

        return sb.toString();
    }
}
