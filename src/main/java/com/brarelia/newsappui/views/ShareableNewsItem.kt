/*
 * Adapts a NewsItem to ShareableItem by copying the needed values into fields when it is built, so
 * each getter returns a stored value.
 */
package com.brarelia.newsappui.views

import com.brarelia.newsappcommon.model.storables.NewsItem

data class ShareableNewsItem (private val item: NewsItem) : ShareableItem {

    /**
     * The body is the title plus one link: shareUrl if it is non-empty, else shortUrl if it is
     * non-empty, else the item id. For example, with both URLs empty, "Title" and id "abc123" give
     * "Title abc123".
     */
    private val body: String = item.title + " " + if (!item.shareUrl.isNullOrEmpty())
        item.shareUrl
    else
        if (!item.shortUrl.isNullOrEmpty())
            item.shortUrl
        else
            item.id

    private val subject: String = item.title

    private val imageUrl: String? = item.coverArt?.url

    private val shareId: String = item.id

    private val type: NewsItem.Type = item.type

    override fun getBody(): String {
        return body
    }

    override fun getSubject(): String {
        return subject
    }

    override fun getImageUrl(): String? {
        return imageUrl
    }

    override fun getShareId(): String {
        return shareId
    }

    override fun getType(): NewsItem.Type {
        return type
    }
}
