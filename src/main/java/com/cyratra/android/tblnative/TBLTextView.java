/*
 * TextView that reports impressions and clicks for one recommendation item. Clicks reach the item
 * through a listener installed in the constructor; the public setOnClickListener throws, so
 * callers can't replace it. Monitoring starts on attach or on a visibility change while shown, and
 * stops on detach. Once the view is at least 99% visible, the item is told and the scheduler is
 * discarded.
 */
package com.cyratra.android.tblnative;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.cyratra.android.utils.TBLLogger;
import com.cyratra.android.utils.TBLVisibilityUtil;

/**
 * This is TextView used by the SDK.
 * It manages the onClick and implements TBLView
 * Once a text view is visible {@link TBLRecommendationItem#onViewVisible()} is called
 */
public class TBLTextView extends TextView implements TBLView {

    private static final String TAG = TBLTextView.class.getSimpleName();

    private TBLRecommendationItem mRecommendationItem;
    private TBLSdkVisibilityCheckScheduler mTBLSdkVisibilityCheckScheduler;

    TBLTextView(Context context, String widgetId) {
        super(context);
        // Calls the superclass setter directly, because this class's override throws.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mRecommendationItem.onViewClick(getContext());
            }
        });
        mTBLSdkVisibilityCheckScheduler = new TBLSdkVisibilityCheckScheduler(this, widgetId);
    }

    // region TBLView override

    @Override
    public void handleClick() {
        mRecommendationItem.handleClick(getContext());
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        throw new UnsupportedOperationException("To set custom onClick handling use TaboolaRestSDK.setOnClickListener()");
    }
    // endregion

    // region Android lifecycle callbacks
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // mRecommendationItem must be set through setRecommendationItem before attach or any
        // click, as these paths use it without a null check.
        mRecommendationItem.onViewAvailable();
        TBLLogger.d(TAG, "onAttachedToWindow: isShown() " + isShown());
        if (isShown()) {
            startVisibilityCheck();
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        TBLLogger.d(TAG, "onVisibilityChanged: isShown() " + isShown());
        if (isShown()) {
            startVisibilityCheck();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopVisibilityCheck();
    }
    // endregion

    //region Visibility monitoring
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

    void checkVisibility() {
        if (isVisible()) {
            mRecommendationItem.onViewVisible();
            stopVisibilityCheck();
            // Dropping the scheduler turns later start and stop calls into no-ops, so no further
            // checks are scheduled after the first visible report.
            mTBLSdkVisibilityCheckScheduler = null;
        }
    }
    //endregion

    //region Helpers
    private boolean isVisible() {
        // The threshold is inclusive: a view reported at exactly 99 percent counts as visible.
        return TBLVisibilityUtil.getVisiblePercent(this) >= 99;
    }

    void setRecommendationItem(TBLRecommendationItem recommendationItem) {
        mRecommendationItem = recommendationItem;
    }
    //endregion
}
