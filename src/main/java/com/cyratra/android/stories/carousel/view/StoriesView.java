/*
 * Builds a fixed-height horizontal carousel of story category cells and moves it from a loading
 * state, to real content, to a full-screen dialog. Almost every step is posted to a main-looper
 * Handler. Nested posts rely on that queue running runnables first in, first out, so views exist
 * before they are animated or cleared. While loading, five placeholder cells replay their
 * animation in rounds counted by a CountDownLatch until updateContent clears the flag and swaps in
 * the parsed categories. A cell click opens at most one StoriesDialog at a time, at most once per
 * second, and dismissing it resets the shared mStoriesDialog field.
 */
package com.cyratra.android.stories.carousel.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Space;

import com.cyratra.android.TBLClassicUnit;
import com.cyratra.android.global_components.blicasso.Blicasso;
import com.cyratra.android.listeners.TBLStoriesListener;
import com.cyratra.android.stories.TBLStoriesUnit;
import com.cyratra.android.stories.carousel.data.StoriesCategoryData;
import com.cyratra.android.stories.carousel.data.StoriesDataHandler;
import com.cyratra.android.stories.fullscreen_view.StoriesDialog;
import com.cyratra.android.utils.TBLLogger;
import com.cyratra.android.utils.TBLSharedPrefUtil;
import com.cyratra.android.utils.TBLUnitsUtil;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Stories View
 */
public class StoriesView extends FrameLayout {

    private static final String TAG = StoriesView.class.getSimpleName();
    /**
     * Limit on the stored tooltip count: updateContent adds the tooltip only while the count it
     * reads is below 3.
     */
    private final static int MAX_NUMBER_TOOL_TIP_APPEARANCE = 3;

    // Height of the stories carousel, in dp
    static final int STORIES_VIEW_HEIGHT = 120;
    private final static String NEW_CLICK_TO_VIEW_VISUAL_STORIES = "New! click to view visual stories";
    /**
     * Number of placeholder cells built for the loading state, and also how many animation
     * finishes each latch round waits for.
     */
    private final static int NUM_STORIES_PLACE_HOLDERS = 5;
    /**
     * Width in dp of each Space inserted around the cells; addSpaceView converts it to pixels.
     */
    private final static int MARGIN_BETWEEN_CELLS = 16;

    /**
     * Minimum gap, in seconds, between two dialog openings; isShowingStoryDialogAllowed converts
     * it to 1000 ms.
     */
    private static final int VERTICAL_UI_OPENING_THRESHOLD_TIME = 1;

    private Context mContext;

    /**
     * Replaced at the start of every animation round. Listeners read the field rather than a
     * captured copy, so each finish counts toward whichever round is current.
     */
    private CountDownLatch mCountDownLatch;
    private LinearLayout mContentStoriesView;

    private TBLHorizontalScrollView mStoriesHorizontalScrollView;
    /**
     * Result of the last updateContent parse. It is assigned before the emptiness check, so it can
     * be null or empty.
     */
    private ArrayList<StoriesCategoryData> mCategoryDataArrayList;
    private StoriesDataHandler mStoriesDataHandler;
    // Full screen
    private TBLStoriesUnit mTBLStoriesUnit;
    /**
     * Non-null only while a dialog is open. The click handler uses it to refuse a second dialog,
     * and the dismiss listener clears it.
     */
    private StoriesDialog mStoriesDialog;
    private TBLStoriesListener mTBLStoriesListener;
    /**
     * Passed to StoriesDialog.show and checked again on dismiss; it stays true unless
     * setOrientationLock changes it.
     */
    private boolean mOrientationLock;

    /**
     * While true, each completed animation round starts the next one; updateContent clears it to
     * end the loop.
     */
    private AtomicBoolean mLoadingAnimationAllowed = new AtomicBoolean(true);
    /**
     * Bound to the main looper, so every posted runnable touches views on the UI thread whatever
     * thread the caller is on.
     */
    private Handler mUIHandler;
    private Blicasso mBlicasso;

    /**
     * Wall-clock time of the last allowed dialog opening. The starting value of 0 makes the
     * elapsed time on the first click the whole current epoch time, so that click passes.
     */
    private long mLastTimeStoryDialogWasOpened = 0;

    /**
     * Reads the listener and the data handler from the unit once, then builds the scroll view and
     * its content row right away.
     */
    public StoriesView(Context context, TBLStoriesUnit tblStoriesUnit) {
        super(context);
        mOrientationLock = true;
        mContext = context;
        mUIHandler = new Handler(Looper.getMainLooper());
        mBlicasso = Blicasso.getInstance();
        mTBLStoriesUnit = tblStoriesUnit;
        mTBLStoriesListener = tblStoriesUnit.getTBLStoriesListener();
        mStoriesDataHandler = tblStoriesUnit.getStoriesDataHandler();
        configureView(context);
    }

    public void setOrientationLock(boolean orientationLock) {
        mOrientationLock = orientationLock;
    }

    private void configureView(final Context context) {
        mStoriesHorizontalScrollView = new TBLHorizontalScrollView(context);
        mStoriesHorizontalScrollView.setOnScrollVisibilityListener(new TBLHorizontalScrollView.OnScrollVisibilityListener() {
            @Override
            public void onLastItemVisible() {
                // Passes the index of the last parsed category, e.g. 7 for eight categories.
                mStoriesDataHandler.onLastItemVisible(mCategoryDataArrayList.size() - 1);
            }

            @Override
            public void onSwipeOccurred() {
                mStoriesDataHandler.onSwipeOccurred();
            }
        });
        mStoriesHorizontalScrollView.setHorizontalScrollBarEnabled(false);
        // Stretches the content row to at least the viewport width when there are fewer cells than
        // fit on screen.
        mStoriesHorizontalScrollView.setFillViewport(true);
        // Full width and 120 dp tall, converted to pixels for the current display.
        final FrameLayout.LayoutParams mStoriesHorizontalScrollViewParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, TBLUnitsUtil.getValueInDP(context, STORIES_VIEW_HEIGHT));
        mStoriesHorizontalScrollView.setLayoutParams(mStoriesHorizontalScrollViewParams);
        addView(mStoriesHorizontalScrollView);
        addContentStoriesView(context);
    }

    private void addContentStoriesView(final Context context) {
        mContentStoriesView = new LinearLayout(context);
        // Wrap-content width lets the row grow past the viewport, which gives the scroll view
        // something to scroll. The 6 dp top margin shifts the cells down inside the 120 dp height.
        LinearLayout.LayoutParams mStoriesLinearLayoutHorizontalParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        mStoriesLinearLayoutHorizontalParams.setMargins(0, TBLUnitsUtil.getValueInDP(context, 6), 0, 0);
        mContentStoriesView.setLayoutParams(mStoriesLinearLayoutHorizontalParams);
        mContentStoriesView.setOrientation(LinearLayout.HORIZONTAL);
        mStoriesHorizontalScrollView.addView(mContentStoriesView);
    }

    /**
     * A method to add "new! click to view visual stories" tooltip View at the end side of the carousel
     */
    private void addToolTipView() {
        // The tooltip is added to this FrameLayout, not to the scrolling row. It therefore stays
        // pinned to the end edge and overlays the carousel instead of scrolling with the cells.
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mContext != null) {
                    final StoriesToolTip newCardView = new StoriesToolTip(mContext);
                    newCardView.setTitle(NEW_CLICK_TO_VIEW_VISUAL_STORIES);
                    final FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    layout.gravity = Gravity.END;
                    addView(newCardView, layout);
                }
            }
        });
    }

    /**
     * Public method that creating and starting Loading Animation in main thread
     */
    public void startLoadingCarouselAnimation() {
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                // Touches are consumed without scrolling until updateContent turns scrolling back
                // on.
                mStoriesHorizontalScrollView.enableScroll(false);
                ArrayList<StoriesCategoryData> storiesCategoryPlaceHolders = new ArrayList<>();
                for (int i = 0; i < NUM_STORIES_PLACE_HOLDERS; i++) {
                    storiesCategoryPlaceHolders.add(new StoriesCategoryData("", "", ""));
                }
                // This call posts its own runnable. The animation runnable below is posted after
                // it, and the main queue runs them in order, so the placeholder cells are already
                // in the row when playAnimation looks for them.
                createPlaceHoldersCategoryViews(storiesCategoryPlaceHolders);
                if (mUIHandler != null) {
                    mUIHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Set back to true in case an earlier updateContent had turned it off.
                            mLoadingAnimationAllowed.set(true);
                            playAnimation(NUM_STORIES_PLACE_HOLDERS);
                        }
                    });
                }
            }
        });
    }

    /**
     * Private method for creating and starting Loading Animation in mContentStoriesView (LinearLayout)
     *
     * @param childrenCount Number of Categories in Loading Animation
     */
    private void playAnimation(final int childrenCount) {
        // Each round gets a fresh latch. Every cell counts down once when its animation ends, and
        // the finish that brings the count to zero starts the next round if animation is still
        // allowed. With five placeholders, five finishes end a round.
        mCountDownLatch = new CountDownLatch(childrenCount);
        for (int i = 0; i < mContentStoriesView.getChildCount(); i++) {
            if (mContentStoriesView.getChildAt(i) instanceof StoriesCategoryView) {
                final StoriesCategoryView storiesCategoryView = (StoriesCategoryView) mContentStoriesView.getChildAt(i);
                // i is the child's position in the row, spaces included. In an otherwise empty
                // row, the placeholder cells therefore get 1, 3, 5, 7 and 9.
                storiesCategoryView.startAnimation(i, new StoriesCategoryView.LoadingAnimationListener() {
                    @Override
                    public void onFinished() {
                        mCountDownLatch.countDown();
                        // The check passes only at zero, so the restart happens once per round;
                        // once updateContent clears the flag, the loop simply stops.
                        if (mCountDownLatch.getCount() == 0 && mLoadingAnimationAllowed.get()) {
                            playAnimation(childrenCount);
                        }
                    }
                });
            }
        }
    }

    /**
     * Private method for canceling Loading Animation in mContentStoriesView (LinearLayout)
     */
    private void cancelLoadingAnimation() {
        // Only category cells are cancelled; the type check skips Space children.
        for (int i = 0; i < mContentStoriesView.getChildCount(); i++) {
            if (mContentStoriesView.getChildAt(i) instanceof StoriesCategoryView) {
                final StoriesCategoryView storiesCategoryView = (StoriesCategoryView) mContentStoriesView.getChildAt(i);
                storiesCategoryView.cancelAnimation();
            }
        }
    }

    /**
     * Public method that creating views in main thread
     *
     * @param jsonString Json string
     */
    public void updateContent(final String jsonString) {
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                // Only a non-empty result replaces the list, so an empty or null parse keeps the
                // one that the shown cells were built from, while placeholders keep animating.
                final ArrayList<StoriesCategoryData> categoryDataArrayList = mStoriesDataHandler.getDataFromJson(jsonString);
                if (categoryDataArrayList != null && categoryDataArrayList.size() > 0) {
                    mCategoryDataArrayList = categoryDataArrayList;
                    // Cleared before the cancel so that no latch reaching zero from here on can
                    // start another round.
                    mLoadingAnimationAllowed.set(false);
                    mStoriesDataHandler.onCarouselRendered();
                    mStoriesHorizontalScrollView.enableScroll(true);
                    cancelLoadingAnimation();
                    // The placeholders and their spacers are removed here, before
                    // createCategoryViews posts the real cells in a later runnable.
                    mContentStoriesView.removeAllViews();
                    createCategoryViews(mCategoryDataArrayList);
                    if (mTBLStoriesListener != null) {
                        mTBLStoriesListener.onStoriesViewLoaded();
                    }
                    // This code only reads the stored appearance count. With the limit of 3,
                    // counts 0 to 2 add the tooltip and 3 or more only log.
                    if (TBLSharedPrefUtil.getStoriesTooltipNumberOfAppearance(getContext()) < MAX_NUMBER_TOOL_TIP_APPEARANCE) {
                        addToolTipView();
                    } else {
                        TBLLogger.d(TAG, "Tooltip shown enough times.");
                    }
                }
            }
        });
    }

    /**
     * * private method that creating place holder views
     *
     * @param storiesCategoryData ArrayList of storiesCategoryData
     */
    private void createPlaceHoldersCategoryViews(final ArrayList<StoriesCategoryData> storiesCategoryData) {
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mContext != null) {
                    // Lays the row out as space, cell, space, cell, …, cell, space, space: one
                    // leading space, one after each cell and one extra at the end. Five cells
                    // therefore make 12 children.
                    for (int i = 0; i < storiesCategoryData.size(); i++) {
                        StoriesCategoryData storyCategoryData = storiesCategoryData.get(i);
                        StoriesCategoryView categoryView = new StoriesCategoryView(mContext);
                        categoryView.setData(storyCategoryData);
                        if (i == 0) {
                            mContentStoriesView.addView(addSpaceView(MARGIN_BETWEEN_CELLS));
                        }
                        mContentStoriesView.addView(categoryView);
                        mContentStoriesView.addView(addSpaceView(MARGIN_BETWEEN_CELLS));
                    }
                    mContentStoriesView.addView(addSpaceView(MARGIN_BETWEEN_CELLS));
                }
            }
        });
    }

    /**
     * * private method that creating views
     *
     * @param storiesCategoryData ArrayList of storiesCategoryData
     */
    private void createCategoryViews(final ArrayList<StoriesCategoryData> storiesCategoryData) {
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mContext != null) {
                    // Fetched once per build and shared by every cell's dialog and its dismiss
                    // cleanup.
                    final TBLClassicUnit tblClassicUnit = mTBLStoriesUnit.getClassicUnit();
                    for (int i = 0; i < storiesCategoryData.size(); i++) {
                        final StoriesCategoryData storyCategoryData = storiesCategoryData.get(i);
                        final StoriesCategoryView categoryView = new StoriesCategoryView(mContext);
                        categoryView.setBlicasso(mBlicasso);
                        categoryView.setData(storyCategoryData);
                        categoryView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Order matters: the one-second check, which also records the
                                // opening time, runs only when no dialog is already open.
                                if (mStoriesDialog == null && isShowingStoryDialogAllowed()) {
                                    mStoriesDialog = new StoriesDialog(mContext, tblClassicUnit);
                                    // open full screen
                                    String categoryId = storyCategoryData.getCategoryId();
                                    // Both the unit and the data handler are told about the click
                                    // before the dialog is shown.
                                    mTBLStoriesUnit.storiesViewItemClicked(categoryId);
                                    mStoriesDataHandler.sendCarouselClickEvent(categoryId);
                                    // Set before show, so the listener is in place when the dialog
                                    // reports that it is shown.
                                    mStoriesDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                                        @Override
                                        public void onShow(DialogInterface dialog) {
                                            if (mTBLStoriesListener != null) {
                                                mTBLStoriesListener.onStoriesFullScreenOpen();
                                            }
                                        }
                                    });
                                    mStoriesDialog.show(mOrientationLock);
                                    mStoriesDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            // show received the same lock flag. On dismiss, the
                                            // host activity's requested orientation goes back to
                                            // sensor-driven; a context that is not an Activity is
                                            // left alone.
                                            if (mOrientationLock && mContext != null
                                                    && mContext instanceof Activity) {
                                                ((Activity) mContext)
                                                        .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                                            }
                                            if (tblClassicUnit != null) {
                                                // Clears every view from the classic unit's current
                                                // parent, detaching the unit before
                                                // fullScreenDidClosed is reported. Nothing happens
                                                // if the unit has no parent.
                                                ViewGroup listCardViewParent = (ViewGroup) tblClassicUnit.getParent();
                                                if (listCardViewParent != null) {
                                                    listCardViewParent.removeAllViews();
                                                }
                                                mTBLStoriesUnit.fullScreenDidClosed();
                                            }
                                            mStoriesDataHandler.onFinishShowingFullScreen();
                                            // Clearing the field lets a later click open a new
                                            // dialog, subject to the one-second gap.
                                            mStoriesDialog = null;
                                            if (mTBLStoriesListener != null) {
                                                mTBLStoriesListener.onStoriesFullScreenClose();
                                            }
                                        }
                                    });
                                    // Back-key presses in the dialog are forwarded to the unit;
                                    // this listener does not dismiss anything itself.
                                    mStoriesDialog.setOnBackKeyPressedListener(new StoriesDialog.OnBackKeyPressedListener() {
                                        @Override
                                        public void onBackKeyPressed() {
                                            if (mTBLStoriesUnit != null) {
                                                mTBLStoriesUnit.storiesNativeBackClicked();
                                            }
                                        }
                                    });
                                } else {
                                    // Reached when a dialog is already open or the last opening
                                    // was one second ago or less.
                                    TBLLogger.d(TAG, "Multi click accrued, we preventing from another dialog to show on top of other dialog");
                                }
                            }
                        });
                        // Same spacing pattern as the placeholders. TBLHorizontalScrollView relies
                        // on it: the left edge of the next-to-last child is the right edge of the
                        // last cell.
                        if (i == 0) {
                            mContentStoriesView.addView(addSpaceView(MARGIN_BETWEEN_CELLS));
                        }
                        mContentStoriesView.addView(categoryView);
                        mContentStoriesView.addView(addSpaceView(MARGIN_BETWEEN_CELLS));
                    }
                    mContentStoriesView.addView(addSpaceView(MARGIN_BETWEEN_CELLS));
                    // Reported only after all real cells are in the row.
                    mStoriesDataHandler.onFirstItemVisible();
                }
            }
        });
    }

    /**
     * Allows an opening only when strictly more than 1000 ms have passed since the last allowed
     * one, and records the time only on success, so refused taps don't extend the wait. Example:
     * opened at t, a tap at t+800 is refused, t+1000 is refused and t+1200 is allowed.
     */
    private boolean isShowingStoryDialogAllowed() {
        boolean showStoryDialogAllowed = false;
        long now = System.currentTimeMillis();
        long timePassed = now - mLastTimeStoryDialogWasOpened;
        if (timePassed > TimeUnit.SECONDS.toMillis(VERTICAL_UI_OPENING_THRESHOLD_TIME)) {
            showStoryDialogAllowed = true;
            mLastTimeStoryDialogWasOpened = now;
        } else {
            TBLLogger.d(TAG, "Opening story's vertical UI screen is not allowed, not enough time passed from the last time it was opened");
        }
        return showStoryDialogAllowed;
    }

    /**
     * Tells the data handler first, then dismisses any open dialog, whose dismiss listener runs
     * the shared cleanup.
     */
    public void finishShowingFullScreen() {
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                mStoriesDataHandler.onFinishShowingFullScreen();
                if (mStoriesDialog != null) {
                    mStoriesDialog.dismiss();
                }
            }
        });
    }

    /**
     * Reports whether the full-screen story loaded. Success ends the dialog's loading state;
     * failure dismisses the dialog with the usual cleanup. Does nothing when no dialog is open.
     */
    public void fullScreenStoryManagedToOpen(final boolean didOpen) {
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mStoriesDialog != null) {
                    if (didOpen) {
                        mStoriesDialog.cancelLoading();
                    } else {
                        mStoriesDialog.dismiss();
                    }
                }
            }
        });
    }

    /**
     * Creates a Space view of the given width that fills the parent's height
     *
     * @param widthInDp width of the space, in dp
     * @return the created space view
     */
    private View addSpaceView(int widthInDp) {
        View view = new Space(mContext);
        // Width is converted from dp, and the height matches the row so the space spans the full
        // cell height.
        view.setLayoutParams(new FrameLayout.LayoutParams(TBLUnitsUtil.getValueInDP(mContext, widthInDp),
                ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

}
