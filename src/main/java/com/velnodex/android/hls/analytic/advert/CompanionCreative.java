/*
 * Describes one companion creative: layout sizes, alt text, slot and framework strings, tracking
 * reports keyed by event name and resources keyed by resource type, on top of the ids, ad
 * parameters, clicks and extensions held by the Creative base class. Every field is fixed at
 * construction, and a null tracking or resource map is replaced by an empty one, so lookups and
 * iteration need no null checks. getResource looks up a resource by its type, and toString renders
 * the sizes, each recognised resource by kind, every tracking url and then the base class text.
 */
package com.velnodex.android.hls.analytic.advert;

import android.text.TextUtils;

import com.velnodex.android.xml.XmlNode;

import java.util.Collections;
import java.util.Map;

/**
 *
 * A companion creative.
 *
 */
public final class CompanionCreative extends Creative
{
    // Attributes
    private final String mIdentifier;
    private final String mAltText;
    private final String mAdSlotId;
    private final String mApiFramework;

    private final int mWidth;
    private final int mHeight; 
    private final int mExpandedWidth;
    private final int mExpandedHeight;
    private final int mAssetWidth; 
    private final int mAssetHeight; 

    // Required
    private final Map<String, TrackingReport>  mTrackingMap;
    private final Map<Resource.ResourceType, Resource> mResources;

    /**
     * Constructor
     * 
     * @param creativeId
     * @param identifier
     * @param adId
     * @param sequence
     * @param adParameters
     * @param altText
     * @param adSlotId
     * @param clicks
     * @param tracking
     * @param resources
     * @param width
     * @param height
     * @param expandedWidth
     * @param expandedHeight
     * @param assetWidth
     * @param assetHeight
     * @param apiFramework
     * @param extensions
     */
    public CompanionCreative(String creativeId, String identifier, String adId, int sequence, String adParameters,
            String altText, String adSlotId, VideoClicks clicks, Map<String, TrackingReport> tracking,
            Map<Resource.ResourceType, Resource> resources, 
            int width, int height, int expandedWidth, int expandedHeight, int assetWidth, int assetHeight, String apiFramework,
            XmlNode extensions)
    {
        // The base constructor stores an empty string for an empty or null adId or adParameters,
        // and a default VideoClicks with an empty click-through url for a null clicks argument.
        super(creativeId, adId, sequence, adParameters, clicks, extensions);

        this.mIdentifier = identifier;
        this.mAltText = altText;
        this.mAdSlotId = adSlotId;	
        this.mApiFramework = apiFramework;

        this.mWidth = width;
        this.mHeight = height;
        this.mExpandedWidth = expandedWidth;
        this.mExpandedHeight = expandedHeight;
        this.mAssetWidth = assetWidth;
        this.mAssetHeight = assetHeight; 

        // A supplied map is stored by reference rather than wrapped, so later changes made by the
        // caller show through here; only the empty map that stands in for null cannot be modified.
        this.mTrackingMap = (tracking == null) ? Collections.<String, TrackingReport>emptyMap() : tracking;
        this.mResources = (resources == null) ? Collections.<Resource.ResourceType, Resource>emptyMap() : resources;
    }

    /**
     * Return the Resource of the given type
     * <p>
     * WARNING : May return NULL.
     * 
     * @param type
     * @return
     */
    public Resource getResource(Resource.ResourceType type)
    {
        // Yields null when no resource of that type was supplied, which includes every type when
        // the resource map was null at construction.
        return mResources.get(type);
    }

    /**
     * String representation
     * 
     */
    public String toString()
    {
        StringBuilder sb = new StringBuilder();

        sb.append("\n*Companion creative").append(" - ");
        sb.append("(w:").append(mWidth).append(",h:").append(mHeight);
        sb.append(",xw:").append(mExpandedWidth).append(",xh:").append(mExpandedHeight);
        sb.append(",aw:").append(mAssetWidth).append(",ah:").append(mAssetHeight);
        sb.append(",identifier:").append(mIdentifier);
        sb.append(",altText:").append(mAltText);
        // A null or empty framework adds a single space instead of a new line.
        sb.append((TextUtils.isEmpty(mApiFramework) ? " " : "\n - APIFramework:" + mApiFramework));

        for (Map.Entry<Resource.ResourceType, Resource> entry : mResources.entrySet())
        {
            // Only STATIC, HTML and IFRAME entries are printed, and any other type is skipped. The
            // casts require each key to match its value's class, e.g. a STATIC key must hold a
            // StaticResource or a ClassCastException is thrown.
            if (entry.getKey() == Resource.ResourceType.STATIC)
            {
                StaticResource resource = (StaticResource)entry.getValue();

                sb.append("\n - Static Resource").append(", MIME type:").append(resource.getCreativeType());
                sb.append(", Url:").append(entry.getValue().getUrl());
            }
            else if (entry.getKey() == Resource.ResourceType.HTML)
            {
                HtmlResource resource = (HtmlResource)entry.getValue();

                sb.append("\n - HTML Resource ");
                // Only the encoded flag is shown, never the HTML data itself.
                sb.append(resource.isEncoded() ? "(encoded data)" : "(unencoded)");
            }
            else if (entry.getKey() == Resource.ResourceType.IFRAME)
            {
                sb.append("\n - IFrame Resource, Url: ").append(entry.getValue().getUrl());
            }            
        }

        if (mTrackingMap.size() > 0)
        {
            sb.append("\n  **Tracking events - ");

            // One line is written per url, so an event holding two urls yields two lines, each
            // prefixed with its event name, e.g. "(start) Url:" followed by the url.
            for (Map.Entry<String, TrackingReport> entry : mTrackingMap.entrySet())
                for (String url : entry.getValue().getTrackingUrls())
                    sb.append("\n    ").append("(").append(entry.getKey()).append(") Url:").append(url);
        }

        // The base creative details (ids, sequence, ad parameters, clicks, extensions) are
        // appended after the companion-specific text.
        sb.append(super.toString());	

        return sb.toString();
    }
}
