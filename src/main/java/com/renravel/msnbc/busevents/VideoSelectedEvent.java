/*
 * Carries the video the user picked together with the playlist swatches that go with it, for
 * subscribers on the event bus.
 */
package com.renravel.msnbc.busevents;

import com.brarelia.newsappcommon.model.data.NewsItemSwatch;

import java.util.Collection;

/**
 * Posted when the user selects a video
 */
public class VideoSelectedEvent {
	public NewsItemSwatch selectedVideo;
	public Collection<NewsItemSwatch> playlistItems;
	
	public VideoSelectedEvent(NewsItemSwatch selectedVideo, Collection<NewsItemSwatch> playlistItems) {
		this.selectedVideo = selectedVideo;
		this.playlistItems = playlistItems;
	}
}
