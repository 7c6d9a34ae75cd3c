/*
 * Declares a news item viewer: open a story by id or URL, play or queue a slide show or video with
 * optional autoplay, and show notification callouts or a dialog for a notification without a URL.
 */
package com.brarelia.newsappcommon.interfaces;

public interface NewsItemViewer {

	public void loadNewsItem(Integer newsItemId);
	public void loadNewsItem(String url);
	
	public void loadSlideShow(String url, boolean autoplay);
	public void loadVideo(String url, boolean autoplay);
	public void enqueueVideo(String url, boolean autoplay);

	void showCalloutNotification(Integer notificationId,
			Integer customContentNewsItemId);

	void showNoNotificationUrlDialog(String url);
}
