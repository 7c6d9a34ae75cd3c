/*
 * Shows the videos of one playlist in a horizontal pager under a title line. A single list object
 * is handed to the pager adapter the first time content arrives. After that, every load clears and
 * refills the same list and calls notifyDataSetChanged, so the adapter always reads current
 * contents. Content comes from a playlist's section id through the model, from a given collection,
 * or from single inserts. An Otto subscription refreshes or loads playlists as sections arrive.
 * The control can also be shown or hidden with a fade or a vertical slide.
 */
package com.renravel.msnbc.views;

import android.content.Context;
import android.content.res.Configuration;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brarelia.newsappcommon.busevents.SectionUpdateEvent;
import com.brarelia.newsappcommon.model.Model;
import com.brarelia.newsappcommon.model.data.NewsItemSwatch;
import com.brarelia.newsappcommon.model.data.NewsItemType;
import com.squareup.otto.Subscribe;
import com.renravel.msnbc.R;
import com.renravel.msnbc.adapters.PlaylistControlPagerAdapter;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Pager of the videos in a playlist, with the playlist title.
 */
public class NewsAppVideoPlaylistControl extends RelativeLayout {

    private Model model;
    private ViewPager videoBrowser;
    private TextView playlistTitle;
    private NewsItemSwatch currentPlaylist;
    /**
     * Final and mutated in place because the adapter holds this exact list; the copy-on-write type
     * lets addVideo's loop read a snapshot while the list changes.
     */
    private final CopyOnWriteArrayList<NewsItemSwatch> swatchesVideos = new CopyOnWriteArrayList<NewsItemSwatch>();

    public NewsAppVideoPlaylistControl(Context context) {
        this(context, null);
    }

    public NewsAppVideoPlaylistControl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewsAppVideoPlaylistControl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The model must exist before init, since later loads and the bus handler read through it.
        model = new Model();
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.video_selector, this);
        findViews();
    }

    /**
     * Forces the pager to rebuild its pages for the new configuration, if content was ever loaded.
     */
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (videoBrowser.getAdapter() != null) {
            videoBrowser.getAdapter().notifyDataSetChanged();
        }
    }

    private void findViews() {
        videoBrowser = (ViewPager) this.findViewById(R.id.storyBrowser);
        playlistTitle = (TextView) this.findViewById(R.id.playlistTitle);
    }

    /**
     * A null playlist empties the list and the title but creates no adapter. The method returns
     * the same list the pager shows, not a copy.
     */
    public Collection<NewsItemSwatch> loadVideosForPlaylist(NewsItemSwatch playlist) {
        swatchesVideos.clear();
        currentPlaylist = playlist;

        if (playlist != null) {
            model.addStoriesFromSectionId(swatchesVideos, playlist.id);
            if (videoBrowser.getAdapter() != null) {
                videoBrowser.getAdapter().notifyDataSetChanged();
            } else {
                videoBrowser.setAdapter(new PlaylistControlPagerAdapter(swatchesVideos));
            }
        } else if (videoBrowser.getAdapter() != null) {
            videoBrowser.getAdapter().notifyDataSetChanged();
        }

        playlistTitle.setText(playlist != null ? playlist.title : "");
        // Every load goes back to the first page.
        videoBrowser.setCurrentItem(0);

        return swatchesVideos;
    }

    public void loadVideos(Collection<NewsItemSwatch> videos) {
        swatchesVideos.clear();
        swatchesVideos.addAll(videos);
        // Clearing currentPlaylist means later section updates go down the handler's other branch
        // and may replace these videos with a playlist.
        currentPlaylist = null;

        if (videoBrowser.getAdapter() != null) {
            videoBrowser.getAdapter().notifyDataSetChanged();
        } else {
            videoBrowser.setAdapter(new PlaylistControlPagerAdapter(swatchesVideos));
        }

        playlistTitle.setText("");
        videoBrowser.setCurrentItem(0);
    }

    /**
     * A video whose id is already present is ignored. A position past the end appends, e.g. with 3
     * items and position 5 it lands at index 3. A negative position makes the list throw. Without
     * an adapter the list still grows but nothing is shown.
     */
    public void addVideo(NewsItemSwatch video, int position) {
        for (NewsItemSwatch vid : swatchesVideos) {
            if (vid.id == video.id) {
                return;
            }
        }
        if (position < swatchesVideos.size()) {
            swatchesVideos.add(position, video);
        } else {
            swatchesVideos.add(video);
        }
        if (videoBrowser.getAdapter() != null) {
            videoBrowser.getAdapter().notifyDataSetChanged();
        }
    }

    public void toggleVisibility(boolean isShown, boolean doFadeAnimation) {
        if (isShown) {
            animateShow(doFadeAnimation);
        } else {
            animateHide(doFadeAnimation);
        }
    }

    /**
     * Nothing happens if already GONE. Otherwise it fades out over 500 ms or slides down by the
     * measured height over 300 ms, and the view is set to GONE right after the animation starts.
     */
    private void animateHide(boolean doFadeAnimation) {
        if (getVisibility() != View.GONE) {
            Animation anim = null;
            if (doFadeAnimation) {
                anim = new AlphaAnimation(1.0f, 0.0f);
                anim.setDuration(500);
            } else {
                anim = new TranslateAnimation(0.0f, 0.0f, 0.0f, getMeasuredHeight());
                anim.setDuration(300);
            }
            anim.setFillBefore(true);
            startAnimation(anim);
            setVisibility(View.GONE);
        }
    }

    /**
     * Visibility is set before the animation starts. It slides up from the measured height, so a
     * view that has never been measured gets a zero-distance slide.
     */
    private void animateShow(boolean doFadeAnimation) {
        if (getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
            Animation anim = null;
            if (doFadeAnimation) {
                anim = new AlphaAnimation(0.0f, 1.0f);
                anim.setDuration(500);
            }
            else {
                anim = new TranslateAnimation(0.0f, 0.0f, getMeasuredHeight(), 0.0f);
                anim.setDuration(300);
            }
            startAnimation(anim);
        }
    }

    /**
     * Assumes any adapter on the pager is a PlaylistControlPagerAdapter and only clears its views;
     * the list is kept.
     */
    public void cleanUp() {
        if (videoBrowser != null) {
            PlaylistControlPagerAdapter adapter = (PlaylistControlPagerAdapter) videoBrowser.getAdapter();
            if (adapter != null) {
                adapter.clearViews();
            }
        }
    }

    /**
     * Otto delivers this only while the instance is registered on the bus. If a playlist with an
     * originalId is showing, a matching section only refreshes the pager without reloading the
     * list. Otherwise the cached item for the section is loaded when its type is playlist.
     */
    @Subscribe
    public void onNewSectionLoaded(SectionUpdateEvent event) {
        if (currentPlaylist != null && currentPlaylist.originalId != null) {
            if (currentPlaylist.id == event.sectionId) {
                videoBrowser.getAdapter().notifyDataSetChanged();
            }
        }
        else {
            NewsItemSwatch playlist = new NewsItemSwatch(model.getNewsItemCached(event.sectionId));
            if (playlist != null && playlist.type == NewsItemType.playlist) {
                loadVideosForPlaylist(playlist);
            }
        }
    }
}
