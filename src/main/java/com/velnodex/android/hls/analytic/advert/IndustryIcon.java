/*
 * Holds one industry icon's layout, timing, API framework, resources, click data and view-tracking
 * URLs as read-only fields. The constructor replaces null or empty inputs with empty strings,
 * empty collections or an empty VideoClicks, so toString can read every field without null checks.
 * toString builds a multi-line text description, adding the resource and tracking sections only
 * when they hold entries.
 */
package com.velnodex.android.hls.analytic.advert;

import android.text.TextUtils;

import com.velnodex.util.ConversionUtils;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The industry icon class.
 */
public class IndustryIcon {

    private final String mProgram;
    private final int mWidth;
    private final int mHeight;
    private final String mXPosition;
    private final String mYPosition;
    private final int mOffset;
    private final int mDuration;
    private final String mApiFramework;
    /**
     * Keyed by Resource.ResourceType; each value must be the Resource subclass that matches its
     * key, because toString casts it that way.
     */
    private Map mIconResources;
    private final VideoClicks mVideoClicks;
    private final List mViewTrackings;

    /**
     * Constructor for new industry icon.
     *
     * @param program The program name.
     * @param width The icon width.
     * @param height The icon height.
     * @param xPosition The icon x position.
     * @param yPosition The icon y position.
     * @param offset The offset.
     * @param duration The duration.
     * @param apiFramework The APIFramework string.
     * @param iconResources The icon URLs (Resource type to Resource).
     * @param videoClicks The video clicks object.
     * @param viewTrackings The tracking URLs to be fired when icon is displayed.
     */
    public IndustryIcon(String program,
                        int width,
                        int height,
                        String xPosition,
                        String yPosition,
                        String offset,
                        String duration,
                        String apiFramework,
                        Map iconResources,
                        VideoClicks videoClicks,
                        List viewTrackings) {

        mProgram = TextUtils.isEmpty(program) ? "" : program;
        mWidth = width;
        mHeight = height;
        mXPosition = TextUtils.isEmpty(xPosition) ? "" : xPosition;
        mYPosition = TextUtils.isEmpty(yPosition) ? "" : yPosition;
        // Offset and duration arrive as time strings and are stored in milliseconds, converted by
        // ConversionUtils.timeStringtoMillis.
        mOffset = ConversionUtils.timeStringtoMillis(offset);
        mDuration = ConversionUtils.timeStringtoMillis(duration);
        mApiFramework = TextUtils.isEmpty(apiFramework) ? "" : apiFramework;
        // An empty map in place of null means the resource loop in toString runs zero times.
        mIconResources = iconResources != null ? iconResources : Collections.emptyMap();
        mVideoClicks = videoClicks != null ? videoClicks : new VideoClicks("", null, null);
        // A read-only view, so later changes the caller makes to the list still appear here.
        mViewTrackings = viewTrackings != null ? Collections.unmodifiableList(viewTrackings) : Collections.emptyList();
    }

    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder();
        // For width 300, height 50, x "left" and y "top", the header starts "(300,50,left,top)
        // Program:". An empty API framework or click-through URL adds one space instead of a new
        // line.
        sb.append(
                "\n    (" + mWidth + "," + mHeight + "," + mXPosition + "," + mYPosition + ") " +
                "Program:" + mProgram + " " + "Offset:" + mOffset + " " + "Duration:" + mDuration +
                (TextUtils.isEmpty(mApiFramework) ? " " : "\n - APIFramework:" + mApiFramework) +
                (TextUtils.isEmpty(mVideoClicks.getClickThroughUrl()) ? " " : "\n - ClickThroughUrl:" + mVideoClicks.getClickThroughUrl())
        );

        // Keys are compared by identity with the enum constants, and keys of any other type are
        // skipped. A value whose class does not match its key throws ClassCastException.
        for (Map.Entry entry : (Set<Map.Entry>) mIconResources.entrySet()) {
            if (entry.getKey() == Resource.ResourceType.STATIC) {
                StaticResource staticResource = (StaticResource) entry.getValue();
                sb.append("\n - Static Resource, MIME type:" + staticResource.getCreativeType() + ", Url:" +
                        ((Resource) entry.getValue()).getUrl());
            } else if (entry.getKey() == Resource.ResourceType.HTML) {
                HtmlResource htmlResource = (HtmlResource) entry.getValue();
                sb.append("\n - HTML Resource " + (htmlResource.isEncoded() ? "(encoded data)" : "(unencoded)"));
            } else if (entry.getKey() == Resource.ResourceType.IFRAME) {
                IframeResource iframeResource = (IframeResource) entry.getValue();
                sb.append("\n - IFrame Resource, Url: " +
                        ((Resource) entry.getValue()).getUrl());
            }
        }

        // The click-tracking heading is added only when there are URLs, and each element is cast
        // to String.
        if (mVideoClicks.getClicktrackings().size() > 0) {
            sb.append("\n    *Icon click tracking - ");
            for (Object clickTracking : mVideoClicks.getClicktrackings()) {
                sb.append("\n     Url:" + ((String) clickTracking));
            }
        }

        if (mViewTrackings.size() > 0) {
            sb.append("\n    *Icon view tracking - ");
            for (Object viewTracking : mViewTrackings) {
                sb.append("\n     Url:" + ((String) viewTracking));
            }
        }
        return sb.toString();
    }
}
