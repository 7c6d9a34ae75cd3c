package com.velnodex.android.hls.analytic.advert;

import android.text.TextUtils;

import com.velnodex.android.xml.XmlNode;

import java.util.Collections;
import java.util.Map;

/**
 * The non-linear creative class.
 */
public class NonLinearCreative extends Creative {

    private final String mApiFramework; /** The APIFramework to support the resource. */
    private final String mIdentifier; /** The identifier for this non-linear creative. */
    private final int mWidth; /** The creative width. */
    private final int mHeight; /** The creative height. */
    private final int mExpandedWidth; /** The creative expanded width.*/
    private final int mExpandedHeight; /** The creative expanded height. */
    private final boolean mScalable; /** Whether the creative is scalable. */
    private final boolean mMaintainAspectRatio; /** Whether the scalable creative should maintain its aspect ratio.*/
    private final int mMinimumDuration; /** The minimum time to display the non-linear creative. */
    private Map mNonlinearResources; /** The resource references. */

    /**
     * This starts true, as a new Advert does, so the non-linear tracking reports can be looked up.
     */
    private boolean mActive = true; /** Whether this creative is active. */

    /**
     * Constructor for a new non-linear creative.
     *
     * @param id The creative id.
     * @param identifier The creative identifier; useful to distinguish between wrappers.
     * @param adIdentifier The ad identifier.
     * @param sequence The creative display sequence number.
     * @param apiFramework The creative APIFramework.
     * @param videoClicks The clickThrough and clickTracking URLs.
     * @param nonlinearResources The creative resources.
     * @param width The creative width.
     * @param height The creative height.
     * @param expandedWidth The creative expanded width.
     * @param expandedHeight The creative expanded height.
     * @param scalable This creative is scalable.
     * @param maintainAspectRatio Maintain aspect ratio for this creative.
     * @param nonLinearApiFramework The APIFramework to support the resource.
     * @param minimumDuration The minimum duration.
     * @param xmlCreativeNode The xml snippet for this creative.
     */
    public NonLinearCreative(String id,
                             String identifier,
                             String adIdentifier,
                             int sequence,
                             String apiFramework,
                             VideoClicks videoClicks,
                             Map nonlinearResources,
                             int width,
                             int height,
                             int expandedWidth,
                             int expandedHeight,
                             boolean scalable,
                             boolean maintainAspectRatio,
                             String nonLinearApiFramework,
                             int minimumDuration, XmlNode xmlCreativeNode) {

        super(id, adIdentifier, sequence, apiFramework, videoClicks, xmlCreativeNode);

        // A null resource map becomes an immutable empty map. A map that is passed in is kept by
        // reference.
        mNonlinearResources = nonlinearResources != null ? nonlinearResources : Collections.emptyMap();
        mIdentifier = identifier;
        mWidth = width;
        mHeight = height;
        mExpandedWidth = expandedWidth;
        mExpandedHeight = expandedHeight;
        mScalable = scalable;
        mMaintainAspectRatio = maintainAspectRatio;
        // A null or empty resource APIFramework becomes "". This is separate from the apiFramework
        // handed to Creative.
        mApiFramework = TextUtils.isEmpty(nonLinearApiFramework) ? "" : nonLinearApiFramework;
        mMinimumDuration = minimumDuration;
    }

    /**
     * Method retrieves the identifier associated with this non-linear ad.
     *
     * @return String  Identifier string for this non-linear creative.
     */
    public String getNonLinearIdentifier() {
        return mIdentifier;
    }

    /**
     * Method retrieves the resource for a the supplied resource type.
     *
     * @param resourceType  Resource type to retrieve.
     * @return The resource (can be null).
     */
    public Resource getResource(Resource.ResourceType resourceType) {
        // Returns null when no resource of that type was given.
        return ((Resource) mNonlinearResources.get(resourceType));
    }

    /**
     * Method to check if the non-linear is active.
     * @return True, if active.
     */
    public boolean isActive() {
        return mActive;
    }

    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder(
                "\n*Nonlinear creative - " +
                "(w:" + mWidth + ",h:" + mHeight + ",xw:" + mExpandedWidth + ",xh:" + mExpandedHeight
                + (mScalable ? ",scalable" : ",not scalable")
                + (mMaintainAspectRatio ? ",maintain aspect" : ",do not maintain aspect") + ")"
                + " minimumDuration:" + mMinimumDuration
                + (TextUtils.isEmpty(mApiFramework) ? " " : "\n - APIFramework:" +  mApiFramework)
        );

        for (Object entry : mNonlinearResources.entrySet()) {

            // The resource type decides which concrete class the value is cast to. A mismatched
            // value throws ClassCastException.
            if (((Map.Entry) entry).getKey() == Resource.ResourceType.STATIC) {

                StaticResource staticResource = (StaticResource) ((Map.Entry) entry).getValue();
                sb.append(
                        "\n - Static Resource, MIME type:" + staticResource.getCreativeType() +
                        ", Url:" + ((Resource) ((Map.Entry) entry).getValue()).getUrl()
                );

            } else if (((Map.Entry) entry).getKey() == Resource.ResourceType.HTML) {

                HtmlResource htmlResource = (HtmlResource) ((Map.Entry) entry).getValue();
                sb.append(
                        "\n - HTML Resource " + (htmlResource.isEncoded() ? "(encoded data)" : "(unencoded)")
                );

            } else if (((Map.Entry) entry).getKey() == Resource.ResourceType.IFRAME) {

                // The iframe URL is printed without casting to IframeResource.
                sb.append("\n - IFrame Resource, Url: " + ((Resource)((Map.Entry) entry).getValue()).getUrl());
            }
        }
        sb.append(super.toString());
        return sb.toString();
    }
}
