package com.brarelia.newsappui.views

import com.brarelia.newsappcommon.model.storables.NewsItem

data class ShareableNewsItem (private val item: NewsItem) : ShareableItem {

    private val body: String = item.getTitle() + " " + if (!item.getShareUrl().isNullOrEmpty())
        item.getShareUrl()
    else
        if (!item.getShortUrl().isNullOrEmpty())
            item.getShortUrl()
        else
            item.id

    /**
     * All fields are captured once at construction, so later changes to the item are not
     * reflected.
     */
    private val subject: String = item.getTitle()

    private val imageUrl: String? = item.getCoverArt()?.url

    private val shareId: String = item.id

    private val type: NewsItem.Type = item.getType()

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
