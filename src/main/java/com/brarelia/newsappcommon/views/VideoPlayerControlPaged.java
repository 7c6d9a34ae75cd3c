/*
 * Hosts a horizontally paged video playlist. clipStream holds the clips, and adClipStream holds an
 * ad item, or null, at the matching index. VideoPagerAdapter inflates one page per clip, and
 * VideoLayout wires that page's player, controller and buttons. Playing, enqueuing, completion and
 * swipes all move the pager, and each page selection reaches onPagerPageChange, which pauses the
 * pages and starts the selected clip only when the one-shot shouldAutoPlay flag is set. A peek
 * panel previews the following clip as the controller shows and hides, and resizing between the
 * heights given to notifySnapPointsChange rescales every page between a minimum size and full 16:9
 * size.
 */
package com.brarelia.newsappcommon.views;

import android.content.Context;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.brarelia.newsappcommon.R;
import com.brarelia.newsappcommon.analyticssupport.EventTracker;
import com.brarelia.newsappcommon.application.NBCApplication;
import com.brarelia.newsappcommon.busevents.VideoPlaylistEvent;
import com.brarelia.newsappcommon.chromecast.ChromecastManager;
import com.brarelia.newsappcommon.images.NBCImageLoader;
import com.brarelia.newsappcommon.interfaces.Thumbnail;
import com.brarelia.newsappcommon.model.Model;
import com.brarelia.newsappcommon.model.data.ImageNewsItem;
import com.brarelia.newsappcommon.model.data.NewsItem;
import com.brarelia.newsappcommon.model.data.VideoNewsItem;
import com.brarelia.newsappcommon.utils.GlobalVals;
import com.brarelia.newsappcommon.utils.NBCResourceUtils;
import com.brarelia.newsappcommon.utils.ShareUtils;
import com.brarelia.newsappcommon.utils.VideoPlayerHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Owns the pager and both clip lists. Each constructor calls init, because the pager, the peek
 * panel and the minimum sizes all come from the inflated layout and resources.
 */
public class VideoPlayerControlPaged extends RelativeLayout implements VideoPlayerControl {

    /**
     * Fraction of the device's shorter side used as the minimum video height. For example, a 1080
     * px short side gives minHeight 453 (1080 * 0.42 = 453.6, truncated).
     */
    private static final float MIN_VIDHEIGHT_RATIO = 0.42f;
    /**
     * Returned by getPosition when an id is absent. setClips treats any startPos not above it as
     * "keep the current page", and playVideoBase treats it as "the clip is new".
     */
    private static final int NO_POSITION = -1;
    protected ViewPager pager;
    /**
     * The playlist the pager shows, and the adapter's page count is its size. It is null until
     * setClips or getCurrentVideo fills it, and getCount reports 0 meanwhile.
     */
    protected CopyOnWriteArrayList<VideoNewsItem> clipStream;
    /**
     * Kept index-aligned with clipStream. setClips and getCurrentVideo fill it with one null per
     * clip, and enqueueVideoBase inserts at the same index as the clip, so adClipStream.get(i) is
     * the ad for clipStream.get(i), or null for none.
     */
    private CopyOnWriteArrayList<NewsItem> adClipStream = new CopyOnWriteArrayList<NewsItem>();
    /**
     * The smallest 16:9 video box. It is the value a scale factor of 0 yields in
     * getDesiredVideoWidth and getDesiredVideoHeight.
     */
    protected int minWidth;
    protected int minHeight;
    /**
     * The framework's long animation time in milliseconds. playNext and insertNewPeek wait 80% of
     * it before acting.
     */
    private int splitPaneAnimDuration;
    /**
     * One-shot flag read by onPagerPageChange. When set, the newly selected clip starts and the
     * flag is cleared, so only the next page change autoplays.
     */
    private boolean shouldAutoPlay;

    /**
     * Next-clip preview panel. It stays null when the layout defines no peekLayout id, and the
     * peek methods check for that before touching it.
     */
    private View peekLayout;
    /**
     * Scroller placed into the ViewPager by reflection. showNext and showPrev set a one-second
     * duration on it, and onPagerPageChange resets it.
     */
    private FixedSpeedScroller pagerScroller;

    /**
     * Playback position saved by onPause and restored with seekTo in onResume.
     */
    private int vidPos;

    /**
     * The height range that doOnSizeChanged maps to a 0–1 scale. The Integer.MAX_VALUE start means
     * no real height passes the h >= midY test until notifySnapPointsChange sets actual values.
     */
    private int midY = Integer.MAX_VALUE;
    private int maxY = Integer.MAX_VALUE;
    /**
     * Last value from notifySnappedPosition. Only the landscape-middle branch of
     * adjustMediaControllerPaddings reads it.
     */
    private boolean isQuarterView;
    /**
     * Set by the compact layout branch of adjustMediaControllerPaddings. While it is true,
     * showNextPeek leaves the panel alone.
     */
    private boolean nextPeekHidden;
    /**
     * Removed from this view's pending callbacks on every page change and on player errors.
     */
    private Runnable nextPeekRunnable;

    public VideoPlayerControlPaged(Context context) {
        super(context);
        init(context);
    }

    public VideoPlayerControlPaged(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VideoPlayerControlPaged(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Rescales the pages for the new height before the superclass records the change.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        doOnSizeChanged(w, h);
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * The order matters: findViews must locate the pager and peek panel before setupPager and
     * setupPeekClick use them, and the minimum sizes are ready before any page is inflated and
     * sized.
     */
    protected void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the inflated children directly to this RelativeLayout,
        // so findViewById on this view finds the pager.
        inflater.inflate(R.layout.videoplayer_control, this);

        findViews();
        calculateMinimumDimensions();
        setupPager();
        setupPeekClick(peekLayout);
    }

    /**
     * Stops, unloads and ad-disposes the player on every attached page, rebuilds the pages, and
     * strips extra children from the content frame. Returns true when at least one page's player
     * went through the whole stop sequence without throwing.
     */
    public boolean stopVideos() {
        boolean stoppedVideo = false;

        for (int i = 0; i < pager.getChildCount(); i++) {
            View view = pager.getChildAt(i);

            if (view != null) {
                VideoView videoView = (VideoView) view.findViewById(R.id.videoView);
                if (videoView != null) {
                    // Each page has its own try block, so one failing player does not keep later
                    // pages from being stopped.
                    try {
                        videoView.pause();
                        videoView.stopPlayback();
                        videoView.setVideoURI(null);

                        if (videoView instanceof NBCFreewheelVideoView) {
                            ((NBCFreewheelVideoView) videoView).disposeAdContext();
                        }
                        stoppedVideo = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // notify the adapter if possible
        VideoPagerAdapter adapter = (VideoPagerAdapter) pager.getAdapter();
        if (adapter != null) {
            // getItemPosition returns POSITION_NONE, so this destroys every page and instantiates
            // fresh ones.
            adapter.notifyDataSetChanged();
        }

        // remove all view except pager itself
        FrameLayout frame = (FrameLayout) pager.getRootView().findViewById(R.id.content);
        // Walking backward so a removal does not shift the children still to be visited.
        for (int i = frame.getChildCount() - 1; i >= 0; i--) {
            View child = frame.getChildAt(i);
            // Only the child carrying the pager id survives. Any other view added to this frame is
            // dropped.
            if (child.getId() != R.id.pager) {
                frame.removeView(child);
            }
        }
        return stoppedVideo;
    }

    /**
     * Asks every page wrapper still tracked by the adapter to clear, then empties the tracking
     * set.
     */
    public void onDestroy() {
        ((VideoPagerAdapter) pager.getAdapter()).clearViews();
    }

    public void onPause() {
        // Focus is requested first because the pager's focused child is how this class identifies
        // the visible page, here and in playVideo, videoStart, onResume and getCurrentVideoView.
        pager.requestFocus();
        View layout = pager.getFocusedChild();
        if (layout != null) {
            VideoView videoView = (VideoView) layout.findViewById(R.id.videoView);
            try {
                videoView.pause();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Read after pause, so onResume seeks back to where playback stopped.
            vidPos = videoView.getCurrentPosition();
        }
        for (int i = 0; i < pager.getChildCount(); i++) {
            View view = pager.getChildAt(i);

            if (view != null) {
                NBCVideoView videoView = (NBCVideoView) view.findViewById(R.id.videoView);
                videoView.pauseAdUpdateRunnable();
            }
        }
        // Stops every prepared MediaPlayer registered by the pages and empties the registry.
        VideoViewObserver.notifyStop();
    }

    /**
     * Mirror of onPause: the focused page seeks back to vidPos and shows its controller for the
     * app's timeout, then each page restarts its ad update runnable.
     */
    public void onResume() {
        pager.requestFocus();
        View layout = pager.getFocusedChild();
        if (layout != null) {
            VideoView videoView = (VideoView) layout.findViewById(R.id.videoView);
            NBCMediaController mediaController = (NBCMediaController) layout.findViewById(R.id.videoController);
            videoView.seekTo(vidPos);
            mediaController.show(NBCApplication.getInstance().getAppVals().getMediaControllerTimeout());
        }

        for (int i = 0; i < pager.getChildCount(); i++) {
            View view = pager.getChildAt(i);

            if (view != null) {
                NBCVideoView videoView = (NBCVideoView) view.findViewById(R.id.videoView);
                videoView.resumeAdUpdateRunnable();
            }
        }
    }

    /**
     * Sets the range for doOnSizeChanged, where a height of midY maps to scale 0 and maxY maps to
     * scale 1.
     */
    public void notifySnapPointsChange(int midY, int maxY) {
        this.midY = midY;
        this.maxY = maxY;
    }

    /**
     * Stored only. The controller padding uses it on its next adjustment; nothing is re-laid-out
     * here.
     */
    public void notifySnappedPosition(boolean isQuarterView) {
        this.isQuarterView = isQuarterView;
    }

    /**
     * Derives the minimum 16:9 box from the shorter device side, so the same minimum applies in
     * either orientation.
     */
    private void calculateMinimumDimensions() {

        // allow for vertical and horizontal resize
        minHeight = (int) ((GlobalVals.deviceHeight < GlobalVals.deviceWidth ? GlobalVals.deviceHeight :
            GlobalVals.deviceWidth) * MIN_VIDHEIGHT_RATIO);
        // Dividing by 9/16 turns the height into a 16:9 width. For example, minHeight 453 gives
        // minWidth 805.
        minWidth = (int) (minHeight / (9f / 16f));

        splitPaneAnimDuration =
            getResources().getInteger(android.R.integer.config_longAnimTime);
    }


    /**
     * Fills the peek panel with the clip after position, if there is one. With position
     * NO_POSITION this previews clip 0, and on the last clip the panel is left unchanged.
     */
    private void setupInitialPeek(int position) {
        if (position + 1 < clipStream.size()) {
            VideoNewsItem vid = clipStream.get(position + 1);
            setNextPeek(peekLayout, vid);
        }
    }

    public int getVideoMinHeight() {
        return minHeight;
    }

    /**
     * Replaces the playlist with a copy of clips, resets the ad list to one null per clip, and
     * rebuilds the pages. If the pager already sits on startPos, onPagerPageChange is called
     * directly, since setCurrentItem to the same page fires no onPageSelected.
     */
    public void setClips(ArrayList<VideoNewsItem> clips, int startPos, boolean autoPlay) {
        clipStream = new CopyOnWriteArrayList<VideoNewsItem>(clips);

        // Pads adClipStream with one null per clip so ad indices line up with clip indices. It is
        // reset first, so a second call leaves no older entries in front.
        adClipStream.clear();
        for (int i = 0; i < clipStream.size(); i++) {
            adClipStream.add(null);
        }

        pager.getAdapter().notifyDataSetChanged();

        // Set before the pager moves, so the page change triggered below can autoplay startPos.
        shouldAutoPlay = autoPlay;
        if (startPos > NO_POSITION) {
            if (pager.getCurrentItem() == startPos) {
                onPagerPageChange(startPos);
            } else {
                pager.setCurrentItem(startPos);
            }
        }

        setupInitialPeek(startPos);
    }

    /**
     * Finds the clip's index and plays it through playVideoBase against the focused page. When no
     * page has focus yet, for example right after the pages were rebuilt, the call waits for the
     * next global layout pass.
     */
    public void playVideo(final VideoNewsItem clip, final NewsItem adNewsItem, final boolean playFromEmbedded) {
        if (clip != null) {
            // NO_POSITION here means the clip is not in the playlist, and playVideoBase will
            // insert it.
            final int position = getPosition(clip.getId());

            pager.requestFocus();
            View layout = pager.getFocusedChild();

            if (layout == null) {
                ViewTreeObserver obs = pager.getViewTreeObserver();
                obs.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        pager.requestFocus();
                        View layout = pager.getFocusedChild();
                        playVideoBase(layout, position, clip, adNewsItem, playFromEmbedded);
                        ViewTreeObserver obs = pager.getViewTreeObserver();
                        // The listener removes itself after one run, so later layout passes do not
                        // replay the clip.
                        obs.removeGlobalOnLayoutListener(this);
                    }
                });
            } else {
                playVideoBase(layout, position, clip, adNewsItem, playFromEmbedded);
            }
        }
    }

    /**
     * Maps a height between midY and maxY to a scale factor. With midY 400 and maxY 800, a height
     * of 600 gives (600 - 400) / 400 = 0.5. Heights outside the range, or a top-snapped layout,
     * leave the pages untouched.
     */
    protected void doOnSizeChanged(int w, int h) {
        if (h >= midY && h <= maxY && GlobalVals.snappedPosition != SplitScreenPosition.SNAPPED_TOP) {
            // Adding 0f forces float division; integer division would only ever yield 0 or 1.
            float ratio = (h - midY + 0f) / (maxY - midY);
            updatePagerItemLayout(ratio);
        }
    }

    /**
     * Picks one of three cases. If the clip is current and already playing, only a toast appears.
     * If it is already listed, all pages stop, any supplied ad is stored at its index, and the
     * pager advances to it. If it is new, all pages stop and it is inserted after the current page
     * and played.
     */
    protected void playVideoBase(View layout, int position, VideoNewsItem clip, NewsItem adNewsItem,
        boolean playFromEmbedded) {
        if (layout != null) {
            VideoView videoView = (VideoView) layout.findViewById(R.id.videoView);

            if (videoView != null) {
                // Pages are stopped only after the isPlaying check below, so that check sees the
                // real state.
                if (position == pager.getCurrentItem() && videoView.isPlaying()) {
                    Toast toast = Toast.makeText(getContext(), getResources().getString(R.string.video_is_playing), Toast.LENGTH_SHORT);
                    toast.show();
                } else if (position > NO_POSITION) {
                    stopVideos();
                    //Store the supplied ad for the clip already in the playlist
                    if (adNewsItem != null && position < adClipStream.size()) {
                        adClipStream.set(position, adNewsItem);
                    }
                    // playNext shows position - 1 + 1, which is the clip's own page. For a clip at
                    // index 3 it moves to page 3, and for index 0 it moves to page 0.
                    playNext(position - 1, playFromEmbedded);
                } else {
                    stopVideos();
                    enqueueVideoBase(clip, adNewsItem);
                    // enqueueVideoBase placed the clip at current + 1, so advancing from the
                    // current page lands on it.
                    playNext(pager.getCurrentItem(), playFromEmbedded);
                }
            }
        }
    }

    /**
     * Inserts the clip right after the current page unless its id is already listed, in which case
     * only a toast appears. After an insert, the peek panel animates to preview the clip at
     * current + 1.
     */
    public void enqueueVideo(VideoNewsItem clip, NewsItem adNewsItem) {
        if (clip != null) {

            if (getPosition(clip.getId()) > NO_POSITION) {
                Toast toast = Toast.makeText(getContext(), getResources().getString(R.string.video_in_playlist), Toast.LENGTH_SHORT);
                toast.show();
            } else {
                enqueueVideoBase(clip, adNewsItem);
                insertNewPeek();
            }
        }
    }

    /**
     * Linear search by id. With duplicate ids only the earliest index is returned, and a null
     * playlist or a missing id gives NO_POSITION.
     */
    private int getPosition(int videoId) {
        int position = NO_POSITION;

        if (clipStream != null) {
            for (int i = 0; i < clipStream.size(); i++) {
                VideoNewsItem video = clipStream.get(i);
                if (video != null && video.getId() == videoId) {
                    position = i;
                    break;
                }
            }
        }

        return position;
    }

    /**
     * Inserts the clip and its ad at current + 1 in both lists, keeping them aligned, or appends
     * when that index is past the end. For example, current page 2 in a five-clip list inserts at
     * 3, so old clips 3 and 4 become 4 and 5.
     */
    private void enqueueVideoBase(VideoNewsItem clip, NewsItem adNewsItem) {
        if (pager != null && clipStream != null) {
            int position = pager.getCurrentItem() + 1;

            if (position < clipStream.size()) {
                clipStream.add(position, clip);
            } else {
                clipStream.add(clip);
            }

            //The ad list gets an entry for every clip, null when no ad was supplied
            if (adClipStream != null) {
                if (position < adClipStream.size()) {
                    adClipStream.add(position, adNewsItem);
                } else {
                    adClipStream.add(adNewsItem);
                }
            }

            VideoPagerAdapter adapter = (VideoPagerAdapter) pager.getAdapter();

            if (adapter != null) {
                // Uses the refresh variant that spares the focused current page, so the clip on
                // screen is not paused or disposed by the rebuild.
                adapter.notifyDataSetChangedIgnoreCurrent();
            }
        }
    }

    /**
     * peekLayout is looked up only when a resource id of that name exists, so layouts without a
     * peek panel leave it null.
     */
    protected void findViews() {
        pager = (ViewPager) findViewById(R.id.pager);

        if (NBCResourceUtils.idExists("peekLayout")) {
            peekLayout = findViewById(R.id.peekLayout);
        }
    }

    /**
     * Installs the adapter, routes page selection to onPagerPageChange, and swaps in the
     * speed-controllable scroller. Scroll progress and scroll-state callbacks are ignored.
     */
    private void setupPager() {
        if (pager != null) {
            pager.setAdapter(new VideoPagerAdapter());
            pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {
                    onPagerPageChange(position);
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });

            setupPagerTouchListener();
            setupPagerScoller();
        }
    }

    /**
     * The handler for every page selection, whether from swipes, showNext/showPrev or setClips. It
     * hides the peek, pauses every page and hides its controller, posts a playlist event, and
     * starts the selected clip only when shouldAutoPlay was set. It then stops registered players,
     * cancels the peek runnable and restores the scroller's default speed.
     */
    protected void onPagerPageChange(int position) {
        flyAwayNextPeek();

        //Stop all VideoViews
        for (int i = 0; i < pager.getChildCount(); i++) {
            View view = pager.getChildAt(i);

            if (view != null) {
                NBCVideoView videoView = (NBCVideoView) view.findViewById(R.id.videoView);
                if (videoView != null) {
                    try {
                        videoView.pause();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                NBCMediaController controller = (NBCMediaController) view.findViewById(R.id.videoController);
                if (controller != null) {
                    controller.hide();
                }
            }
        }

        // Posted once per change.
        NBCApplication.getEventBus().post(new VideoPlaylistEvent(false, false, true));

        //Autoplay the selected clip if necessary.
        if (shouldAutoPlay) {
            // Cleared before starting, so later swipes only select pages without playing them.
            shouldAutoPlay = false;

            VideoNewsItem videoNewsItem = clipStream.get(position);
            NewsItem adNewsItem = null;
            // The size guard treats a missing ad entry as no ad.
            if (position < adClipStream.size()) {
                adNewsItem = adClipStream.get(position);
            }

            videoStart(videoNewsItem, adNewsItem, false);
        }

        //Stop observable players if necessary
        VideoViewObserver.notifyStop();

        //Stop the nextpeek if necessary
        VideoPlayerControlPaged.this.removeCallbacks(nextPeekRunnable);

        //Reset the current duration
        pagerScroller.resetDuration();
    }

    /**
     * Resizes every attached page to the interpolated size. The video and controller are resized
     * only while the main art is not visible, that is, after playback replaced the still. The art
     * and play container are resized in every case.
     */
    public void updatePagerItemLayout(float scaleFactor) {
        int desiredWidth = getDesiredVideoWidth(scaleFactor);
        int desiredHeight = getDesiredVideoHeight(scaleFactor);
        for (int i = 0; i < pager.getChildCount(); i++) {
            ViewGroup child = (ViewGroup) pager.getChildAt(i);
            ImageView mainArt = (ImageView) child.findViewById(R.id.mainArt);
            VideoView videoView = (VideoView) child.findViewById(R.id.videoView);
            View playContainer = child.findViewById(R.id.playContainer);
            NBCMediaController controller = (NBCMediaController) child.findViewById(
                R.id.videoController);
            if (mainArt.getVisibility() != View.VISIBLE) {
                videoView.getLayoutParams().width = desiredWidth;
                videoView.getLayoutParams().height = desiredHeight;

                controller.getLayoutParams().width = desiredWidth;
                controller.getLayoutParams().height = desiredHeight;
                adjustMediaControllerPaddings(controller);
            }
            mainArt.getLayoutParams().width = desiredWidth;
            mainArt.getLayoutParams().height = desiredHeight;

            if (playContainer != null) {
                playContainer.getLayoutParams().width = desiredWidth;
                playContainer.getLayoutParams().height = desiredHeight;
            }
        }
    }

    /**
     * Chooses one of three controller layouts from the snap position and orientation. Landscape
     * middle in quarter view hides the duration text, uses small scrubber padding and suppresses
     * the peek. Landscape bottom or portrait middle shows the duration with large padding. Every
     * other case shows the duration with small padding. The last two re-enable the peek.
     */
    protected void adjustMediaControllerPaddings(NBCMediaController controller) {
        if (GlobalVals.snappedPosition == SplitScreenPosition.SNAPPED_MIDDLE &&
            getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE &&
            isQuarterView) {
            controller.setDurationTextVisibility(View.INVISIBLE);
            controller.setProgressBarPadding((int) getResources().getDimension(R.dimen.scrubber_padding_small));
            nextPeekHidden = true;
        } else if ((GlobalVals.snappedPosition == SplitScreenPosition.SNAPPED_BOTTOM &&
            getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            || (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
                && GlobalVals.snappedPosition == SplitScreenPosition.SNAPPED_MIDDLE)) {
            controller.setDurationTextVisibility(View.VISIBLE);
            controller.setProgressBarPadding((int) getResources().getDimension(R.dimen.scrubber_padding_large));
            nextPeekHidden = false;
        } else {
            controller.setDurationTextVisibility(View.VISIBLE);
            controller.setProgressBarPadding((int) getResources().getDimension(R.dimen.scrubber_padding_small));
            nextPeekHidden = false;
        }
    }

    // interpolates between the minimum size and the full 16:9 size
    protected int getDesiredVideoWidth(float scaleFactor) {
        // In landscape the full width is the measured height widened to 16:9; in portrait it is
        // the measured width. For example, portrait width 1080, minWidth 805 and factor 0.5 give
        // (1080 - 805) * 0.5 + 805 = 942.
        return getResources().getConfiguration().orientation ==
            Configuration.ORIENTATION_LANDSCAPE ? (int) ((getMeasuredHeight() / (9f / 16f) -
            minWidth) * (scaleFactor) + minWidth) : (int) ((getMeasuredWidth() - minWidth) *
            (scaleFactor) + minWidth);
    }

    /**
     * Height counterpart of getDesiredVideoWidth. In landscape the full height is the measured
     * height; in portrait it is the measured width times 9/16. For example, width 1080, minHeight
     * 453 and factor 0.5 give (607.5 - 453) * 0.5 + 453 = 530.
     */
    protected int getDesiredVideoHeight(float scaleFactor) {
        return getResources().getConfiguration().orientation ==
            Configuration.ORIENTATION_LANDSCAPE ? (int) ((getMeasuredHeight() - minHeight) *
            (scaleFactor) + minHeight) : (int) ((getMeasuredWidth() * (9f / 16f) - minHeight) *
            (scaleFactor) + minHeight);
    }

    /**
     * Returning false leaves every touch to the pager's own handling, so swiping works as usual.
     */
    private void setupPagerTouchListener() {
        pager.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //finish any event
                return false;

            }
        });
    }

    /**
     * Replaces ViewPager's private mScroller field with a FixedSpeedScroller so page animations
     * can take a chosen duration. If the field is missing or inaccessible, the exception is
     * swallowed and the default scroller stays.
     */
    private void setupPagerScoller() {
        try {
            // custom scroller to control paging speed
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);

            pagerScroller = new FixedSpeedScroller(pager
                .getContext(), new DecelerateInterpolator());
            mScroller.set(pager, pagerScroller);
        } catch (NoSuchFieldException e) {
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        }
    }

    /**
     * Loads the next clip's main art and title into the peek panel. A missing art item skips the
     * image, and a missing title view skips the text.
     */
    private void setNextPeek(View peekLayout, VideoNewsItem nextVideoNewsItem) {
        if (nextVideoNewsItem != null && peekLayout != null) {
            NBCTextView nextTitle =
                (NBCTextView) peekLayout.findViewById(R.id.textViewNextTitle);
            // A new thumbnail wrapper is built on each call, around the same peek image view.
            Thumbnail nextPeek = new ImageViewThumbnail();
            nextPeek.setView(peekLayout
                .findViewById(R.id.imageViewNextPeek));

            ImageNewsItem mainArtNextNewsItem = nextVideoNewsItem.getMainArt();

            if (nextPeek != null && mainArtNextNewsItem != null) {
                NBCImageLoader.getInstance().displayImage(nextVideoNewsItem.getMainArt().getUrl(),
                    nextPeek);
            }

            if (nextTitle != null) {
                StoryDetailsReaderViewTablet.setTitleText(nextVideoNewsItem.getTitle(), nextTitle);
            }
        }
    }

    /**
     * A touch-down on the peek image advances one page and hides the panel. Returning true for
     * every event consumes the whole gesture on that image.
     */
    void setupPeekClick(final View peekLayout) {
        if (peekLayout != null) {
            ImageView nextPeek = (ImageView) peekLayout.findViewById(R.id.imageViewNextPeek);

            if (nextPeek != null) {
                nextPeek.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            showNext(pager.getCurrentItem());
                            peekLayout.setVisibility(View.INVISIBLE);
                        }

                        return true;
                    }
                });
            }
        }
    }

    /**
     * position is the index of the clip to preview, not the current page; the caller passes its
     * own index + 1. The panel slides in from a device width to the right over one second and
     * becomes visible as the slide starts.
     */
    private void showNextPeek(int position) {
        if (peekLayout != null && !nextPeekHidden && position < clipStream.size()) {
            VideoNewsItem vid = clipStream.get(position);
            setNextPeek(peekLayout, vid);

            TranslateAnimation fadeIn =
                new TranslateAnimation(GlobalVals.deviceWidth, 0, 0, 0);
            fadeIn.setInterpolator(new DecelerateInterpolator());
            fadeIn.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                    peekLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }
            });
            fadeIn.setDuration(1000);
            // Clearing first stops any running fly-away or hide animation, so the slide-in starts
            // from its own beginning.
            peekLayout.clearAnimation();
            peekLayout.startAnimation(fadeIn);
        }
    }

    /**
     * Previews the clip now at current + 1 after an enqueue. The panel is hidden at once, then
     * after 80% of the long animation time it runs a one-second pass from a device width to the
     * left across to its own width on the right, ending gone.
     */
    public void insertNewPeek() {
        if (peekLayout != null) {
            setNextPeek(peekLayout, clipStream.get(pager.getCurrentItem() + 1));

            final TranslateAnimation slideIn =
                new TranslateAnimation(-GlobalVals.deviceWidth,
                    peekLayout.getMeasuredWidth(), 0, 0);
            slideIn.setDuration(1000); // float peek duration
            slideIn.setInterpolator(new DecelerateInterpolator());
            slideIn.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    peekLayout.setVisibility(View.GONE);
                }
            });
            peekLayout.setVisibility(View.GONE);
            peekLayout.clearAnimation();
            peekLayout.postDelayed(new Runnable() {

                @Override
                public void run() {
                    peekLayout.setVisibility(View.VISIBLE);
                    peekLayout.startAnimation(slideIn);
                }
            }, (int) (splitPaneAnimDuration * 0.8));
        }
    }

    /**
     * Advances from position to position + 1, then after 80% of the long animation time starts
     * whichever page is current, together with its stored ad. The clip is read when the delay
     * ends, so a swipe during the wait changes what plays.
     */
    private void playNext(final int position, final boolean playFromEmbedded) {
        showNext(position);

        pager.postDelayed(new Runnable() {

            @Override
            public void run() {
                int currentItem = pager.getCurrentItem();
                // Guards against the current index having fallen outside the playlist during the
                // delay.
                if (currentItem < clipStream.size()) {
                    //Get the current video from the page that we slid onto
                    VideoNewsItem videoNewsItem = clipStream.get(currentItem);
                    NewsItem adNewsItem = null;
                    if (currentItem < adClipStream.size()) {
                        adNewsItem = adClipStream.get(currentItem);
                    }

                    videoStart(videoNewsItem, adNewsItem, playFromEmbedded);
                }
            }
        }, (int) (splitPaneAnimDuration * 0.8));
    }

    /**
     * Smooth-scrolls to position + 1 over one second when that page exists. On the last page
     * nothing moves and no page change fires.
     */
    private void showNext(int position) {
        if (position + 1 < clipStream.size()) {
            pagerScroller.setDuration(1000); // next video duration
            pager.setCurrentItem(position + 1, true);
        }
    }

    /**
     * Smooth-scrolls one page back over one second. On the first page nothing happens.
     */
    private void showPrev(int position) {
        if (position > 0) {
            pagerScroller.setDuration(1000);
            pager.setCurrentItem(position - 1, true);
        }
    }

    /**
     * The focused child is treated as the current page. The result is null when no page has focus.
     */
    public View getCurrentVideoView() {
        pager.requestFocus();

        return pager.getFocusedChild();
    }

    /**
     * Called with a page's title view when that page's main art is clicked. The body is empty, and
     * being protected, a subclass can override it.
     */
    protected void mainArtClick(View viewToManipulate) {

    }

    /**
     * Returns a page to its still state: art, play icon and title shown, player stopped with no
     * source, video collapsed to 0 by 0, and captions cleared.
     */
    private void resetVideoLayout(View layout) {
        if (layout != null) {
            NBCVideoView videoView =
                (NBCVideoView) layout.findViewById(R.id.videoView);
            Thumbnail mainArt = new ImageViewThumbnail();
            mainArt.setView(layout.findViewById(R.id.mainArt));
            NBCTextView title =
                (NBCTextView) layout.findViewById(R.id.title);
            View playIcon = layout.findViewById(R.id.playIcon);
            TextView captionsView = (TextView) layout.findViewById(R.id.captionText);

            mainArt.getView().setVisibility(View.VISIBLE);
            playIcon.setVisibility(View.VISIBLE);
            if (title != null) {
                title.setVisibility(View.VISIBLE);
            }
            videoView.stopPlayback();
            videoView.setVideoURI(null);
            videoView.getLayoutParams().width = 0;
            videoView.getLayoutParams().height = 0;
            captionsView.setText("");
        }
    }

    /**
     * Runs only while the panel is visible. The panel is set invisible immediately, then a
     * half-second slide to the left with a fade-out is started on it.
     */
    private void flyAwayNextPeek() {
        if (peekLayout != null && peekLayout.getVisibility() == View.VISIBLE) {
            peekLayout.clearAnimation();
            peekLayout.setVisibility(View.INVISIBLE);

            AnimationSet animation = new AnimationSet(true);
            animation.addAnimation(new TranslateAnimation(0,
                -GlobalVals.deviceWidth, 0, 0));
            animation.addAnimation(new AlphaAnimation(1f, 0f));
            animation.setDuration(500);
            peekLayout.startAnimation(animation);
        }
    }

    /**
     * Same pattern as flyAwayNextPeek, but the slide goes right by the panel's own width. It is
     * used when the controller hides.
     */
    private void hideNextPeek() {
        if (peekLayout != null && peekLayout.getVisibility() == View.VISIBLE) {
            peekLayout.clearAnimation();
            peekLayout.setVisibility(View.INVISIBLE);

            AnimationSet animation = new AnimationSet(true);
            animation.addAnimation(new TranslateAnimation(0,
                peekLayout.getMeasuredWidth(), 0, 0));
            animation.addAnimation(new AlphaAnimation(1f, 0f));
            animation.setDuration(500);
            peekLayout.startAnimation(animation);
        }
    }

    /**
     * Starts vidItem with its ad in the focused page. It tracks the page view and start, plus a
     * landing launch when playFromEmbedded is set, then loads and starts the player, shows the
     * spinner, hides the play icon and notifies Chromecast. Nothing happens when no page has
     * focus.
     */
    protected void videoStart(final VideoNewsItem vidItem, final NewsItem newsItemForAd,
        final boolean playFromEmbedded) {
        pager.requestFocus();
        View layout = pager.getFocusedChild();

        if (layout != null) {
            EventTracker.trackPageView(vidItem);
            EventTracker.trackEventVideoStart(vidItem);

            if (playFromEmbedded) {
                EventTracker.trackEventLaunchVideoLanding(vidItem);
            }

            NBCVideoView videoView =
                (NBCVideoView) layout.findViewById(R.id.videoView);
            View progressBar = layout.findViewById(R.id.progressBar);
            View playIcon = layout.findViewById(R.id.playIcon);

            videoView.setVideoFromNewsItem(vidItem, newsItemForAd);
            videoView.start();

            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
            if (playIcon != null) {
                playIcon.setVisibility(View.INVISIBLE);
            }

            //Hand the current video to the Chromecast manager
            launchVideoOnRemote(true, 0);
        }
    }

    /**
     * Returns the clip at the pager's current index, or null when that index is outside the list.
     * With a null or empty playlist, it first fills clipStream from new Model().getVideos(20),
     * rebuilds the pages and creates a matching all-null ad list.
     */
    public VideoNewsItem getCurrentVideo() {
        int clipStreamPosition = pager.getCurrentItem();
        VideoNewsItem item = null;

        if (clipStream == null || clipStream.size() < 1) {
            clipStream = new CopyOnWriteArrayList<>(new Model().getVideos(20));
            pager.getAdapter().notifyDataSetChanged();

            adClipStream = new CopyOnWriteArrayList<>();
            for (int i = 0; i < clipStream.size(); i++) {
                adClipStream.add(null);
            }
        }

        if (clipStreamPosition < clipStream.size() && clipStreamPosition > NO_POSITION) {
            item = clipStream.get(clipStreamPosition);
        }

        return item;
    }

    public void playFromPosition(int position, boolean playFromEmbedded) {
        // Positions outside clipStream are ignored. When no ad is stored at position,
        // the clip plays without an ad.
        if (clipStream.size() > position) {
            //The ad list corresponds with the positions of the video news items
            if (adClipStream.size() > position) {
                playVideo(clipStream.get(position), adClipStream.get(position), playFromEmbedded);
            } else {
                //No ad is stored for this position
                playVideo(clipStream.get(position), null, playFromEmbedded);
            }
        }
    }

    /**
     * With POSITION_NONE as every page's position, this rebuilds all pages, the current one
     * included.
     */
    public void refreshVideos() {
        pager.getAdapter().notifyDataSetChanged();
    }

    public int getCurrentPosition() {
        return pager.getCurrentItem();
    }

    /**
     * The clip sent to Chromecast comes from getCurrentVideo, meaning the pager's current index,
     * and can trigger that method's default playlist load.
     */
    private void launchVideoOnRemote(boolean autoPlay, int startPosition) {
        VideoNewsItem vidItem = getCurrentVideo();

        ChromecastManager.getInstance().launchVideoOnRemote(autoPlay, startPosition, vidItem);
    }

    /**
     * Returns the live list rather than a copy, so a caller's changes alter the pager's data.
     */
    public CopyOnWriteArrayList<VideoNewsItem> getClips() {
        return clipStream;
    }

    /**
     * Process-wide registry of prepared MediaPlayers. Each page's onPrepared fills it and
     * notifyStop empties it. Keys are hash codes, so registering the same player twice keeps one
     * entry.
     */
    static class VideoViewObserver {
        static final Hashtable<Integer, MediaPlayer> players = new Hashtable<Integer, MediaPlayer>();

        static void register(MediaPlayer mediaPlayer) {
            players.put(mediaPlayer.hashCode(), mediaPlayer);
        }

        /**
         * Stops each player that is still playing. Players whose isPlaying or stop throws
         * IllegalStateException are skipped. All references are then dropped, so a player is
         * stopped here at most once per registration.
         */
        static void notifyStop() {
            for (MediaPlayer mediaPlayer : players.values()) {
                try {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                    }
                } catch (IllegalStateException e) {
                }
            }
            players.clear();
        }
    }

    /**
     * Builds one inflated page per clip and tracks each page's VideoLayout. getItemPosition always
     * answers POSITION_NONE, so every notifyDataSetChanged destroys and recreates all pages.
     */
    private class VideoPagerAdapter extends PagerAdapter {

        private final Set<VideoLayout> viewWrappers = new HashSet<>();
        /**
         * True only while notifyDataSetChangedIgnoreCurrent runs. During that time instantiateItem
         * and destroyItem treat the focused current page differently.
         */
        private boolean ignoreCurrent = false;

        /**
         * When ignoreCurrent is set and the current index has a focused page, that view is
         * returned as is. Otherwise a fresh page is inflated, its clip and ad are bound through
         * VideoLayout, it is added to the container, and the wrapper is tagged on it for
         * destroyItem to find.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final View layout;
            pager.requestFocus();

            if (ignoreCurrent && position == pager.getCurrentItem() &&
                pager.getFocusedChild() != null) {
                layout = pager.getFocusedChild();
            } else {
                layout = View.inflate(container.getContext(), R.layout.videoplayer_control_item, null);
                final VideoLayout videoViewLayout = new VideoLayout();
                videoViewLayout.findViews(layout);
                if (videoViewLayout.videoView != null) {
                    VideoNewsItem videoNewsItem = clipStream.get(position);
                    NewsItem adNewsItem = null;
                    if (position < adClipStream.size()) {
                        //If the ad wasn't specified, it holds a null value in that position
                        adNewsItem = adClipStream.get(position);
                    }
                    if (videoNewsItem != null) {
                        videoViewLayout.setInitial(videoNewsItem, position, adNewsItem);
                        // The video view's tag holds the clip's content source, while the wrapper
                        // goes in a separate keyed tag on the page root.
                        videoViewLayout.videoView.setTag(videoNewsItem.getContentSource());
                    }
                }
                viewWrappers.add(videoViewLayout);
                container.addView(layout);
                layout.setTag(R.id.tagId_viewHolder, videoViewLayout);
            }

            return layout;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return clipStream == null ? 0 : clipStream.size();
        }

        public void clearViews() {
            for (VideoLayout viewWrapper : viewWrappers) {
                viewWrapper.clearView();
            }
            this.viewWrappers.clear();
        }

        /**
         * Pauses the page's ad updates and disposes Freewheel ad context unless this is the spared
         * focused current page. It then clears and forgets the tagged wrapper and removes the view
         * from the pager.
         */
        @Override
        public void destroyItem(View collection, int position, Object object) {
            pager.requestFocus();
            View view = (View) object;
            if (!ignoreCurrent || position != pager.getCurrentItem() ||
                pager.getFocusedChild() == null) {
                if (view != null) {
                    NBCVideoView videoView = (NBCVideoView) view.findViewById(R.id.videoView);
                    videoView.pauseAdUpdateRunnable();
                    if (videoView instanceof NBCFreewheelVideoView) {
                        ((NBCFreewheelVideoView) videoView).disposeAdContext();
                    }
                }
            }
            VideoLayout viewWrapper = (VideoLayout) view.getTag(R.id.tagId_viewHolder);
            if (viewWrapper != null) {
                viewWrapper.clearView();
                this.viewWrappers.remove(viewWrapper);
                view.setTag(R.id.tagId_viewHolder, null);
            }
            ((ViewPager) collection).removeView(view);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are their own key objects, so identity comparison matches a view to its item.
            return view == object;
        }

        // only notify over values that are not the current
        public void notifyDataSetChangedIgnoreCurrent() {
            // The flag is true only for the duration of the superclass call, in which the pager
            // destroys and re-instantiates pages, and is reset immediately after.
            ignoreCurrent = true;
            super.notifyDataSetChanged();
            ignoreCurrent = false;
        }

        @Override
        public void notifyDataSetChanged() {
            // Resetting the flag makes an ordinary refresh treat the current page like any other.
            ignoreCurrent = false;
            super.notifyDataSetChanged();
        }
    }

    /**
     * Holds the views of one page and wires them to a clip. findViews must run before setInitial,
     * which uses every field it fills.
     */
    private class VideoLayout {

        View layout;
        NBCVideoView videoView;
        Thumbnail mainArt = new ImageViewThumbnail();
        NBCTextView title;
        View progressBar;
        View playIcon;
        NBCMediaController mediaController;
        TextView captionsView;
        VideoNewsItem vidItem;
        View playContainer;

        void findViews(View layout) {
            this.layout = layout;
            videoView = (NBCVideoView) layout.findViewById(R.id.videoView);
            mainArt.setView(layout.findViewById(R.id.mainArt));
            title = (NBCTextView) layout.findViewById(R.id.title);
            progressBar = layout.findViewById(R.id.progressBar);
            playIcon = layout.findViewById(R.id.playIcon);
            mediaController = (NBCMediaController) layout.findViewById(R.id.videoController);
            captionsView = (TextView) layout.findViewById(R.id.captionText);
            playContainer = layout.findViewById(R.id.playContainer);
        }

        /**
         * Binds a clip and its ad to the page. The main art is sized, made clickable and loaded
         * only when both the art data and its view exist. The method then attaches play, prepared,
         * completion and error listeners, the controller and progress bar, tap-to-toggle controls,
         * and the title, captions, share, save and next/prev buttons. The position fixed here is
         * what completion and visibility callbacks use later.
         */
        void setInitial(final VideoNewsItem videoNewsItem, final int position, final NewsItem adNewsItem) {
            vidItem = videoNewsItem;
            ImageNewsItem mainArtNewsItem = videoNewsItem.getMainArt();
            if (mainArt != null && mainArt.getView() != null && mainArtNewsItem != null) {
                ((ImageView) mainArt.getView()).setMaxWidth(GlobalVals.deviceWidth);
                mainArt.getView().setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mainArtClick(title);
                    }
                });

                // The art is sized before the image loads, so the fade-in shows at its final size
                // over a black placeholder.
                setLayout();
                NBCImageLoader.ImageLoaderOptions options = NBCImageLoader.ImageLoaderOptions.getDefaultOptions();
                Animation fadeInAnimation =
                    AnimationUtils.loadAnimation(videoView.getContext(),
                        R.anim.tile_fade_in);
                options.setDisplayInAnimation(fadeInAnimation);
                options.setLoadingImageRes(android.R.color.black);
                NBCImageLoader.getInstance().displayImage(videoNewsItem.getMainArt()
                    .getUrl(), mainArt, options);

                TextSizer.registerTitleTextSizeChange(title, null);
            }

            setPlayClick(videoNewsItem, adNewsItem);
            setOnPrepared(videoNewsItem);
            setOnComplete(position);
            setOnError();

            videoView.setCustomMediaController(mediaController);
            videoView.setProgressBar(progressBar);
            videoView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Each tap toggles the controller. Paddings are recomputed on every show, so
                    // the current snap state and orientation take effect.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (mediaController.isShowing()) {
                            mediaController.hide();
                        } else {
                            mediaController.show(NBCApplication.getInstance().getAppVals().getMediaControllerTimeout());
                            adjustMediaControllerPaddings(mediaController);
                        }
                    }

                    return true;
                }
            });

            mediaController.setMinimizeMaximizeListener();
            setupOnVisbilityChange(position);

            setupTitle(videoNewsItem);
            setupCCButton();
            setupShareButton(videoNewsItem);
            setupSaveButton(videoNewsItem);
            setupNextPrevButtons();
        }

        public void clearView() {}

        private void setupTitle(VideoNewsItem videoNewsItem) {
            if (title != null) {
                title.setText(videoNewsItem.getTitle());
            }

            mediaController.setTitle(videoNewsItem.getTitle());
        }

        /**
         * Shows the peek together with the controller and hides it with the controller, except
         * during a pre-roll ad or on the last clip. position is this page's index at bind time.
         */
        private void setupOnVisbilityChange(final int position) {
            mediaController.setMediaControllerVisibilityListener(new NBCMediaController.MediaControllerVisibilityListener() {
                @Override
                public void onHide() {
                    if (!videoView.isPlayingPreRoll() && (position + 1 < clipStream.size())) {
                        hideNextPeek();
                    }
                }

                @Override
                public void onShow() {
                    if (!videoView.isPlayingPreRoll() && (position + 1 < clipStream.size())) {
                        showNextPeek(position + 1);
                    }
                }
            });
        }

        private void setupCCButton() {
            // The captions button is wired only on API 16 and above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                mediaController.setCCButtonListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VideoPlayerHelper.toggleCaptions();
                        mediaController.show(
                            NBCApplication.getInstance().getAppVals().getMediaControllerTimeout());
                    }
                });
            }
        }

        /**
         * The first listener is "next" and the second is "previous". Both read the pager's current
         * item at click time, not this page's bound position.
         */
        private void setupNextPrevButtons() {
            mediaController.setPrevNextListeners(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    showNext(pager.getCurrentItem());
                }
            }, new OnClickListener() {
                @Override
                public void onClick(View view) {
                    showPrev(pager.getCurrentItem());
                }
            });
        }

        /**
         * The toggle starts in the clip's saved state. The change handler reads the id back from
         * the button's tag rather than from videoNewsItem, then shows a toast and keeps the
         * controller visible.
         */
        private void setupSaveButton(VideoNewsItem videoNewsItem) {
            final Model model = new Model();
            boolean isSaved = model.getFavourites().isFavourite(videoNewsItem.getId());

            mediaController.setSaveListener(isSaved, videoNewsItem.getId(),
                new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            model.getFavourites().addFavorite((Integer) buttonView.getTag());
                        } else {
                            model.getFavourites().removeFavorite((Integer) buttonView.getTag());
                        }

                        ShareUtils.showSavedToast(isChecked, buttonView, Gravity.TOP
                            | Gravity.LEFT);
                        mediaController.show(NBCApplication.getInstance().getAppVals().getMediaControllerTimeout());
                    }
                });
        }

        private void setupShareButton(final VideoNewsItem videoNewsItem) {
            mediaController.setShareListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    shareClick(null, videoNewsItem);
                }
            });
        }

        /**
         * Opens a share popup centred on the window's root view, built from the Model's swatch for
         * the clip. A null clip does nothing.
         */
        private void shareClick(View sourceView, VideoNewsItem videoNewsItem) {
            if (videoNewsItem != null) {
                SharePopup popup =
                    new SharePopup(pager.getRootView(),
                        new Model().getNewsItemSwatch(videoNewsItem.getId()));
                popup.onCreate();
                popup.showAtLocation(pager.getRootView(), Gravity.CENTER,
                    0, 0);
            }
        }

        /**
         * Sizes the art and play container at full size (factor 1) when snapped to the bottom, and
         * at minimum size (factor 0) otherwise.
         */
        private void setLayout() {
            if (GlobalVals.snappedPosition == SplitScreenPosition.SNAPPED_BOTTOM) {
                mainArt.getView().getLayoutParams().width = getDesiredVideoWidth(1f);
                mainArt.getView().getLayoutParams().height = getDesiredVideoHeight(1f);

                if (playContainer != null) {
                    playContainer.getLayoutParams().width = getDesiredVideoWidth(1f);
                    playContainer.getLayoutParams().height = getDesiredVideoHeight(1f);
                }
            } else {
                mainArt.getView().getLayoutParams().width =
                    getDesiredVideoWidth(0f);
                mainArt.getView().getLayoutParams().height =
                    getDesiredVideoHeight(0f);

                if (playContainer != null) {
                    playContainer.getLayoutParams().width = getDesiredVideoWidth(0f);
                    playContainer.getLayoutParams().height = getDesiredVideoHeight(0f);
                }
            }
        }

        /**
         * Runs when the player is ready. Captions are set up only for the main clip, and cleared
         * during a pre-roll ad. The player is registered with VideoViewObserver. The video and
         * controller take the snap-dependent size, the controller padding is adjusted, the art
         * crossfades out, the overlays hide, and a playlist event is posted.
         */
        private void setOnPrepared(final VideoNewsItem videoNewsItem) {
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp) {
                    if (!videoView.isPlayingPreRoll()) {
                        VideoPlayerHelper.setupCaptions(videoNewsItem, mp, captionsView, mediaController);
                    } else {
                        captionsView.setText("");
                    }

                    // Registration lets onPause and page changes stop this player through
                    // VideoViewObserver.notifyStop.
                    VideoViewObserver.register(mp);

                    //Set sizes now that the video is prepared
                    if (GlobalVals.snappedPosition == SplitScreenPosition.SNAPPED_BOTTOM) {
                        videoView.getLayoutParams().width =
                            getDesiredVideoWidth(1f);
                        videoView.getLayoutParams().height =
                            getDesiredVideoHeight(1f);

                        mediaController.getLayoutParams().width =
                            getDesiredVideoWidth(1f);
                        mediaController.getLayoutParams().height =
                            getDesiredVideoHeight(1f);
                    } else {
                        videoView.getLayoutParams().width =
                            getDesiredVideoWidth(0f);
                        videoView.getLayoutParams().height =
                            getDesiredVideoHeight(0f);

                        mediaController.getLayoutParams().width =
                            getDesiredVideoWidth(0f);
                        mediaController.getLayoutParams().height =
                            getDesiredVideoHeight(0f);
                    }
                    adjustMediaControllerPaddings(mediaController);
                    applyVideoStartAnimation();
                    setPreparedStates(videoNewsItem);

                    NBCApplication.getEventBus().post(new VideoPlaylistEvent(false, false, false));
                }
            });
        }

        /**
         * Hides the spinner, play icon, art and title so only the video remains visible.
         */
        void setPreparedStates(VideoNewsItem vidItem) {
            videoView.setBackgroundDrawable(null);

            progressBar.setVisibility(View.INVISIBLE);
            playIcon.setVisibility(View.INVISIBLE);
            mainArt.getView().setVisibility(View.INVISIBLE);

            if (title != null) {
                title.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * A half-second crossfade: the video fades in while the art fades out. setPreparedStates,
         * called right after, changes the actual visibility.
         */
        private void applyVideoStartAnimation() {
            Animation videoIn = new AlphaAnimation(0f, 1f);
            videoIn.setDuration(500);
            videoView.startAnimation(videoIn);

            Animation mainArtOut = new AlphaAnimation(1f, 0f);
            mainArtOut.setDuration(500);
            mainArt.getView().startAnimation(mainArtOut);
        }

        /**
         * The play icon starts the clip and ad bound at setup time, without embedded-launch
         * tracking.
         */
        private void setPlayClick(final VideoNewsItem videoNewsItem, final NewsItem adNewsItem) {
            playIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    videoStart(videoNewsItem, adNewsItem, false);
                }
            });
        }

        /**
         * On completion the player is reset, and completion is tracked only for the main clip, not
         * a pre-roll. The peek then flies away, the pager advances past this page, and the page
         * returns to its still state.
         */
        private void setOnComplete(final int position) {
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    VideoPlayerHelper.resetMediaPlayer(mp, videoView.getHolder());

                    if (!videoView.isPlayingPreRoll()) {
                        EventTracker.trackEventVideoComplete(vidItem);
                    }

                    flyAwayNextPeek();
                    // Set before showNext so the resulting page change autoplays the next clip; on
                    // the last page nothing moves, so the flag is not set.
                    shouldAutoPlay = position + 1 < clipStream.size();
                    showNext(position);
                    resetVideoLayout(layout);
                }
            });
        }

        /**
         * Cancels the pending peek runnable and lets VideoPlayerHelper.doOnError supply the return
         * value. By MediaPlayer's contract, returning false makes the player call the completion
         * listener, which advances to the next clip.
         */
        private void setOnError() {
            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    VideoPlayerControlPaged.this.removeCallbacks(nextPeekRunnable);

                    return VideoPlayerHelper.doOnError(mp, videoView, progressBar, playIcon, vidItem);
                }
            });
        }
    }
}
