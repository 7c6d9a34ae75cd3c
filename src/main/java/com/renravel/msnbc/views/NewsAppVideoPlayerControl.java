/*
 * Extends the paged video player so that a preroll ad plays on an overlay before each main video,
 * and keeps the save/remove favourite menu items in step with the current page. videoStart finds
 * the focused page's video view and content frame and replaces any earlier ad manager. It shows
 * the overlay and submits the ad request. The ad manager's callback then hides the overlay and
 * hands off to the superclass's videoStart. The ad manager, the overlay and its media controller
 * are shared by these steps and by stopVideos, onResume and visitAd. setDesiredHeight feeds the
 * fixed 16:9 size that getDesiredVideoWidth and getDesiredVideoHeight report.
 */
package com.renravel.msnbc.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.brarelia.newsappcommon.adsupport.FreewheelAdManager;
import com.brarelia.newsappcommon.application.NBCApplication;
import com.brarelia.newsappcommon.busevents.FreewheelAdEvent;
import com.brarelia.newsappcommon.busevents.VideoPlaylistEvent;
import com.brarelia.newsappcommon.model.Model;
import com.brarelia.newsappcommon.model.data.NewsItem;
import com.brarelia.newsappcommon.model.data.VideoNewsItem;
import com.brarelia.newsappcommon.utils.GlobalVals;
import com.brarelia.newsappcommon.views.NBCFreewheelVideoView;
import com.brarelia.newsappcommon.views.NBCMediaController;
import com.brarelia.newsappcommon.views.VideoPlayerControlPaged;
import com.renravel.msnbc.R;

public class NewsAppVideoPlayerControl extends VideoPlayerControlPaged {

    /**
     * Controller shown over the ad overlay during a preroll, separate from the per-page controller
     * that showMediaController looks up.
     */
    private NBCMediaController overlaidMediaController;
    private View overlay;
    /**
     * Both menu items stay null until setMenu is given a menu, and until then setFavouriteIcon
     * does nothing.
     */
    private MenuItem menuItemSaveFavorite;
    private MenuItem menuItemRemoveFavorite;

    /**
     * Replaced on every videoStart that finds its views; it is not set back to null after cleanUp.
     */
    private FreewheelAdManager adm;

    /**
     * Stays 0 until setDesiredHeight runs, so both desired video dimensions are 0 before that.
     */
    private int desiredHeight;

    public NewsAppVideoPlayerControl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public NewsAppVideoPlayerControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewsAppVideoPlayerControl(Context context) {
        super(context);
    }

    /**
     * The superclass result is returned unchanged; the ad manager is cleaned up as well, so a
     * running preroll also stops.
     */
    public boolean stopVideos() {
        boolean result = super.stopVideos();
        if (adm != null) {
            adm.cleanUp();
        }
        return result;
    }

    /**
     * Limits the height so that a 16:9 video of that height fits the screen width. For example,
     * height 900 on a 1080-pixel-wide screen gives 900 / 0.5625 = 1600 > 1080, so desiredHeight
     * becomes (int) (1080 * 0.5625) = 607.
     */
    public void setDesiredHeight(int height) {
        if (height / 0.5625f > getResources().getDisplayMetrics().widthPixels) {
            desiredHeight = (int) (getResources().getDisplayMetrics().widthPixels * 0.5625f);
        } else {
            desiredHeight = height;
        }
    }

    public void setMenu(Menu menu) {
        if (menu != null) {
            menuItemSaveFavorite = menu.findItem(R.id.menu_save_favorite);
            menuItemRemoveFavorite = menu.findItem(R.id.menu_remove_favorite);
        }
    }

    /**
     * The overlay controller is shown again only while the preroll overlay is still visible, using
     * the app's configured timeout.
     */
    public void onResume() {
        super.onResume();

        if (overlay != null && overlay.getVisibility() == View.VISIBLE) {
            overlaidMediaController.show(NBCApplication.getInstance().getAppVals().getMediaControllerTimeout());
        }
    }

    protected void findViews() {
        super.findViews();
        overlaidMediaController = (NBCMediaController) findViewById(R.id.overlaidVideoController);
        overlay = findViewById(R.id.overlay);
    }

    protected void init(Context context) {
        super.init(context);

        setupOverlay();
    }

    /**
     * Uses overlaidMediaController and overlay, so findViews must have assigned them before init
     * reaches this point.
     */
    private void setupOverlay() {
        overlaidMediaController.notifyIsPreRoll(true);
        overlaidMediaController.setAnchorView(findViewById(R.id.content));
        overlay.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (overlaidMediaController.isShowing()) {
                        overlaidMediaController.hide();
                    }
                    else {
                        overlaidMediaController.show(NBCApplication.getInstance().getAppVals().getMediaControllerTimeout());
                        adjustMediaControllerPaddings(overlaidMediaController);
                    }
                }
                // Returning true consumes every touch on the overlay, including moves and ups, not
                // only the ACTION_DOWN that toggles the controller.
                return true;
            }
        });
    }

    /**
     * Builds a fresh manager on every call; the caller cleans up the previous one first.
     */
    private FreewheelAdManager createAdManager(NBCFreewheelVideoView videoView, FrameLayout videoContent) {
        return new FreewheelAdManager(videoView, videoContent, pager, overlaidMediaController);
    }

    /**
     * Requesting focus first makes getFocusedChild return the current page. If no page has focus,
     * or it lacks the video view or content frame, nothing starts: there is no ad and no main
     * video.
     */
    protected void videoStart(final VideoNewsItem vidItem, final NewsItem newsItemForAd, final boolean playFromEmbedded) {
        pager.requestFocus();
        View layout = pager.getFocusedChild();
        if (layout != null) {
            final NBCFreewheelVideoView videoView = (NBCFreewheelVideoView) layout.findViewById(R.id.videoView);
            final FrameLayout videoContent = (FrameLayout) layout.getRootView().findViewById(R.id.content);
            if (videoView != null && videoContent != null) {
                // The old manager is cleaned up before it is replaced, so two managers never drive
                // the same views.
                if (adm != null) {
                    adm.cleanUp();
                }
                adm = createAdManager(videoView, videoContent);

                FreewheelAdManager.VideoPlayerCallback callback = new FreewheelAdManager.VideoPlayerCallback() {
                    @Override
                    public void playMainVideo() {
                        // Runs when the ad phase ends. It announces prerollEnd on the bus,
                        // releases the ad manager, restores the pager, removes the overlay and
                        // only then starts the real video in the superclass.
                        NBCApplication.getEventBus().post(new FreewheelAdEvent(FreewheelAdEvent.Event.prerollEnd));
                        adm.cleanUp();
                        pager.setVisibility(View.VISIBLE);
                        overlay.setVisibility(View.GONE);
                        overlaidMediaController.hide();
                        NewsAppVideoPlayerControl.super.videoStart(vidItem, newsItemForAd, playFromEmbedded);
                    }
                };

                // The overlay goes up with its controller hidden before the request, so the page
                // beneath cannot be touched while the ad loads.
                overlay.setVisibility(View.VISIBLE);
                overlaidMediaController.hide();
                // The cast needs the view's context to be an Activity; any other context throws
                // ClassCastException.
                adm.submitAdRequest(vidItem, newsItemForAd, (Activity)getContext(), callback);
            }
        }
    }

    /**
     * The bounds check skips pages past the end of clipStream, and the favourite state is read
     * from a new Model for each page change.
     */
    protected void onPagerPageChange(int position) {
        super.onPagerPageChange(position);
        if (position < clipStream.size()) {
            VideoNewsItem videoNewsItem = clipStream.get(position);
            setFavouriteIcon(new Model().getFavourites().isFavourite(videoNewsItem.getId()));
        }
    }

    /**
     * The two items are always set to opposite visibility, so only one of save or remove shows at
     * a time.
     */
    private void setFavouriteIcon(boolean setAsSaved) {
        if (menuItemSaveFavorite != null) {
            if (setAsSaved) {
                menuItemSaveFavorite.setVisible(false);
                menuItemRemoveFavorite.setVisible(true);
            }
            else {
                menuItemSaveFavorite.setVisible(true);
                menuItemRemoveFavorite.setVisible(false);
            }
        }
    }

    /**
     * Does nothing in this class; the overlay's touch handler calls it right after showing the
     * controller.
     */
    protected void adjustMediaControllerPaddings(NBCMediaController mediaController) {
    }

    protected void doOnSizeChanged(int w, int h) {
    }

    /**
     * The relayout is posted so that it runs after this configuration dispatch has returned; it
     * does the same work as refreshVideos.
     */
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        post(new Runnable() {
            public void run() {
                updatePagerItemLayout(1f);
                requestLayout();
            }
        });
    }

    /**
     * The aspect-ratio argument is ignored; width is always desiredHeight scaled to 16:9, e.g. 607
     * / 0.5625 = 1079.
     */
    protected int getDesiredVideoWidth(float videoAspectRatio) {
        return (int) (desiredHeight / 0.5625f);
    }

    protected int getDesiredVideoHeight(float videoAspectRatio) {
        return desiredHeight;
    }

    /**
     * Does something only on large layouts: it posts a playlist event, then fades out the given
     * title.
     */
    protected void mainArtClick(View videoTitle) {
        if (GlobalVals.isLargeLayout) {
            NBCApplication.getEventBus().post(new VideoPlaylistEvent(true, true, true));
            hideVideoTitle(videoTitle);
        }
    }

    /**
     * Needs a prior videoStart that created the ad manager; before that, adm is null.
     */
    public void visitAd() {
        adm.visitAd();
    }

    public void showMediaController() {
        pager.requestFocus();
        View layout = pager.getFocusedChild();
        if (layout != null) {
            // The result is not null-checked, so the focused page must contain a videoController
            // view.
            final NBCMediaController mediaController = (NBCMediaController) layout.findViewById(R.id.videoController);
            mediaController.show(NBCApplication.getInstance().getAppVals().getMediaControllerTimeout());
        }
    }

    public void showVideoTitle() {
        pager.requestFocus();
        View layout = pager.getFocusedChild();
        if (layout != null) {
            View videoTitle = layout.findViewById(R.id.title);
            View videoArt = layout.findViewById(R.id.mainArt);
            // The title fades in only when it is hidden and the main art is still showing.
            if (videoTitle.getVisibility() != View.VISIBLE && videoArt.getVisibility() == View.VISIBLE) {
                videoTitle.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.quick_fade_in));
                videoTitle.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The fade-out starts before the view is set to GONE, and a title that is already GONE is left
     * alone.
     */
    private void hideVideoTitle(View videoTitleEditing) {
        if (videoTitleEditing.getVisibility() != View.GONE) {
            videoTitleEditing.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.quick_fade_out));
            videoTitleEditing.setVisibility(View.GONE);
        }
    }

    public void refreshVideos() {
        updatePagerItemLayout(1f);
        requestLayout();
    }
}
