/*
 * Image view for a native recommendation item that reports availability, first visibility and
 * clicks back to that item. Attaching, or becoming shown, starts a per-view visibility scheduler
 * that is expected to call checkVisibility. Once at least half the view is visible, the item is
 * told once and the scheduler is discarded. Taps go through an internal click listener that uses
 * the Y position recorded on the last touch-up to ignore taps near the top and bottom edges.
 */
package com.cyratra.android.tblnative;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.cyratra.android.utils.TBLLogger;
import com.cyratra.android.utils.TBLVisibilityUtil;

public class TBLImageView extends ImageView implements TBLView {

    private static final String TAG = TBLImageView.class.getSimpleName();
    private TBLRecommendationItem mRecommendationItem;

    private float mTouchCoordinateY;

    private TBLSdkVisibilityCheckScheduler mTBLSdkVisibilityCheckScheduler;

    TBLImageView(Context context, String uniqueKey) {
        super(context);

        // Installed through super because this class's own setOnClickListener always throws.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                TBLImageView.this.onClick();
            }
        });

        mTBLSdkVisibilityCheckScheduler = new TBLSdkVisibilityCheckScheduler(this, uniqueKey);
    }

    /**
     * User should not be allowed to handle onClick.
     *
     * @param l listener
     * @throws UnsupportedOperationException always
     */
    @Override
    public void setOnClickListener(View.OnClickListener l) {
        throw new UnsupportedOperationException("To set custom onClick handling use TaboolaSDK.setOnClickListener()");
    }

    /**
     * When adding to the view hierarchy - start periodic check for visibility if view is shown.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // setRecommendationItem must have been called before the view is attached, since the item
        // is used here without a null check.
        mRecommendationItem.onViewAvailable();
        TBLLogger.d(TAG, "onAttachedToWindow: isShown() " + isShown());
        if (isShown()) {
            startVisibilityCheck();
        }
    }

    /**
     * When visibility changes - if the view is shown, start the visibility check scheduler.
     * See {@link #onAttachedToWindow()} for details
     *
     * @param changedView view whose visibility changed
     * @param visibility  the new visibility
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        TBLLogger.d(TAG, "onVisibilityChanged: isShown() " + isShown());
        if (isShown()) {
            startVisibilityCheck();
        }
    }

    /**
     * when view is detached from window- stop visibility check logic scheduler
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopVisibilityCheck();
    }

    /**
     * When user click on the view get Y position of the click
     *
     * @param event an event with a Y position the user clicked on
     * @return true consume the event, otherwise false
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only looking for click up
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Recorded before super.onTouchEvent, which is where the framework triggers the click
            // for a touch-up, so onClick sees this tap's position.
            mTouchCoordinateY = event.getY();
        }
        return super.onTouchEvent(event);
    }

    void startVisibilityCheck() {
        if (mTBLSdkVisibilityCheckScheduler != null) {
            mTBLSdkVisibilityCheckScheduler.startVisibilityMonitoring();
        }
    }

    void stopVisibilityCheck() {
        if (mTBLSdkVisibilityCheckScheduler != null) {
            mTBLSdkVisibilityCheckScheduler.stopVisibilityMonitoring();
        }
    }

    /**
     * Checks if the view is visible and notifies parent recommendation item
     */
    void checkVisibility() {
        if (isVisible()) {
            mRecommendationItem.onViewVisible();
            // Stopping and nulling the scheduler turns later startVisibilityCheck calls into
            // no-ops, so visibility is reported at most once per view instance.
            stopVisibilityCheck();
            mTBLSdkVisibilityCheckScheduler = null;
        }
    }

    /**
     * Notifies parent recommendation item when clicked, ignoring clicks
     * performed at the very top or bottom edge of the view.
     */
    private void onClick() {
        int height = this.getHeight();
        // The edge margin is 5.5% of the height, capped at 22 px. A 200 px view gives 11, so taps
        // count for 11 < y < 189. A 1000 px view gives 55, capped to 22, so taps count for 22 < y
        // < 978.
        int marginPx = (int) (height * 0.055);
        int maxMargin = 22;
        if (maxMargin <= marginPx) {
            marginPx = maxMargin;
        }
        if (mTouchCoordinateY > marginPx && mTouchCoordinateY < (height - marginPx)) {
            mRecommendationItem.onViewClick(this.getContext());
        } else {
            TBLLogger.d(TAG, "onClick: click ignored, because click was performed at the very edge of the view");
        }
    }

    /**
     * @return true if at least 50% of the view is visible
     */
    private boolean isVisible() {
        return TBLVisibilityUtil.getVisiblePercent(this) >= 50;
    }

    void setRecommendationItem(TBLRecommendationItem recommendationItem) {
        mRecommendationItem = recommendationItem;
    }

    @Override
    public void handleClick() {
        // Unlike the tap path, this delegates straight to the item with no edge check.
        mRecommendationItem.handleClick(getContext());
    }
}
