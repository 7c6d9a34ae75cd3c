/*
 * Declares what a share action needs from an item: body, subject, image, id and type.
 */
package com.brarelia.newsappui.views

import com.brarelia.newsappcommon.model.storables.NewsItem

interface ShareableItem {
    fun getBody(): String

    fun getSubject(): String

    fun getImageUrl(): String?

    fun getShareId(): String?

    fun getType(): NewsItem.Type
}
