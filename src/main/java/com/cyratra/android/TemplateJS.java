/*
 * Holds optional request settings and builds the template page URL from them. The setters store
 * campaign ids, geo, pre-encoded custom query parameters, a server name, a video format and a
 * cache flag. getUrl appends the mandatory parameters in a fixed order, followed by whichever
 * optional ones are set. Settings persist on the instance, so every later getUrl call includes
 * them until they are replaced.
 */
package com.cyratra.android;

import android.net.Uri;
import android.text.TextUtils;

import com.cyratra.android.utils.TBLLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * Internal data class that describes TemplateJS.
 * */
public class TemplateJS {
	/**
	 * Joins campaign ids in requestCampaigns, giving values such as 12,34.
	 */
	private static final CharSequence REQUEST_SPECIFIC_CAMPAIGN_SEPARATOR = ",";
	private static final String BASE_TEMPLATE_JS_URL = "https://cdn.cyratra.com/shared/templateJS.html?";
	
	private static final String KEY_REQUEST_SPECIFIC_CAMPAIGN = "&trc_campaign=";
	private static final String KEY_REQUEST_SPECIFIC_GEO = "&trc_geo=";
	private static final String KEY_REQUEST_SPECIFIC_TRC_SERVER = "&trc_frontend=";
	private static final String KEY_RANDOM_VIDEO_CAMPAIGN = "&cm_demo=";
	private static final String DISABLE_CACHE = "&trc_disable_cache=1";
	/**
	 * Used by setVideoCampaignFormat when no format is given.
	 */
	private static final String RANDOM_VIDEO_CAMPAIGN_DEFAULT_MP4 = "1";
	
	
    private static final String TAG = "TemplateJS";
	private String mRequestedCampaigns;
	private String mRequestedGeo;
	private String mCustomQueryParams;
	private String mSpecificTRCServerName;
	private String mRandomVideoCampaignFormat;
	private boolean mDisableTRCCache = false;

	/**
	 * Package-private, so instances are created only inside this package.
	 */
	TemplateJS() {}
	
	/**
	 * Builds the TemplateJS URL with all its mandatory and optional parameters.
	 */
    String getUrl(String pageType, String publisherId, String videoWidth, String targetType,
                final String styleRules, String feedId, String pageUrl,
                final String recoUrl, final String deviceType,
                final boolean backgroundToggle, final String backgroundColor,
                  final float visibleAreaOnScreen) {
        // Parameter order is fixed: the mandatory ones first, then background, cache, campaigns,
        // geo, custom params, server and video format.
        StringBuilder url = new StringBuilder(BASE_TEMPLATE_JS_URL);
        url.append("pageType=").append(Uri.encode(pageType));
        url.append("&pageId=").append(Uri.encode(publisherId));
        url.append("&publisher=").append(Uri.encode(videoWidth));
        url.append("&DIV_ID=").append("taboola");
        url.append("&targetType=").append(Uri.encode(targetType));
        url.append("&styleRules=").append(Uri.encode(styleRules));
        url.append("&viewID=").append(feedId);
        url.append("&pageUrl=").append(Uri.encode(pageUrl));
        url.append("&placement=").append(Uri.encode(recoUrl));
        url.append("&mode=").append(Uri.encode(deviceType));
        // Background parameters are added only when the toggle is on; -1 leaves pduration out, and
        // any other float, such as 0.5, is appended as its decimal text.
        if (backgroundToggle) {
        	
        	if(!TextUtils.isEmpty(backgroundColor)) {
	        	url.append("&pcolor=").append(Uri.encode(backgroundColor));
        	}
        	if (visibleAreaOnScreen != -1) {
	        	url.append("&pduration=").append(visibleAreaOnScreen);
        	}
        }
        
        // Once disableTRCCache is called the flag is never reset on this instance, so every later
        // URL carries the parameter.
        if(mDisableTRCCache) {
        	url.append(DISABLE_CACHE);
        }
        
	    if(!TextUtils.isEmpty(mRequestedCampaigns)) {
	    	url.append(KEY_REQUEST_SPECIFIC_CAMPAIGN)
	    	   .append(mRequestedCampaigns);
	    }
	    
	    if(!TextUtils.isEmpty(mRequestedGeo)) {
	    	url.append(KEY_REQUEST_SPECIFIC_GEO)
	    	   .append(mRequestedGeo);
	    }
	    
	    if(!TextUtils.isEmpty(mCustomQueryParams)) {
	    	/* The built query parameters are encoded using URI encoding logic in method 
	    	 * setCustomQueryParams() */
	    	url.append(mCustomQueryParams);
	    }
	    
	    if(!TextUtils.isEmpty(mSpecificTRCServerName)) {
	    	url.append(KEY_REQUEST_SPECIFIC_TRC_SERVER)
	    	   .append(mSpecificTRCServerName);
	    }
	    
	    
	    if(!TextUtils.isEmpty(mRandomVideoCampaignFormat)) {
	    	url.append(KEY_RANDOM_VIDEO_CAMPAIGN)
	    	   .append(mRandomVideoCampaignFormat);
	    }
	    
	    String finalUrl = url.toString();
	    TBLLogger.d(TAG, "getUrl() | Final TemplateJS url: "+finalUrl);
        return finalUrl;
    }

    /**
	 * Requests that TRC caching be disabled by adding the disable-cache parameter to the TemplateJS url.
	 */
	public void disableTRCCache(){
		mDisableTRCCache = true;
		TBLLogger.d(TAG, "disableTRCCache() | Setting TRC cache disable request.");
	}


	/**
	 * Requests specific campaigns; the ids are joined with commas into the TemplateJS url.
	 * An empty list leaves the current request unchanged.
	 * @param campaignIds - ids of the requested campaigns
	 */
	public void requestCampaigns(Integer... campaignIds) {
		
		// Empty varargs return early, so a previously requested list stays in place.
		if(campaignIds.length == 0) {
			return;
		}
		
		// Ids 12 and 34 become 12,34, which getUrl appends after trc_campaign.
		mRequestedCampaigns = TextUtils.join(REQUEST_SPECIFIC_CAMPAIGN_SEPARATOR, campaignIds);
    	TBLLogger.d(TAG, "requestCampaigns() | Setting request campaigns to: "+mRequestedCampaigns);
	}
	
	/**
	 * Should be used if you want to specify a specific geo for request. <br>
	 * You can give here as a parameter a valid geo string. for example "US".
	 * @param geo (IN) 
	 */
	public void requestGeo(String geo) {
		
		// A null or empty geo makes getUrl leave out the trc_geo parameter.
		mRequestedGeo = geo;
    	TBLLogger.d(TAG, "requestGeo() | Setting request geo to: "+mRequestedGeo);
	}
	
	/**
	 * Receive a list of query params to be appended to Taboola template JS query
	 * @param customQueryParams List of query params to be appended to Taboola template JS query
	 */
	@SuppressWarnings({ "deprecation", "JavadocReference" })
	public void setCustomQueryParams(HashMap<String, String> customQueryParams) {
		// Each entry becomes &key=value with both sides Uri-encoded, e.g. key a b with value x
		// gives &a%20b=x. Order follows HashMap iteration, the result replaces any earlier set,
		// and an empty map clears them.
		StringBuilder queryBuilder = new StringBuilder();
		
		String key = null;
		String value = null;
		
		for(Map.Entry<String, String> entry : customQueryParams.entrySet()) {
			key = Uri.encode(entry.getKey());
			value= Uri.encode(entry.getValue());
			
			queryBuilder.append("&")
						.append(key)
						.append("=")
						.append(value);
		}
		mCustomQueryParams = queryBuilder.toString();
		
		TBLLogger.d(TAG, "setCustomQueryParams() | Setting custom query params to: "
				+mCustomQueryParams);
	}
	
	
	/**
	 * Should be used if you want to specify a specific server for Taboola's recommendation request.
	 * @param trcServerName (IN) a valid server string that will be used for routing all the SDK request.
	 */
	public void setSpecificTRCServer(String trcServerName){
		
		// Null or empty leaves trc_frontend out of the URL.
		mSpecificTRCServerName = trcServerName;
    	TBLLogger.d(TAG, "setSpecificTRCServer() | Setting specific trc server"
    			+ " to route all requests to: "+mSpecificTRCServerName);
	}
	
	/**
	 * Set the format of the random mp4 recommendation.
	 * @param recommendationFormat (IN)  string that should be passed to TRC,
	 *                             pass null or empty to get 1 (a key to random mp4 recommendation)
	 */
	@SuppressWarnings("JavadocReference")
	public void setVideoCampaignFormat(String recommendationFormat) {
		// Null or empty becomes the default, so once this is called the cm_demo parameter is
		// always included.
		mRandomVideoCampaignFormat = TextUtils.isEmpty(recommendationFormat) ? RANDOM_VIDEO_CAMPAIGN_DEFAULT_MP4 : recommendationFormat;
		TBLLogger.d(TAG, "setVideoCampaignFormat() | Setting specific video format: "
				+ " "+mRandomVideoCampaignFormat);
	}
}
