/*
 * Shares a single slide of a slideshow. It uses the slide's swatch, or one built from the
 * slideshow when the slide has no title, sets the slideshow as host item for analytics, and always
 * shares a fixed, unshortened slide-specific URL.
 */
package com.brarelia.newsappcommon.views;

import android.view.ViewGroup;

import com.brarelia.newsappcommon.model.data.NewsItemSwatch;
import com.brarelia.newsappcommon.model.data.SlideShowNewsItem;

public class ShareSlidePopup extends SharePopup {

	private String shareBody;

	public ShareSlidePopup(ViewGroup slideView, NewsItemSwatch slideItem, SlideShowNewsItem slideShowItem, int currPageNumBase1) {
		super(slideView, (slideItem.title != null) ? slideItem : new NewsItemSwatch(slideShowItem));

		this.hostItem = slideShowItem;

		// make url unique to slide, include article url + current slide number
		shareBody = slideShowItem.getUrl() + "/" + getSlideTitle(slideItem, currPageNumBase1);
	}

	/**
	 * Each non-word character becomes "-". Example: title "Big Day!" on page 3 gives "Big-Day--3".
	 */
	private String getSlideTitle(NewsItemSwatch slideItem, int currPage) {
		String titleString = "";
		if (slideItem.title != null) {
			titleString = slideItem.title.replaceAll("\\W", "-");
		}
		return titleString + "-" + currPage;
	}

	@Override
	protected String getShareBody(boolean useShortening) {
		return shareBody;
	}

}
