package com.brarelia.newsappcommon.model.data;

/**
 * Kinds of video playlist; a feed's playlistType text holds the name.
 */
public enum PlaylistType {
    topic,
    show
}
