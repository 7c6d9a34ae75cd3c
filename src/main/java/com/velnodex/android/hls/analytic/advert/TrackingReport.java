package com.velnodex.android.hls.analytic.advert;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The tracking report class.
 */
public class TrackingReport {

    private final String mTrackingEvent; /** The tracking event. */
    private final String mAdvertIdentifier; /** The advert identifier. */
    private final List mTrackingUrls = new ArrayList(); /** The tracking URLs. */
    private boolean mActive; /** Whether this tracking report is active. */

    /**
     * Constructor for a new tracking report.
     *
     * @param trackingEvent The tracking event.
     * @param identifier The ad identifier.
     */
    public TrackingReport(String trackingEvent, String identifier) {

        mTrackingEvent = trackingEvent;
        mAdvertIdentifier = identifier;
    }

    /**
     * Constructor for a new tracking report.
     *
     * @param trackingEvent The tracking event.
     * @param identifier The ad identifier.
     * @param trackingUrls The tracking URLs.
     */
    public TrackingReport(String trackingEvent, String identifier, List trackingUrls) {

        mTrackingEvent = trackingEvent;
        mAdvertIdentifier = identifier;

        // The URLs are copied into this report's own list. A null list throws
        // NullPointerException, and this constructor leaves mActive false.
        mTrackingUrls.addAll(trackingUrls);
    }

    /**
     * Method to check whether a tracking event is time-based.
     * @param trackingEvent The event type to be checked.
     * @return True, if time-based event.
     */
    public static boolean isTimeBased(String trackingEvent) {

        // "progress" is matched with contains, so any event name holding that text counts as
        // time-based. A null argument throws NullPointerException.
        return trackingEvent.equals("impression") || trackingEvent.equals("creativeView") ||
                trackingEvent.equals("start") ||
                trackingEvent.equals("firstQuartile") ||
                trackingEvent.equals("midpoint") ||
                trackingEvent.equals("thirdQuartile") ||
                trackingEvent.equals("complete") ||
                trackingEvent.contains("progress");
    }

    /**
     * Method to check whether event is a valid companion click-tracking event.
     * @param trackingEvent The event to be checked.
     * @return True if the event is valid.
     */
    public static boolean isValidCompanionEvent(String trackingEvent) {
        return trackingEvent.equals("creativeView");
    }

    /**
     * Method to check whether event is a valid non linear event.
     * @param trackingEvent The event to be checked.
     * @return True if the event is valid.
     */
    public static boolean isValidNonLinearEvent(String trackingEvent) {

        // creativeView is checked first because isTimeBased also matches it, so it must not be
        // rejected as time-based.
        if (trackingEvent.equals("creativeView")) {
            return true;
        } else if (isTimeBased(trackingEvent)) {
            return false;
        }
        // Besides the time-based events, these linear-only events are rejected. Any other name is
        // accepted.
        return !(trackingEvent.equals("mute") || trackingEvent.equals("unmute") ||
                trackingEvent.equals("pause") || trackingEvent.equals("resume") ||
                trackingEvent.equals("rewind") ||
                trackingEvent.equals("skip"));
    }

    /**
     * Method adds a tracking URL to the report.
     * @param url The URL to fire.
     */
    public void addTrackingUrl(String url) {
        // Adding a URL always turns the report active, even after setActive(false).
        mTrackingUrls.add(url);
        // This is set as soon as valid tracking info is available
        mActive = true;
    }

    /**
     * Get the advert identifier associated with the tracking report.
     * @return advertIdentifier associated with this tracking report.
     */
    public String getAdvertIdentifier() {
        return mAdvertIdentifier;
    }

    /**
     * Get the event type associated with the tracking report.
     * @return event Type of event.
     */
    public String getEventType() {
        return mTrackingEvent;
    }

    /**
     * Method returns the report URLs.
     *
     * @return A List of strings containing the URLs.
     */
    public List<String> getTrackingUrls() {
        // The caller gets a read-only view, but it still reflects later additions.
        return Collections.unmodifiableList(mTrackingUrls);
    }

    /**
     * Method to check if the report is active.
     * @return True, if active.
     */
    public boolean isActive() {
        return mActive;
    }

    /**
     * Method to set the active status.
     * @param active Set the active status.
     */
    public void setActive(boolean active) {
        mActive = active;
    }
}
