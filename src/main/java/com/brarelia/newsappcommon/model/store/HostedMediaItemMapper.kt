/*
 * Finds a nested media entry with itemId in an item's stored content, searching level by level
 * through mediaList. Null content or a null media list gives null. The with(store) call brings the
 * store's extension function into scope.
 */
package com.brarelia.newsappcommon.model.store

import com.brarelia.newsappcommon.model.storables.NewsItemContent
import com.brarelia.newsappcommon.model.structures.NewsItemResponse
import rx.functions.Func1

internal class HostedMediaItemMapper(private val store: LegacyModelStore, private val itemId: String) : Func1<NewsItemContent?, NewsItemResponse.Entry?> {
    override fun call(t: NewsItemContent?): NewsItemResponse.Entry? {
        return if (t == null || t.mediaList == null) null else
            with(store) {t.mediaList.deepFindMediaItemById(itemId)}
    }
}
