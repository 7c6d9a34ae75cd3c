/*
 * Carries a video news item with its playlist details, plus mutable initiate and resumed state.
 */
package com.brarelia.newsappcommon.model.structures

import com.brarelia.newsappcommon.analyticssupport.VideoInitiate
import com.brarelia.newsappcommon.model.storables.NewsItem

class NBCVideoInfo(val videoItem: NewsItem, val playlistAnalyticsId: String?, val playlistName: String?, val playlistGroup: String?, var initiate: VideoInitiate? = null, var resumed: Boolean = false)
