/*
 * Exposes exactly one row: a ListRow of playlist tiles drawn by HeadsUpListRowPresenter and
 * HeadsUpItemPresenter. Each get call builds a fresh item adapter from the current playlist and
 * pushes the stored now-playing id into its tile presenter. A setNowPlaying call therefore shows
 * only after the row is fetched again. refresh and setRowItemSelection act on the last adapter
 * built and on the row presenter's grid.
 */
package com.brarelia.tv.widget;

import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.ListRow;
import android.support.v17.leanback.widget.ObjectAdapter;
import android.support.v17.leanback.widget.SinglePresenterSelector;

import com.brarelia.newsappcommon.model.storables.NewsItem;

import java.util.List;

public class HeadsUpRowsAdapter extends ObjectAdapter {

    public static class HeadsUpItemAdapter extends ArrayObjectAdapter {

        public HeadsUpItemAdapter() {
            super(new HeadsUpItemPresenter());
        }
    }

    private HeadsUpListRowPresenter rowPresenter = new HeadsUpListRowPresenter();
    private HeadsUpItemAdapter headsUpItemAdapter = null;
    private List<NewsItem> playlistItems = null;

    private String nowPlayingId = "";

    public HeadsUpRowsAdapter(List<NewsItem> playlistItems) {
        setPresenterSelector(new SinglePresenterSelector(rowPresenter));
        this.playlistItems = playlistItems;
    }

    @Override
    public int size() {
        // Always one row, whatever the playlist length.
        return 1;
    }

    @Override
    public Object get(int position) {
        // refresh relies on this field, so get must have run at least once before refresh is
        // called.
        headsUpItemAdapter = new HeadsUpItemAdapter();
        headsUpItemAdapter.addAll(0, playlistItems);

        // The presenter is looked up through the first item, so the playlist must not be empty
        // here.
        HeadsUpItemPresenter presenter =
                (HeadsUpItemPresenter) headsUpItemAdapter.getPresenter(playlistItems.get(0));

        presenter.setNowPlaying(nowPlayingId);

        return new ListRow(headsUpItemAdapter);
    }

    public void setPlaylistItems(List<NewsItem> playlistItems) {
        this.playlistItems = playlistItems;
        // Marks the single row as changed, so the view fetches it again through get and picks up
        // the new list.
        notifyItemRangeChanged(0, size());
    }

    public void refresh() {
        headsUpItemAdapter.notifyArrayItemRangeChanged(0, playlistItems.size());
    }

    public void setRowItemSelection(int index) {
        // The grid exists only after the row presenter has created a row view; before that, the
        // selection request is dropped.
        if(rowPresenter.getGridView() != null)
            rowPresenter.getGridView().setSelectedPosition(index);
    }

    public void setNowPlaying(String nowPlayingId) {
        this.nowPlayingId = nowPlayingId;
    }
}
