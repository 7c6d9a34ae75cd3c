/*
 * Callbacks for a web view's page load start and finish, a URL override, and a loaded news item.
 */
package com.brarelia.newsappcommon.listeners;

import com.brarelia.newsappcommon.model.data.NewsItem;

public interface NBCWebViewLoadListener {

	public void onLoadedNewsItem(NewsItem newsItem);
	public void onOverrideUrl();
	public void onPageLoadFinish();
	public void onPageLoadStart();
}
