/*
 * Draws each news item in the heads-up row as a tile with a thumbnail, a title and a now-playing
 * marker. onCreateViewHolder inflates the tile and caches its child views. onBindViewHolder fills
 * them from a NewsItem and wires a click that posts a video-selected event on the shared event
 * bus. onUnbindViewHolder removes the click and the image before the view is recycled. The
 * now-playing id is shared by the whole presenter and is read only during binding, so tiles
 * already bound keep their marker until they are bound again.
 */
package com.brarelia.tv.widget;

import android.support.v17.leanback.widget.Presenter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brarelia.newsappcommon.image.AIMSUrlLoaderKt;
import com.brarelia.newsappcommon.model.storables.NewsItem;
import com.brarelia.tv.app.VideoActivity;
import com.brarelia.tv.injection.D;
import com.renravel.msnbc.R;

public class HeadsUpItemPresenter extends Presenter {

    /**
     * Looks up the tile's child views once per inflated view, so binds do not repeat findViewById.
     */
    private class TileViewHolder extends ViewHolder {
        final ImageView thumb;
        final TextView title;
        final View nowPlaying;

        public TileViewHolder(View view) {
            super(view);
            thumb = (ImageView) view.findViewById(R.id.tile_thumb);
            title = (TextView) view.findViewById(R.id.tile_title);
            nowPlaying = view.findViewById(R.id.tile_now_playing);
        }
    }

    /**
     * Starts empty, so no tile shows the marker until setNowPlaying supplies an id.
     */
    private String nowPlayingId = "";

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        final View root =
                LayoutInflater.from(parent.getContext()).inflate(R.layout.heads_up_item, parent, false);
        return new TileViewHolder(root);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {

        TileViewHolder holder = (TileViewHolder) viewHolder;
        final NewsItem currItem = (NewsItem) item;

        String url = currItem.getCoverArtUrl();
        // A null or empty cover URL falls back to the default tile image from resources.
        if (TextUtils.isEmpty(url)) {
            url = holder.view.getResources().getString(R.string.default_tile_image_url);
        }

        AIMSUrlLoaderKt.glideAIMSRequest(holder.thumb, url).into(holder.thumb);

        holder.title.setText(currItem.getTitle());

        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The event carries only the item id; its first argument is always null here.
                D.I().getEventBus().post(new VideoActivity.VideoSelectedEvent(null, currItem.getId()));
            }
        });

        // Setting visibility in both branches matters because recycled tiles may still show the
        // marker from an earlier item.
        if (currItem.getId().equals(nowPlayingId)) {
            holder.nowPlaying.setVisibility(View.VISIBLE);
        }
        else {
            holder.nowPlaying.setVisibility(View.GONE);
        }
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        viewHolder.view.setOnClickListener(null);
        ImageView thumb = ((TileViewHolder) viewHolder).thumb;
        Glide.with(thumb).clear(thumb);
        thumb.setImageDrawable(null);
    }

    public void setNowPlaying(String id) {
        nowPlayingId = id;
    }

}
