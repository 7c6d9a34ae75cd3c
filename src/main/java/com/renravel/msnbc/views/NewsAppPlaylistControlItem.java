/*
 * Builds one clickable video tile per item into a container and splits the screen width evenly
 * between them. A click posts a VideoSelectedEvent carrying the item and the whole playlist.
 * unregisterFromEvents cleans up every tile created since the last cleanup.
 */
package com.renravel.msnbc.views;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.brarelia.newsappcommon.application.NBCApplication;
import com.brarelia.newsappcommon.model.data.NewsItemSwatch;
import com.brarelia.newsappcommon.views.TileView;
import com.renravel.msnbc.R;
import com.renravel.msnbc.busevents.VideoSelectedEvent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class NewsAppPlaylistControlItem {
    private final NewsAppThumbnailFactory imageViewThumbnailFactory = new NewsAppThumbnailFactory();

    private final ArrayList<NewsItemSwatch> videoItems;
    /**
     * Collects the tiles from every setup call until unregisterFromEvents clears it.
     */
    private final Set<TileView> tiles = new HashSet<>();
    private final ViewGroup container;
    private final CopyOnWriteArrayList<NewsItemSwatch> playlistItems;

    public NewsAppPlaylistControlItem(ViewGroup container, ArrayList<NewsItemSwatch> videoItems, CopyOnWriteArrayList<NewsItemSwatch> playlistItems) {
        this.videoItems = videoItems;
        this.container = container;
        this.playlistItems = playlistItems;
    }

    public void setup() {
        container.removeAllViews();
        for (final NewsItemSwatch item : videoItems) {
            // Inflated against the container without attaching, so the layout params come from the
            // container. setupTile casts them to LinearLayout params, so the container must be a
            // LinearLayout.
            final ViewGroup layout = (ViewGroup) LayoutInflater.from(container.getContext()).inflate(R.layout.video_block_view, container, false);
            setupTile(item, layout);
            setupClicks(item, layout);

            container.addView(layout);
        }
    }

    private void setupTile(NewsItemSwatch item, ViewGroup layout) {
        TileView view = new TileView(layout, item, imageViewThumbnailFactory.createThumbnail());
        view.setup(true);
        tiles.add(view);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout.getLayoutParams();
        // Each tile gets an equal share of the screen width; for example, 1080 px and 4 items give
        // 270 px. With no items this line is never reached, so there is no division by zero.
        params.width = container.getContext().getResources().getDisplayMetrics().widthPixels / videoItems.size();
    }

    private void setupClicks(final NewsItemSwatch item, ViewGroup layout) {
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBCApplication.getEventBus().post(new VideoSelectedEvent(item, playlistItems));
            }
        });
    }

    public void unregisterFromEvents() {
        for (TileView view : tiles) {
            view.cleanUp();
        }
        tiles.clear();
    }
}
