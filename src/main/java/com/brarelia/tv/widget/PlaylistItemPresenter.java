/*
 * Draws a playlist story as a card with a thumbnail, a now-playing marker and a duration badge.
 * Clicks are reported both to the PlaylistClickListener and to analytics. Selector gives each row
 * two presenters built with the row's feed id and number: this one for real items, and
 * LoadingPresenter for placeholders, which inflates the same card but binds nothing. Binding loads
 * the cover art through Glide, sets the click handler and chains a focus listener that shows the
 * duration only while the card has focus. Unbinding clears the click handler and the image so a
 * recycled card starts empty.
 */
package com.brarelia.tv.widget;

import android.support.v17.leanback.widget.Presenter;
import android.support.v17.leanback.widget.PresenterSelector;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brarelia.newsappcommon.analyticssupport.AnalyticsEventTracker;
import com.brarelia.newsappcommon.image.AIMSUrlLoaderKt;
import com.brarelia.newsappcommon.model.storables.Feed;
import com.brarelia.newsappcommon.model.storables.NewsItem;
import com.brarelia.newsappcommon.model.store.LegacyModelStore;
import com.brarelia.newsappcommon.model.store.StoryPosition;
import com.brarelia.newsappcommon.rx.ReportErrorObserver;
import com.brarelia.tv.injection.D;
import com.brarelia.tv.util.PlaylistClickListener;
import com.renravel.msnbc.R;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

public class PlaylistItemPresenter extends Presenter {

    /**
     * Caches the card's thumbnail, marker and duration views once per inflated card.
     */
    private class SwatchCardViewHolder extends ViewHolder {
        public ImageView thumb;
        final View nowPlaying;
        final TextView duration;
        boolean focusListenerSet;

        public SwatchCardViewHolder(View view) {
            super(view);
            thumb = (ImageView) view.findViewById(R.id.thumb);
            nowPlaying = view.findViewById(R.id.now_playing);
            duration = (TextView) view.findViewById(R.id.video_duration);
        }
    }

    public static class Selector extends PresenterSelector {
        Presenter mItemPresenter;
        Presenter mLoadingPresenter;
        public Selector(
                PlaylistClickListener playlistClickListener, String collectionId, int position) {
            mItemPresenter = new PlaylistItemPresenter(playlistClickListener, collectionId, position);
            mLoadingPresenter = new LoadingPresenter(collectionId, position);
        }
        @Override
        public Presenter getPresenter(final Object item) {
            // Identity check against the shared placeholder; any other Item, even one without a
            // news item, goes to the item presenter.
            return ((PlaylistGroupRowsAdapter.Item) item) == PlaylistGroupRowsAdapter.Item.LOADING
                    ? mLoadingPresenter : mItemPresenter;
        }
    }

    public static class LoadingPresenter extends PlaylistItemPresenter {

        public LoadingPresenter(String collectionId, int position) {
            // The null click listener is never used, because the loading bind installs no click
            // handler.
            super(null, collectionId, position);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent) {
            final View root =
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.card, parent, false);
            // A plain holder is enough, since nothing is bound into the card.
            return new ViewHolder(root);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, Object item) {
        }

        @Override
        public void onUnbindViewHolder(ViewHolder viewHolder) {
        }

    }

    private PlaylistClickListener playlistClickListener;

    /**
     * Both collaborators are taken from the D.I() container when the presenter is constructed.
     */
    private final AnalyticsEventTracker eventTracker = D.I().getEventTracker();

    private final LegacyModelStore modelStore = D.I().getLegacyModelStore();

    private final String collectionId;

    /**
     * The row number received from PlaylistGroupRowsAdapter; analytics is given this value plus
     * one.
     */
    private int position;

    public PlaylistItemPresenter(
            PlaylistClickListener playlistClickListener, String collectionId, int position) {
        this.collectionId = collectionId;
        this.playlistClickListener = playlistClickListener;
        this.position = position;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        final View root =
                LayoutInflater.from(parent.getContext()).inflate(R.layout.card, parent, false);
        return new SwatchCardViewHolder(root);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final Object item) {

        final SwatchCardViewHolder holder = (SwatchCardViewHolder) viewHolder;
        final PlaylistGroupRowsAdapter.Item listItem = (PlaylistGroupRowsAdapter.Item) item;
        final NewsItem currItem = listItem.getNewsItem();
        String coverArtUrl = null;
        // A null item and an empty cover URL both fall back to the default tile image.
        if (currItem != null && !TextUtils.isEmpty(currItem.getCoverArtUrl())) {
            coverArtUrl = currItem.getCoverArtUrl();
        }
        else {
            coverArtUrl = holder.view.getResources().getString(R.string.default_tile_image_url);
        }

        AIMSUrlLoaderKt.glideAIMSRequest(holder.thumb, coverArtUrl).into(holder.thumb);

        // Read before the new listener is installed, so the replacement can forward focus changes
        // to it.
        View.OnFocusChangeListener focusChangeListener = viewHolder.view.getOnFocusChangeListener();

        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Cards without a news item ignore clicks.
                if (currItem == null) {
                    return;
                }
                playlistClickListener.clickedPlaylistItem(collectionId, currItem.getId());
                // Analytics runs after the click has been handed to the listener. The feed is
                // loaded, then the story's position in it is looked up. trackActionLink then
                // receives the feed's analytics id, title and group, plus the row and story
                // positions. Errors go to ReportErrorObserver and never reach the click listener.
                modelStore.feedById(collectionId)
                        .observeOn(AndroidSchedulers.mainThread())
                        .flatMap(new Func1<Feed, Observable<Void>>() {
                            @Override
                            public Observable<Void> call(final Feed feed) {
                                return modelStore.getPositionInFeed(currItem.getId(), collectionId)
                                        .map(new Func1<StoryPosition, Void>() {
                                            @Override
                                            public Void call(final StoryPosition storyPosition) {
                                                eventTracker.trackActionLink(
                                                        feed.getAnalyticsPlaylistId(),
                                                        feed.getTitle(),
                                                        feed.getGroup(),
                                                        position + 1,
                                                        storyPosition.getPosition()
                                                );
                                                return null;
                                            }
                                        });
                            }
                        })
                        .subscribe(new ReportErrorObserver("PlaylistItemPresenter:ClickAnalytics"));
            }
        });

        // pivot around the vertical center of the card so it stays in place when scaled
        holder.view.setPivotY(holder.thumb.getResources().getDimensionPixelSize(R.dimen.card_height)/2);

        // Reads the shared adapter State, so the marker reflects the most recent setNowPlaying at
        // the time this card was bound.
        if(listItem.getNowPlaying()) {
            holder.nowPlaying.setVisibility(View.VISIBLE);
        } else {
            holder.nowPlaying.setVisibility(View.GONE);
        }
        if (currItem != null) {
            String duration = currItem.getVideoDuration();
            // Live videos show the live label with a leading dot instead of a time.
            if (currItem.getVideoType() == NewsItem.VideoType.Live) {
                holder.duration.setText(holder.duration.getResources().getText(R.string.live));
                holder.duration
                      .setCompoundDrawablesWithIntrinsicBounds(R.drawable.live_dot, 0, 0, 0);
            }
            else if (!TextUtils.isEmpty(duration)) {
                // Expects an hours:minutes:seconds string and drops the hours. For example,
                // "00:03:45.6" splits into 00, 03 and 45.6, the seconds round to 46, and the text
                // becomes "03:46".
                String[] durationParts = duration.split(":");
                String durationText = String.format(durationParts[1] + ":%02d",
                          Math.round(Double.parseDouble(durationParts[2])));
                holder.duration.setText(durationText);
                // Clears any live dot a recycled card may still carry.
                holder.duration
                        .setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            else {
                holder.duration.setText("");
                holder.duration
                        .setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        }

        if (!holder.focusListenerSet) {
            holder.focusListenerSet = true;
            viewHolder.view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (focusChangeListener != null) {
                        focusChangeListener.onFocusChange(v, hasFocus);
                    }
                    // The duration shows only while the card is focused, and never when the text is
                    // "00:00". INVISIBLE keeps its layout space, so the card does not shift.
                    holder.duration.setVisibility(hasFocus && !holder.duration.getText().equals("00:00") ? View.VISIBLE : View.INVISIBLE);
                }
            });
        }

    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        // Drops the click handler, cancels any pending Glide load and removes the drawable, so a
        // recycled card does not show the previous image.
        viewHolder.view.setOnClickListener(null);
        ImageView thumb = ((SwatchCardViewHolder) viewHolder).thumb;
        Glide.with(thumb).clear(thumb);
        thumb.setImageDrawable(null);

    }

}
