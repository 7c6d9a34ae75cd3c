package com.velnodex.android.hls.analytic.advert;

import android.text.TextUtils;

import java.util.Collections;
import java.util.List;

/**
 * The video clicks class.
 */
public class VideoClicks {

    private final String mClickThroughUrl; /** The click through URL. */
    private final List mClickTrackings; /** The click tracking URLs. */
    private final List mCustomClicks; /** The custom click items. */

    /**
     * Constructor for a new video clicks object.
     *
     * @param clickThroughUrl The click through URL.
     * @param clickTrackings The click tracking URLs.
     * @param customClicks The custom click items.
     */
    public VideoClicks(String clickThroughUrl, List clickTrackings, List customClicks) {

        // A null or empty URL is stored as "", so callers can test it with TextUtils.isEmpty
        // without a null check.
        mClickThroughUrl = TextUtils.isEmpty(clickThroughUrl) ? "" : clickThroughUrl;
        // Null lists become immutable empty lists. Lists that are passed in are wrapped read-only
        // but not copied.
        mClickTrackings = clickTrackings != null ? (Collections.unmodifiableList(clickTrackings)) : Collections.emptyList();
        mCustomClicks = customClicks != null ? Collections.unmodifiableList(customClicks) : Collections.emptyList();
    }

    /**
     * Method to get the clickthrough URL.
     * @return  The clickThroughURL string or empty.
     */
    public String getClickThroughUrl() {
        return mClickThroughUrl;
    }

    /**
     * Method to get the clicktracking items from a VideoClicks object.
     *
     * @return  The clickTrackings list or empty.
     */
    public List<String> getClicktrackings() {
        return mClickTrackings;
    }

    /**
     * Method to get the customclick items from a VideoClicks object.
     *
     * @return  The customClicks list or empty.
     */
    public List<String> getCustomclicks() {
        return mCustomClicks;
    }
}
