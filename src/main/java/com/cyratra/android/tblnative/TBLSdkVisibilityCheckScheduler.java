/*
 * Runs repeated visibility checks for one view on the main thread. startVisibilityMonitoring posts
 * a first static check 400 ms later and registers a scroll listener. Each accepted scroll event
 * reschedules a check 300 ms later. Every check calls checkVisibility on the view when it is a
 * TBLImageView or TBLTextView, and the view stops monitoring itself once visible. start and stop
 * are synchronized and guarded by isRunning, so repeated calls never register the listener twice.
 */
package com.cyratra.android.tblnative;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Schedules visibility checks of an observed {@link TBLImageView} or {@link TBLTextView},
 * statically and after scroll events.
 */
class TBLSdkVisibilityCheckScheduler {

    private static final String TAG = TBLSdkVisibilityCheckScheduler.class.getSimpleName();

    private static final int STATIC_VISIBILITY_CHECK_TIMEOUT_MS = 5000;
    private static final int STATIC_VISIBILITY_CHECK_STEP_MS = 400;
    private static final int AFTER_SCROLL_CHECK_DELAY_MS = 300;
    private static final int RESCHEDULE_SCROLL_CHECK_STEP_MS = 100;

    /**
     * Set when static monitoring starts; the static runnable compares it against the 5000 ms
     * timeout.
     */
    private long mStartStaticMonitoringTimestamp;

    /**
     * Bound to the main looper, so both runnables run on the UI thread, where view geometry is
     * read.
     */
    private Handler mVisibilityMonitoringHandler;

    private View observedView;

    private boolean isRunning = false;
    /**
     * Becomes true on the first accepted scroll event and is never reset in this class.
     */
    private boolean isViewInScrollableParent = false;

    /**
     * Starts at 0, so the very first scroll event always passes the throttle.
     */
    private long mLastScrollCheckRescheduleTimestamp = 0;

    TBLSdkVisibilityCheckScheduler(View viewForCheck, String tag) {
        observedView = viewForCheck;
        mVisibilityMonitoringHandler = new Handler(Looper.getMainLooper());
    }

    synchronized void startVisibilityMonitoring() {
        if (!isRunning) {
            isRunning = true;
            //Init with static check and scroll listener.
            startStaticMonitoring();
            startScrollMonitoring();
        }
    }

    synchronized void stopVisibilityMonitoring() {
        if (isRunning) {
            isRunning = false;
            // Scroll monitoring stops first, which also drops a pending after-scroll check; then
            // the static runnable is removed.
            stopScrollMonitoring();
            stopStaticMonitoring();
        }
    }

    private void startStaticMonitoring() {
        mStartStaticMonitoringTimestamp = System.currentTimeMillis();
        mVisibilityMonitoringHandler.postDelayed(performStaticCheckRunnable, STATIC_VISIBILITY_CHECK_STEP_MS);
    }

    private void stopStaticMonitoring() {
        mVisibilityMonitoringHandler.removeCallbacks(performStaticCheckRunnable);
    }

    private void startScrollMonitoring() {
        observedView.getViewTreeObserver().addOnScrollChangedListener(onScrollChangedListener);
    }

    private void stopScrollMonitoring() {
        observedView.getViewTreeObserver().removeOnScrollChangedListener(onScrollChangedListener);
        mVisibilityMonitoringHandler.removeCallbacks(mPerformOnScrollCheckRunnable);
    }

    //region listeners
    private ViewTreeObserver.OnScrollChangedListener onScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            long currentTs = System.currentTimeMillis();
            //Check that enough time has passed to check again
            if (mLastScrollCheckRescheduleTimestamp + RESCHEDULE_SCROLL_CHECK_STEP_MS < currentTs) {
                isViewInScrollableParent = true;
                mLastScrollCheckRescheduleTimestamp = currentTs;
                //Run Check with some delay for View to finish scrolling itself
                mVisibilityMonitoringHandler.removeCallbacks(mPerformOnScrollCheckRunnable);
                mVisibilityMonitoringHandler.postDelayed(mPerformOnScrollCheckRunnable, AFTER_SCROLL_CHECK_DELAY_MS);
            }
        }
    };
    //endregion

    //region Runnables
    private Runnable mPerformOnScrollCheckRunnable = new Runnable() {
        @Override
        public void run() {
            performCheckOnView(observedView);
        }
    };

    private Runnable performStaticCheckRunnable = new Runnable() {
        @Override
        public void run() {
            boolean isPossiblyShown = (mStartStaticMonitoringTimestamp + STATIC_VISIBILITY_CHECK_TIMEOUT_MS) > System.currentTimeMillis();
            //Check whether there's a need to schedule another check due to being in a scrollable hierarchy without any
            //relevant scroll action in the last N seconds.
            if (!isViewInScrollableParent && isPossiblyShown && mVisibilityMonitoringHandler != null) {
                mVisibilityMonitoringHandler.postDelayed(performStaticCheckRunnable, STATIC_VISIBILITY_CHECK_STEP_MS);
            }
            //performChecks anyway in static situation
            performCheckOnView(observedView);
        }
    };
    //endregion

    //region Check once Actions

    /**
     * perform a check action on a generic object and verifying it is a {@link TBLImageView} or {@link TBLTextView}
     * and trigger it's check method
     * @param viewForCheck View that need to be check
     */
    private void performCheckOnView(View viewForCheck) {
        // Does nothing without an observed view, or for view types other than the two handled
        // here.
        if (observedView != null) {
            if (viewForCheck instanceof TBLImageView) {
                ((TBLImageView) observedView).checkVisibility();
            } else if (viewForCheck instanceof TBLTextView) {
                ((TBLTextView) observedView).checkVisibility();
            }
        }
    }
    //endregion
}
