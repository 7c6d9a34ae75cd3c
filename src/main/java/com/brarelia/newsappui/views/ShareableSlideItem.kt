/*
 * Adapts one slide of a slideshow into a ShareableItem: the link body and share id come from the
 * parent slideshow, the image URL and type come from the slide, and the subject prefers the
 * slide's title over the slideshow's. All values are computed once at construction, and the
 * getters return them unchanged.
 */
package com.brarelia.newsappui.views

import android.text.TextUtils
import com.brarelia.newsappcommon.model.storables.NewsItem

class ShareableSlideItem internal constructor(private val slideShowItem: NewsItem, private val slideItem: NewsItem,
                                              private val number: Int) : ShareableItem {
    // Share values are captured once, when the item is created
    private val body: String = (if (TextUtils.isEmpty(slideShowItem.shortUrl)) slideShowItem.url else slideShowItem.shortUrl) ?: ""
    /**
     * An empty or null slide title falls through to the slideshow title; for example, slide title
     * "" and slideshow title "Votes" give "Votes", and both empty gives "".
     */
    private val subject: String? = if (!TextUtils.isEmpty(slideItem.title)) slideItem.title else if (!TextUtils.isEmpty(slideShowItem.title)) slideShowItem.title else ""
    private val imageUrl: String? = slideItem.url
    private val shareId: String? = slideShowItem.id
    private val type: NewsItem.Type = slideItem.type

    override fun getBody(): String {
        return body
    }

    override fun getSubject(): String {
        return subject ?: ""
    }

    override fun getImageUrl(): String? {
        return imageUrl
    }

    override fun getShareId(): String? {
        return shareId
    }

    override fun getType(): NewsItem.Type {
        return type
    }

    /**
     * Compares the same three fields that hashCode mixes, so equal items hash alike.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ShareableSlideItem) return false

        if (slideShowItem != other.slideShowItem) return false
        if (slideItem != other.slideItem) return false
        if (number != other.number) return false

        return true
    }

    override fun hashCode(): Int {
        var result = slideShowItem?.hashCode() ?: 0
        result = 31 * result + (slideItem?.hashCode() ?: 0)
        result = 31 * result + number
        return result
    }

    override fun toString(): String {
        return "ShareableSlideItem(slideShowItem=$slideShowItem, slideItem=$slideItem, number=$number)"
    }
}
