package com.velnodex.android.hls.analytic.advert;

import android.text.TextUtils;

import com.velnodex.android.xml.XmlNode;

/**
 *
 * This class represents the base creative, contains required adparamters, clicks and extension nodes
 *
 */
public abstract class Creative 
{
    private final String mCreativeId; 
    private final String mAdvertId;
    private final String mAdParameters;
    private final int mSequence;

    private final VideoClicks mVideoClicks;
    private XmlNode mExtensionBlock;

    /**
     * Constructor used by derived classes
     * 
     * @param creativeId
     * @param adId
     * @param sequence
     * @param adParameters
     * @param clicks
     * @param extensions
     */
    Creative(String creativeId, String adId, int sequence, String adParameters, VideoClicks clicks, XmlNode extensions)
    {
    	// No NULL Strings reaching here
        this.mCreativeId = creativeId;
    	// Empty or null advert ids become "", while the creative id is stored exactly as given.
    	this.mAdvertId = (TextUtils.isEmpty(adId)) ? "" : adId;
        this.mSequence = sequence;

        // A default empty VideoClicks stands in for null, so toString and getVideoClicks never
        // return or dereference null.
        this.mVideoClicks = clicks != null ? clicks : new VideoClicks("", null, null);
        this.mAdParameters = (TextUtils.isEmpty(adParameters)) ? "" : adParameters;
        this.mExtensionBlock = extensions;
    }

    /**
     * Return the AdParameters
     *
     * @return 
     */
    public String getAdParameters()
    {
        return mAdParameters;
    }

    /**
     * Return the xml string if there are extension entries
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
     * Return the creative id
     *
     * @return 
     */
    public String getId()
    {
        return mCreativeId;
    }

    /**
     * Return the creatives click container
     *
     * @return
     */
    public VideoClicks getVideoClicks()
    {
        return this.mVideoClicks;
    }
    
    /**
     * String representation
     * 
     */
    public String toString()
    {
        StringBuilder customclick = new StringBuilder();

        if (mVideoClicks.getCustomclicks().size() > 0)
        {
            customclick.append("\n  **Creative Custom click(s) - ");

            for (String clickurl : mVideoClicks.getCustomclicks())
                customclick.append("\n    Url:").append(clickurl);
        }

        StringBuilder clicktracking = new StringBuilder();

        if (mVideoClicks.getClicktrackings().size() > 0)
        {
            clicktracking.append("\n  **Creative click tracking - ");

            for (String trackingurl : mVideoClicks.getClicktrackings())
                clicktracking.append("\n    Url:").append(trackingurl);
        }

        StringBuilder sb = new StringBuilder();
        sb.append("\n*Creative").append(" - ");
        sb.append("Id:").append(mCreativeId);
        sb.append(" AdId:").append(mAdvertId);
        sb.append(" Sequence:").append(mSequence);
        sb.append(TextUtils.isEmpty(mAdParameters) ? " " : "\n - AdParameters:" + mAdParameters);
        sb.append(TextUtils.isEmpty(mVideoClicks.getClickThroughUrl()) ? " " : "\n - ClickThroughUrl:" + mVideoClicks.getClickThroughUrl());
        sb.append((mExtensionBlock != null ? "\n - CreativeExtensions:" + getExtensionBlock() : " "));
        sb.append(customclick).append(clicktracking);

        return sb.toString();
    }
}
