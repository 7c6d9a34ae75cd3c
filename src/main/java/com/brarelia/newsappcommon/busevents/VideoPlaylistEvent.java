/*
 * Three visibility flags for the playlist, the overlay and the action bar buttons, set together by
 * the constructor. The showActionBarViews argument lands in showActionBarButtons.
 */
package com.brarelia.newsappcommon.busevents;

public class VideoPlaylistEvent {

    public boolean showPlaylist;
	public boolean showOverlay;
    public boolean showActionBarButtons;

    public VideoPlaylistEvent(boolean showPlaylist, boolean showOverlay, boolean showActionBarViews){
        this.showPlaylist = showPlaylist;
		this.showOverlay = showOverlay;
        this.showActionBarButtons = showActionBarViews;
    }
}
