/*
 * Phone video player view that inflates a layout holding a VideoPlayerFragment. It drives the
 * fragment from two index-aligned lists, one of clips and one of the ad item for each clip, with
 * clipStreamPosition as the current index. Construction finds the fragment and wires its
 * completion, navigation, share and save callbacks. The completion and navigation callbacks all go
 * through playFromPosition. Because setupPlayer calls getCurrentVideo, construction also fills the
 * lists from Model when none are set, so they are non-null afterwards.
 */
package com.brarelia.newsappcommon.views;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.brarelia.newsappcommon.R;
import com.brarelia.newsappcommon.activities.NBCActivity;
import com.brarelia.newsappcommon.analyticssupport.EventTracker;
import com.brarelia.newsappcommon.fragments.VideoPlayerFragment;
import com.brarelia.newsappcommon.model.Model;
import com.brarelia.newsappcommon.model.data.NewsItem;
import com.brarelia.newsappcommon.model.data.NewsItemSwatch;
import com.brarelia.newsappcommon.model.data.VideoNewsItem;
import com.brarelia.newsappcommon.utils.VideoPlayerHelper;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class VideoPlayerControlPhone extends RelativeLayout implements VideoPlayerControl {

    private VideoPlayerFragment player;

    private CopyOnWriteArrayList<VideoNewsItem> clipStream;
    /**
     * Kept the same size as clipStream, with a null entry where a clip has no ad, because
     * playFromPosition reads both lists at the same index.
     */
    private CopyOnWriteArrayList<NewsItem> adClipStream;
    /**
     * May hold an out-of-range index after stepping past either end; getCurrentVideo then returns
     * null.
     */
    private int clipStreamPosition = 0;
    private static final int NO_POSITION = -1;

    public VideoPlayerControlPhone(Context context) {
        super(context);
        init(context);
    }

    public VideoPlayerControlPhone(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VideoPlayerControlPhone(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.videoplayer_control_phone, this);

        findViews();

        setupPlayer();

    }

    private void findViews() {
        // Requires the context to be an NBCActivity whose layout declares the fragment as
        // videoPlayer; setupPlayer dereferences player straight away.
        player = (VideoPlayerFragment) ((NBCActivity)getContext())
                .getSupportFragmentManager()
                .findFragmentById(R.id.videoPlayer);
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public boolean stopVideos() {
        if(player != null)
            player.getVideoView().pause();
        return false;
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void refreshVideos() {

    }

    private void setupPlayer() {
        final Model model = new Model();

        // After the last clip, say position 2 of 3, index 3 is stored but nothing loads.
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                VideoPlayerHelper.resetMediaPlayer(mp, player.getVideoView().getHolder());
                EventTracker.trackEventVideoComplete(getCurrentVideo());
                playFromPosition(clipStreamPosition + 1, false);
            }
        });

        // The first listener steps forward one clip and the second steps back one.
        player.setPreviousNextListeners(new OnClickListener(){

            @Override
            public void onClick(View v) {
                playFromPosition(clipStreamPosition + 1, false);
            }
        },
                new OnClickListener(){

                    @Override
                    public void onClick(View v) {
                        playFromPosition(clipStreamPosition - 1, false);
                    }
                });

        player.setShareListener(new OnClickListener() {

            @Override
            public void onClick(View sourceView) {
                shareVideo();
            }
        });

        // Save wiring happens only if a clip exists at construction, and the favourite flag is
        // read once here. The toggle casts the button's tag to Integer and uses it as the video
        // id.
        VideoNewsItem currentVideo = getCurrentVideo();
        if (currentVideo != null){
            boolean isLiked = model.getFavourites().isFavourite(currentVideo.getId());
            player.setSaveListener(isLiked, currentVideo.getId(), new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    if (isChecked){
                        model.getFavourites().addFavorite( (Integer) buttonView.getTag());
                    }else{
                        model.getFavourites().removeFavorite( (Integer) buttonView.getTag());
                    }
                }
            });
        }

    }

    /**
     * Both lists are replaced with copies, and the ads are padded with nulls to stay aligned; the
     * current position is left as it was.
     */
    public void setClips(ArrayList<VideoNewsItem> clips, int pos, boolean scorebarVisible) {

        clipStream = new CopyOnWriteArrayList<VideoNewsItem>(clips);
        adClipStream = new CopyOnWriteArrayList<NewsItem>();
        for (int i = 0; i < clipStream.size(); i++) {
            adClipStream.add(null);
        }
    }

    /**
     * Stores pos before the range check. For example, with 3 clips, pos 3 loads nothing and
     * becomes the current position.
     */
    public void playFromPosition(int pos, boolean fromEmbeds) {
        clipStreamPosition = pos;

        if (clipStreamPosition < clipStream.size() && clipStreamPosition > -1) {
            player.loadVideo(clipStream.get(pos), true, adClipStream.get(pos), fromEmbeds);
        }
    }

    /**
     * A clip whose id is not found is inserted at the front with its ad, shifting the others up
     * one. A known clip keeps its slot and only its ad is replaced.
     */
    public void playVideo(VideoNewsItem clip, NewsItem adItem, boolean fromEmbeds) {
        int position = getPosition(clip.getId());
        if (position < 0) {
            clipStreamPosition = 0;
            clipStream.add(clipStreamPosition, clip);
            adClipStream.add(clipStreamPosition, adItem);
        } else {
            clipStreamPosition = position;
            adClipStream.set(clipStreamPosition, adItem);

        }
        playFromPosition(clipStreamPosition, fromEmbeds);
    }

    public void enqueueVideo(VideoNewsItem clip, NewsItem adItem) {

    }

    /**
     * When no lists exist, it fills them from Model's getVideos(20), pads the ads with nulls and
     * loads the clip at the current index, passing false where playFromPosition passes true. It
     * returns null when the index is out of range.
     */
    public VideoNewsItem getCurrentVideo() {

        if (clipStream == null) {
            clipStream = new CopyOnWriteArrayList<VideoNewsItem>(new Model().getVideos(20));
            adClipStream = new CopyOnWriteArrayList<NewsItem>();
            for (int i = 0; i < clipStream.size(); i++) {
                adClipStream.add(null);
            }
            if (clipStreamPosition < clipStream.size() && clipStreamPosition > -1) {
                player.loadVideo(clipStream.get(clipStreamPosition), false, adClipStream.get(clipStreamPosition), false);
            }
        }
        return (clipStreamPosition < clipStream.size() && clipStreamPosition > -1) ? clipStream.get(clipStreamPosition) : null;
    }

    @Override
    public int getCurrentPosition() {
        return clipStreamPosition;
    }

    public View getCurrentVideoView() {
        return null;
    }

    @Override
    public CopyOnWriteArrayList<VideoNewsItem> getClips() {
        return clipStream;
    }

    public void notifyLoadStart() {

        player.notifyLoadStart();

    }

    /**
     * Shows a share popup centred on this view, or does nothing without a current clip.
     */
    private void shareVideo(){
        VideoNewsItem currentVideo = getCurrentVideo();
        if (currentVideo == null) {
            return;
        }
        SharePopup popup = new SharePopup(this, new NewsItemSwatch(currentVideo));
        popup.onCreate();
        View rootView = this;
        popup.showAtLocation(rootView, Gravity.CENTER, 0, 0);
    }

    /**
     * Returns the first matching index and skips null entries; -1 makes playVideo insert the clip
     * as new.
     */
    private int getPosition(int videoId) {
        int position = -1;
        for (int i = 0; i < clipStream.size(); i++) {
            VideoNewsItem videoNewsItem = clipStream.get(i);
            if (videoNewsItem != null && videoNewsItem.getId() == videoId) {
                position = i;
                break;
            }
        }

        return position;
    }


    public VideoPlayerFragment getPlayer() {
        return player;
    }

}
