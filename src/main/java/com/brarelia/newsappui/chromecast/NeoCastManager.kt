package com.brarelia.newsappui.chromecast

/**
 * Common values used by the app's ChromeCast integration.
 */

/**
 * Key for the ChromeCast session id
 */
const val CAST_SESSION_ID = "castSessionId"

/**
 * Key for the ChromeCast route id
 */
const val CAST_ROUTE_ID = "castRouteId"

/**
 * Media metadata key for the playlist id
 */
const val MEDIA_METADATA_KEY_PLAYLIST_ID = "PLAYLISTID"

/**
 * Media metadata key for the video id
 */
const val MEDIA_METADATA_KEY_VIDEO_ID = "VIDEOID"

/**
 * Track id of the english track
 */
const val ENGLISH_TRACK_ID = 1
