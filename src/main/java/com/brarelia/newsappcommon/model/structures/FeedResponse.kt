/*
 * Response specialised to Feed items, with no members of its own.
 */
package com.brarelia.newsappcommon.model.structures

import com.brarelia.newsappcommon.model.storables.Feed

class FeedResponse : Response<Feed>()
