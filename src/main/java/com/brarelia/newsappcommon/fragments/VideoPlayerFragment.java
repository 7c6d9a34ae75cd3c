/*
 * Shows one video news item in a player. onCreateView inflates the layout, links
 * NBCMediaController to NBCVideoView and installs the listeners. loadVideo later sets the item,
 * the title and the main art image, and can start playback through playVideo. The main art image
 * covers the video area until onPrepared hides the progress bar, fades the art out and the video
 * in, and sets up captions unless a pre-roll is playing. vidPos carries the playback position from
 * onPause to onResume, and the public setters pass a parent's listeners into the controller and
 * video view, so they need onCreateView to have run first.
 */
package com.brarelia.newsappcommon.fragments;

import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brarelia.newsappcommon.R;
import com.brarelia.newsappcommon.analyticssupport.EventTracker;
import com.brarelia.newsappcommon.application.NBCApplication;
import com.brarelia.newsappcommon.images.NBCImageLoader;
import com.brarelia.newsappcommon.interfaces.Thumbnail;
import com.brarelia.newsappcommon.model.data.NewsItem;
import com.brarelia.newsappcommon.model.data.NewsItemSwatch;
import com.brarelia.newsappcommon.model.data.VideoNewsItem;
import com.brarelia.newsappcommon.utils.VideoPlayerHelper;
import com.brarelia.newsappcommon.views.ImageViewThumbnailFactory;
import com.brarelia.newsappcommon.views.NBCMediaController;
import com.brarelia.newsappcommon.views.NBCVideoView;
import com.brarelia.newsappcommon.views.SharePopup;

/**
 * class used to display a full video player with media controls and expand/share
 * button
 */
public class VideoPlayerFragment extends Fragment
{
    // ===================================
    // MEMBERS
    // ===================================

    private ImageView thumbExpand;
    /**
     * Tapped to start playback; hidden once playVideo starts and handed to the error helper.
     */
    private View playIcon;
    private NBCVideoView vidView;
    private NBCMediaController mediaControl;
    /**
     * Last value of getCurrentPosition, saved in onPause and sought to in onResume; it is not put
     * in the saved instance state, so it starts at 0 when the fragment is recreated.
     */
    private int vidPos;
    /**
     * Placeholder image shown over the video area until the video is prepared.
     */
    private Thumbnail mainArt;
    private ProgressBar progressBarVideo;
    /**
     * Set only by loadVideo; while it is null, playVideo and the autoplay in setupVideoView do
     * nothing.
     */
    private VideoNewsItem vidItem;
    /**
     * Passed along with vidItem to setVideoFromNewsItem each time a video source is set.
     */
    private NewsItem adNewsItem;

    private TextView titleView;
    private TextView captionsView;

    // ===================================
    // PUBLIC METHODS
    // ===================================

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // create the view, grab user controls
        View result = inflater.inflate(R.layout.videoplayer_fragment, container, false);
        // setup main art view
        mainArt = new ImageViewThumbnailFactory().createThumbnail();

        // Order matters: findViews fills the fields the later setup calls use, and
        // setupMediaControl links the controller to the video view before setupVideoView hands it
        // the same controller.
        findViews(result);
        setupMediaControl();
        setupVideoView(savedInstanceState);
        setPlayClick();
        setupCCButton();

        return result;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // seek to last position & show mediaControl
        vidView.seekTo(vidPos);
        // Restores the position captured in onPause and shows the controller for the timeout taken
        // from the app values.
        mediaControl.show(NBCApplication.getInstance().getAppVals().getMediaControllerTimeout());
        // resume ad update runnable
        vidView.resumeAdUpdateRunnable();
    }

    @Override
    public void onPause()
    {
        // remember position, pause ad update runnable
        vidPos = vidView.getCurrentPosition();
        vidView.pauseAdUpdateRunnable();
        // pause the video
        try
        {
            // Any exception from pause is caught and printed, so super.onPause is still reached.
            vidView.pause();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // The main art is resized before the video view, so both take the new height for the same
        // orientation.
        adjustMainArtToOrientation(newConfig.orientation);
        adjustToOrientation(newConfig);
    }

    // allow elements from a parent activity/fragment to inject themselves
    public void setPreviousNextListeners(View.OnClickListener next, View.OnClickListener prev)
    {
        // These setters use mediaControl or vidView, which are only assigned in onCreateView;
        // calling them before that throws a NullPointerException.
        mediaControl.setPrevNextListeners(next, prev);
    }

    // allow elements from a parent activity/fragment to inject themselves
    public void setShareListener(View.OnClickListener share)
    {
        mediaControl.setShareListener(share);
    }

    // allow elements from a parent activity/fragment to inject themselves
    public void setSaveListener(boolean isSaved, Object buttonTag, CompoundButton.OnCheckedChangeListener saveCheckedChangeListener)
    {
        mediaControl.setSaveListener(isSaved, buttonTag, saveCheckedChangeListener);
    }

    // allow elements from a parent activity/fragment to inject themselves
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener)
    {
        vidView.setOnCompletionListener(listener);
    }

    /**
     * Listen for user input on button on the CC control row. The listener is only set on API >= 16.
     */
    private void setupCCButton()
    {
        // only call this on API >= 16
        if (Build.VERSION.SDK_INT >= 16)
        {
            // Below API 16 no listener is attached, so tapping the CC button does nothing there.
            mediaControl.setCCButtonListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // show or hide captions
                    VideoPlayerHelper.toggleCaptions();
                }
            });
        }
    }

    // allow elements from a parent activity/fragment to inject themselves
    public void showExtraControls(boolean show)
    {
        // top pane
        if (show)
        {
            mediaControl.setTopPaneVisibility(View.VISIBLE);
        }
        else
        {
            mediaControl.setTopPaneVisibility(View.GONE);
        }
    }

    private void adjustToOrientation(Configuration newConfig)
    {
        // adjust media controller layout
        mediaControl.onConfigurationChanged(newConfig);
        // fix available options
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            // portrait
            showExtraControls(false);
        }
        else
        {
            // landscape
            showExtraControls(true);
        }
        // adjust the video view
        if (isAdded())
        {
            // 0.5625 is 9/16: a screen 1080 pixels wide gives a height of 607 (607.5 truncated), a
            // 16:9 box. isAdded guards getResources, which needs the fragment to be attached.
            vidView.getLayoutParams().height = (int) (getResources().getDisplayMetrics().widthPixels * 0.5625f);
        }
    }

    private void adjustMainArtToOrientation(int orientation)
    {
        // layout
        mainArt.getView().requestLayout();
        // height
        if (isAdded())
        {
            // Same 9/16 height as the video view, so the art fills exactly the area the video will
            // take.
            mainArt.getView().getLayoutParams().height = (int) (getResources().getDisplayMetrics().widthPixels * 0.5625f);
        }
    }

    private void findViews(View result)
    {
        progressBarVideo = (ProgressBar) result.findViewById(R.id.progressBarVideo);
        vidView = (NBCVideoView) result.findViewById(R.id.videoView);
        titleView = (TextView) result.findViewById(R.id.textViewTitle);
        captionsView = (TextView) result.findViewById(R.id.captionText);
        thumbExpand = (ImageView) result.findViewById(R.id.thumbExpand);
        mediaControl = (NBCMediaController) result.findViewById(R.id.videoController);
        // mainArt must already exist when this runs, which is why onCreateView creates it before
        // calling findViews.
        mainArt.setView((ImageView) result.findViewById(R.id.mainArt));
        playIcon = result.findViewById(R.id.playIcon);
    }

    private void setPlayClick()
    {
        playIcon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // false marks a direct tap, so the embedded-launch event is not tracked.
                playVideo(false);
            }
        });
    }

    private void setupVideoView(Bundle savedInstanceState)
    {
        vidView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
        {
            @Override
            public void onPrepared(MediaPlayer mp)
            {
                // done with the progress bar
                progressBarVideo.setVisibility(View.GONE);
                // adjust to current orientation
                if (isAdded())
                    adjustToOrientation(getResources().getConfiguration());
                // animation to fade from main art to video
                applyVideoStartAnimation();
                // hide the main art
                mainArt.getView().setVisibility(View.INVISIBLE);

                // Captions are set up only for the main video; during a pre-roll the caption text
                // is cleared instead.
                if (!vidView.isPlayingPreRoll())
                    VideoPlayerHelper.setupCaptions(vidItem, mp, captionsView, mediaControl);
                else
                    captionsView.setText("");
            }
        });

        vidView.setCustomMediaController(mediaControl);

        vidView.setOnTouchListener(new View.OnTouchListener()
        {

            @Override
            public boolean onTouch(View view, MotionEvent event)
            {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    if (mediaControl.isShowing())
                    {
                        mediaControl.hide();
                    }
                    else
                    {
                        mediaControl.show(NBCApplication.getInstance().getAppVals().getMediaControllerTimeout());
                    }
                }
                // Each ACTION_DOWN toggles the controller; returning true consumes every touch
                // event on the video view.
                return true;
            }
        });

        // notify the videoView that we have a custom progressBar
        vidView.setProgressBar(progressBarVideo);
        // setup the error listener
        vidView.setOnErrorListener(new NBCVideoOnErrorListener());
        // automatically play video if possible
        if (vidItem != null)
        {
            // Runs only when vidItem is already set at the time the view is created, for example
            // when the view is rebuilt after loadVideo; playback then resumes at vidPos.
            vidView.setVideoFromNewsItem(vidItem, adNewsItem);
            vidView.start();
            vidView.seekTo(vidPos);
        }
        // initially hide extra controls
        showExtraControls(false);
    }

    private void applyVideoStartAnimation()
    {
        // fade treatment
        Animation videoIn = new AlphaAnimation(0.0f, 1.0f);
        // Both fades last 500 ms and start together, crossfading from art to video; onPrepared
        // then makes the art invisible.
        videoIn.setDuration(500);
        vidView.startAnimation(videoIn);

        Animation mainArtOut = new AlphaAnimation(1.0f, 0.0f);
        mainArtOut.setDuration(500);
        mainArt.getView().startAnimation(mainArtOut);
    }

    private void setupMediaControl()
    {
        // The controller drives vidView, which is why both must be found before this call.
        mediaControl.setMediaPlayer(vidView);
    }

    private void updateExpand(final VideoNewsItem vidItem)
    {
        // Replaced on each loadVideo call, so the popup always uses the item passed in most
        // recently.
        thumbExpand.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                shareClick(thumbExpand, vidItem);
            }
        });
    }

    private void shareClick(View v, VideoNewsItem vidItem)
    {
        // swatch wrap
        NewsItemSwatch newsItemSwatch = new NewsItemSwatch(vidItem);
        // share popup
        SharePopup popup = new SharePopup(v, newsItemSwatch);
        popup.onCreate();
        // get position
        int[] location = new int[2];
        // Puts the popup at the thumbnail's top-left window coordinates; gravity 0 applies no
        // gravity adjustment to that position.
        v.getLocationInWindow(location);
        // show popup
        popup.showAtLocation(v, 0, location[0], location[1]);
    }

    /**
     * Gives access to the video view of this player.
     */
    public NBCVideoView getVideoView()
    {
        return vidView;
    }

    /**
     * Each call counts as a new start: it logs a page view and a video-start event, then sets the
     * source again, so playback does not resume from vidPos.
     */
    public void playVideo(boolean playFromEmbedded)
    {
        // new video, restart from beginning
        if (vidItem != null)
        {
            // track video
            EventTracker.trackPageView(vidItem);
            EventTracker.trackEventVideoStart(vidItem);
            // track video launched from embedded player
            if (playFromEmbedded)
            {
                EventTracker.trackEventLaunchVideoLanding(vidItem);
            }

            playIcon.setVisibility(View.GONE);
            // The progress bar stays visible until onPrepared hides it.
            progressBarVideo.setVisibility(View.VISIBLE);
            vidView.setVideoFromNewsItem(vidItem, adNewsItem);
            vidView.start();
        }
    }

    /**
     * vidItem must not be null, since its title is read directly. Playback is stopped and the main
     * art shown again before the new art is requested, so the old video ends before the new title
     * appears.
     */
    public void loadVideo(final VideoNewsItem vidItem, boolean autoplay, NewsItem adNewsItem, boolean playFromEmbedded)
    {
        this.vidItem = vidItem;
        this.adNewsItem = adNewsItem;
        // updates
        updateExpand(vidItem);

        vidView.stopPlayback();
        titleView.setText(vidItem.getTitle());

        // main art manipulation
        if (isAdded())
            adjustMainArtToOrientation(getResources().getConfiguration().orientation);
        mainArt.getView().setVisibility(View.VISIBLE);
        // main art picture
        if (vidItem.getMainArt() != null)
        {
            NBCImageLoader.ImageLoaderOptions options = NBCImageLoader.ImageLoaderOptions.getDefaultOptions();
            Animation fadeIn = AnimationUtils.loadAnimation(titleView.getContext(), R.anim.tile_fade_in);
            options.setDisplayInAnimation(fadeIn);
            // Without main art, displayImage is not called and the main art view keeps whatever
            // image it showed before.
            NBCImageLoader.getInstance().displayImage(vidItem.getMainArt().getUrl(), mainArt, options);
        }

        // start playing if desired
        if (autoplay)
        {
            // Autoplay goes through playVideo, so it also records the tracking events.
            playVideo(playFromEmbedded);
        }
    }

    public void notifyLoadStart()
    {
        // Lets a parent show loading feedback before playback is prepared; onPrepared hides the
        // bar again.
        progressBarVideo.setVisibility(View.VISIBLE);
    }

    // ===================================
    // SUBCLASSES
    // ===================================

    private class NBCVideoOnErrorListener implements MediaPlayer.OnErrorListener
    {

        /**
         * Under MediaPlayer's rules, a false result from the helper also makes the player call the
         * completion listener set through setOnCompletionListener.
         */
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra)
        {
            // handle video playback error
            return VideoPlayerHelper.doOnError(mp, vidView, progressBarVideo, playIcon, vidItem);
        }
    }
}
