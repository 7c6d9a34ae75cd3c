/*
 * Queries feeds whose _playlistTypeRaw column equals the given playlist type, ordered numerically
 * by feedOrder like the store's other feed queries.
 */
package com.brarelia.newsappcommon.model.store

import com.brarelia.newsappcommon.model.storables.Feed
import rx.functions.Func1

internal class FeedsByPlaylistTypeAction(private val store: LegacyModelStore, private val playlistType: Feed.PlaylistType) : Func1<Unit, List<Feed>> {
    override fun call(t: Unit): List<Feed> =
        store.feedModel.query("_playlistTypeRaw=?", listOf(playlistType), store.feedOrder)
}
