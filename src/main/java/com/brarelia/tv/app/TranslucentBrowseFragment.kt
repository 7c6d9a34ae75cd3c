/*
 * Builds the rows in two steps. onCreateView takes one feed list from the model store and sets a
 * row per feed, then requests each feed's stories and hands them to the adapter as they arrive on
 * the main thread. All loads share one CompositeSubscription that is emptied in onDestroyView.
 * Clicks go out as VideoActivity events on the event bus, and the activity pushes playback state
 * in through syncToPlaylist, setNowPlaying and setPlaylistItemSelectionFromPlaylist.
 */
package com.brarelia.tv.app

import android.app.Fragment
import android.os.Bundle
import android.support.v17.leanback.app.GroupRowsFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.brarelia.newsappcommon.model.storables.Feed
import com.brarelia.newsappcommon.model.storables.NewsItem
import com.brarelia.newsappcommon.rx.ReportErrorObserver
import com.brarelia.tv.R
import com.brarelia.tv.injection.D
import com.brarelia.tv.util.PlaylistClickListener
import com.brarelia.tv.util.PlaylistState
import com.brarelia.tv.widget.PlaylistGroupRowsAdapter
import rx.android.schedulers.AndroidSchedulers
import rx.subscriptions.CompositeSubscription

/**
 * The selector laid over the video: every feed as a row of its stories (a GroupRowsFragment over a
 * PlaylistGroupRowsAdapter) on a see-through background, under a settings entry. Picking a story
 * plays its feed from that story; the row of the playing feed marks the playing story.
 */
class TranslucentBrowseFragment : Fragment(), PlaylistClickListener {
    private val modelStore = D.I().legacyModelStore
    private val rowsAdapter = PlaylistGroupRowsAdapter(this)
    private var rowsFragment: GroupRowsFragment? = null
    private val subscriptions = CompositeSubscription()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.tv_fragment_browse, container, false)
        root.findViewById<View>(R.id.browse_settings).setOnClickListener {
            D.I().eventBus.post(VideoActivity.SettingsClickEvent())
        }
        val rows = GroupRowsFragment.newInstance(resources.getDimensionPixelSize(R.dimen.browse_rows_offset))
        rows.adapter = rowsAdapter
        childFragmentManager.beginTransaction().replace(R.id.browse_rows, rows).commit()
        rowsFragment = rows

        // first() takes a single emission, so later changes in the store do not rebuild the rows
        // while this view lives.
        subscriptions.add(modelStore.feeds().first()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ReportErrorObserver<List<Feed>>("TranslucentBrowseFragment:feeds") { feeds ->
                    rows.setRowFeeds(ArrayList(feeds))
                    // Each feed's stories are loaded by a separate subscription, so rows fill in
                    // as their loads finish, in any order.
                    feeds.forEach { loadStories(it) }
                }))
        return root
    }

    private fun loadStories(feed: Feed) {
        subscriptions.add(modelStore.storiesForSectionid(feed.id).first()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ReportErrorObserver<List<NewsItem>>("TranslucentBrowseFragment:stories") {
                    rowsAdapter.setFeedStories(feed, it)
                }))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // clear() unsubscribes the loads but keeps the container usable, so a recreated view can
        // add new ones.
        subscriptions.clear()
    }

    override fun clickedPlaylistItem(collectionId: String, itemId: String) {
        D.I().eventBus.post(VideoActivity.VideoSelectedEvent(collectionId, itemId))
    }

    /**
     * Back first takes the selection up to the first row; from there it is not handled here.
     */
    fun doBackPress(): Boolean {
        val grid = rowsFragment?.verticalGridView ?: return false
        // Position 0, or -1 when nothing is selected, returns false so that Back falls through to
        // the caller.
        if (grid.selectedPosition <= 0) return false
        grid.setSelectedPosition(0)
        return true
    }

    fun setNowPlaying(playlistId: String?, itemId: String?, duration: Long) {
        rowsAdapter.setNowPlaying(playlistId, itemId, duration)
    }

    /** Selects the playlist's row and, in it, the playlist's current item. */
    fun setPlaylistItemSelectionFromPlaylist(playlist: PlaylistState?) {
        if (playlist == null) return
        val row = rowsAdapter.getPlaylistPosition(playlist.playlistId)
        // A negative position means no row holds that feed, so the row selection is left alone,
        // but the in-row selection is still passed to the adapter.
        if (row >= 0) rowsFragment?.verticalGridView?.setSelectedPosition(row)
        rowsAdapter.setPlaylistItemSelection(playlist.playlistId, playlist.currentIndex)
    }

    fun syncToPlaylist(playlist: PlaylistState?) {
        if (playlist == null) return
        // PlaylistState carries no duration, so 0 is passed.
        setNowPlaying(playlist.playlistId, playlist.currentId, 0)
        setPlaylistItemSelectionFromPlaylist(playlist)
    }

    companion object {
        @JvmStatic
        fun newInstance() = TranslucentBrowseFragment()
    }
}
