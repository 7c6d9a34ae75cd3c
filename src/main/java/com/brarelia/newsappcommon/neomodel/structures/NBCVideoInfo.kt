package com.brarelia.newsappcommon.neomodel.structures

import com.brarelia.newsappcommon.analyticssupport.VideoInitiate
import com.brarelia.newsappcommon.neomodel.model.NewsItem

/**
 * Wrapper for items of playlists.
 */
class NBCVideoInfo(
        val videoItem: NewsItem,
        val playlistAnalyticsId: String?,
        val playlistName: String?,
        val playlistGroup: String?,
        var initiate: VideoInitiate? = null,
        var resumed: Boolean = false
)
