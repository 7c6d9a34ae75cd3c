/*
 * Contract for a video player view that keeps a list of clips, each with an optional ad item. It
 * tracks a current position, plays by position or by clip, exposes the clips, current clip and
 * position, and has lifecycle hooks.
 */
package com.brarelia.newsappcommon.views;

import android.view.View;

import com.brarelia.newsappcommon.model.data.NewsItem;
import com.brarelia.newsappcommon.model.data.VideoNewsItem;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public interface VideoPlayerControl {

    public void onPause();
    public void onResume();

    public void enqueueVideo(VideoNewsItem clip, NewsItem adItem);

    public void setClips(ArrayList<VideoNewsItem> clips, int pos, boolean scorebarVisible);

    public boolean stopVideos();

    public void onDestroy();

    public void refreshVideos();

    public void playFromPosition(int pos, boolean fromEmbeds);

    public void playVideo(VideoNewsItem clip, NewsItem adItem, boolean fromEmbeds);

    public VideoNewsItem getCurrentVideo();

    public int getCurrentPosition();

    public View getCurrentVideoView();

    public CopyOnWriteArrayList<VideoNewsItem> getClips();


}
