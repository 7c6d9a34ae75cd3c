/*
 * Builds the vertical list of playlist rows, one ListRow per feed. Each row holds a
 * PlaylistItemAdapter that shows placeholder cards until its stories arrive. setFeeds must run
 * first, because it rebuilds the rows and the map from feed id to adapter that setFeedStories,
 * containsFeed and notifyList depend on. Every Item built here shares the single State instance.
 * setNowPlaying therefore moves the now-playing marker by changing that State and refreshing the
 * affected rows, without rebuilding any items. One DescriptionListRowPresenter draws all rows and
 * also carries item selection.
 */
package com.brarelia.tv.widget;

import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.DescriptionListRowPresenter;
import android.support.v17.leanback.widget.HeaderItem;
import android.support.v17.leanback.widget.ListRow;
import android.support.v17.leanback.widget.ObjectAdapter;
import android.support.v17.leanback.widget.Presenter;
import android.support.v17.leanback.widget.PresenterSelector;

import com.brarelia.newsappcommon.instrumentation.NBCLog;
import com.brarelia.newsappcommon.model.storables.Feed;
import com.brarelia.newsappcommon.model.storables.NewsItem;
import com.brarelia.tv.util.PlaylistClickListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A vertical adapter of playlist rows, each row backed by a horizontal ArrayObjectAdapter.
 */
public class PlaylistGroupRowsAdapter extends ObjectAdapter {

    /**
     * Shared by reference with every Item this adapter creates; setNowPlaying changes its fields
     * in place.
     */
    public final State state = new State();
    /**
     * A story in a playlist row, or the LOADING placeholder.
     */
    public static class Item {
        /**
         * PlaylistItemPresenter.Selector compares this by identity to choose the loading
         * presenter. Its news item and state are null, so getNowPlaying must not be called on it.
         */
        public static final Item LOADING = new Item(null, null, null);
        public final NewsItem newsItem;
        private final State state;
        private final String playlistId;

        public Item(final NewsItem newsItem, final String playlistId, final State state) {
            this.newsItem = newsItem;
            this.state = state;
            this.playlistId = playlistId;
        }

        public NewsItem getNewsItem() {
            return newsItem;
        }

        public boolean getNowPlaying() {
            // True only when both the video and the playlist match, so the same video in another
            // row shows no marker.
            return newsItem.getId().equals(state.nowPlayingVideoId) && playlistId
                    .equals(state.nowPlayingPlaylistId);
        }

    }

    public static class State {
        long nowPlayingDuration;
        String nowPlayingVideoId;
        String nowPlayingPlaylistId;
    }

    public static class PlaylistItemAdapter extends ArrayObjectAdapter {

        public PlaylistItemAdapter(
                final PlaylistClickListener playlistClickListener, String collectionId, int position) {
            super(new PlaylistItemPresenter.Selector(playlistClickListener, collectionId, position));
        }

        @Override
        public int size() {
            // An empty row reports five items, so five loading cards fill it until stories are
            // set.
            return super.size() == 0 ? 5 : super.size();
        }

        @Override
        public Object get(final int position) {
            // Positions past the real items yield the LOADING placeholder, and so does every
            // position of an empty row.
            return super.size() == 0 || position >= super.size() ? Item.LOADING : super.get(position);
        }
    }

    private final List<ListRow> playlistRows = new ArrayList<>();
    private String mNowPlayingPlaylist;
    private List<? extends Feed> feeds = Collections.emptyList();
    private final Map<String, PlaylistItemAdapter> itemAdapters = new HashMap<>();
    private final PlaylistClickListener playlistClickListener;
    private final DescriptionListRowPresenter rowPresenter = new DescriptionListRowPresenter();

    public PlaylistGroupRowsAdapter(final PlaylistClickListener playlistClickListener) {
        setPresenterSelector(new PresenterSelector() {
            @Override
            public Presenter getPresenter(final Object item) {
                return rowPresenter;
            }
        });
        this.playlistClickListener = playlistClickListener;
        // Ids come from getId, the hash of the feed id, so a row keeps its id when the feed list
        // is replaced.
        setHasStableIds(true);
    }

    public void setFeeds(final List<? extends Feed> feeds) {
        this.feeds = feeds;
        playlistRows.clear();
        itemAdapters.clear();
        int index = 0;
        for (Feed feed : feeds) {
            // The header id is the 0-based index, while the item presenter receives the 1-based
            // row number; for example, the third feed gets header 2 and presenter position 3.
            final int position = index++;
            final HeaderItem header = new HeaderItem(position, feed.getTitle());
            final PlaylistItemAdapter adapter = new PlaylistItemAdapter(playlistClickListener, feed.getId(), position + 1);
            // The row id uses the same hash as getId, which keeps the two consistent.
            final ListRow row = new ListRow(feed.getId().hashCode(), header, adapter);
            playlistRows.add(row);
            itemAdapters.put(feed.getId(), adapter);
        }
        notifyChanged();
    }

    @Override
    public long getId(int position) {
        return feeds.get(position).getId().hashCode();
    }

    /**
     * Set the stories into a playlist. An empty list leaves the row showing loading placeholders.
     */
    public void setFeedStories(Feed feed, List<? extends NewsItem> stories) {
        final PlaylistItemAdapter adapter = itemAdapters.get(feed.getId());
        if (adapter != null) {
            // Clearing first means the stories replace the old ones rather than being appended; an
            // empty list takes the row back to its five placeholders.
            adapter.clear();
            for (NewsItem newsItem : stories) {
                adapter.add(new PlaylistGroupRowsAdapter.Item(newsItem, feed.getId(), state));
            }
            // Also notifies this adapter so the vertical list rebinds the row itself.
            notifyPlaylistChanged(feed.getId());
        }
        else {
            NBCLog.w(
                    "PlaylistGroupRowsAdapter",
                    "Not setting stories for feed not in this adapter");
        }
    }

    public boolean containsFeed(String feedId) {
        return itemAdapters.get(feedId) != null;
    }

    @Override
    public int size() {
        return feeds.size();
    }

    @Override
    public Object get(int position) {
        return playlistRows.get(position);
    }

    public ContentListRowPresenter getRowPresenter(Object playlist) {
        return (ContentListRowPresenter) getPresenter(playlist);
    }

    public void notifyPlaylistChanged(String feedId) {
        notifyItemRangeChanged(getPlaylistPosition(feedId), 1);
    }

    public void notifyPlaylistRemoved(String feedId) {
        for (int i = 0; i < feeds.size(); i++) {
            if (feeds.get(i).getId().equals(feedId)) {
                // Removes the entry from the list passed to setFeeds, so that list must support
                // removal.
                feeds.remove(i);
                playlistRows.remove(i);
                itemAdapters.remove(feedId);

                notifyChanged();
                return;
            }
        }
    }

    public void resetRow(int rowPosition) {
        notifyItemRangeChanged(rowPosition, 1);
    }

    public int getPlaylistPosition(String feedId) {
        for (int i = 0; i < feeds.size(); i++) {
            if (feeds.get(i).getId().equals(feedId)) {
                return i;
            }
        }
        // Returns -1 when no feed has that id.
        return -1;
    }

    private void notifyList(String playlistId) {
        final PlaylistItemAdapter adapter = itemAdapters.get(playlistId);
        if (adapter != null) {
            // Uses the padded size, so placeholder slots are rebound as well as real items.
            adapter.notifyArrayItemRangeChanged(0, adapter.size());
        }
    }

    public void setNowPlaying(String playlistId, String videoId, long duration) {
        state.nowPlayingVideoId = videoId;
        state.nowPlayingDuration = duration;
        state.nowPlayingPlaylistId = playlistId;
        // Refreshes the new playlist's row first, then the previously playing one so its old
        // marker clears. The old id must be read before it is overwritten below. On the first call
        // the previous id is null, the HashMap lookup finds nothing, and only one row is
        // refreshed.
        notifyList(playlistId);
        notifyList(mNowPlayingPlaylist);
        mNowPlayingPlaylist = playlistId;
    }

    public void setPlaylistItemSelection(String feedId, int itemIndex) {
        // Selection is delegated to the shared row presenter, keyed by feed id.
        rowPresenter.setPlaylistItemSelection(feedId, itemIndex);
    }
}
