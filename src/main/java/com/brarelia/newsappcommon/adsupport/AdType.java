package com.brarelia.newsappcommon.adsupport;

/**
 * String constants naming ad types.
 */
public class AdType {
	
	/**
	 * Flag indicating this ad should be shown as an adhesion ad vs a topbanner
	 */
	public static final String ADHESION = "Adhesion";
	
	/**
	 * Full Page
	 */
	public static final String FULLPAGE = "Fullpage";
	
	/**
	 * ID to indicate that a Video Ad is an in feed Video
	 */
	public static final String VIDEO = "Video";
	
	/**
	 * ID to indicate the a Video Ad is a Companion Ad
	 */
	
	public static final String VIDEO_COMPANION = "Video_Companion";

}
