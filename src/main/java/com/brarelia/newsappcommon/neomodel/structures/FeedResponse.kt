package com.brarelia.newsappcommon.neomodel.structures

import com.brarelia.newsappcommon.neomodel.model.Feed

/**
 * [Response] wrapper for [Feed]s.
 */
class FeedResponse : Response<Feed>()
