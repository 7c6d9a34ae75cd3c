/*
 * Ties a RecyclerView to the home-page features. Construction creates a
 * RecyclerViewObservableHandler that reports taps and visible items to the listener. It also
 * registers an attach-state listener, so detaching the list calls onDetach and then tears
 * everything down. The two refresh methods read the adapter and layout manager at call time but
 * post their notify calls to the main looper, so the adapter is notified on the main thread
 * whichever thread calls them. clear() nulls every field, so the handler cannot be reused
 * afterwards.
 */
package com.cyratra.android.homepage;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyratra.android.utils.TBLLogger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;

public class RecyclerViewHandler implements BaseViewGroupHandler {
    private static final String TAG = RecyclerViewHandler.class.getSimpleName();
    /**
     * Held weakly so this handler does not keep the list alive. get() may return null once the
     * list has been collected.
     */
    private WeakReference<RecyclerView> mRecyclerView;
    private RecyclerViewObservableHandler mRecyclerViewObservableHandler;
    private OnActionListener mOnActionListener;
    private Handler mUIHandler;

    public RecyclerViewHandler(RecyclerView recyclerView, OnActionListener onActionListener) {
        mRecyclerViewObservableHandler = new RecyclerViewObservableHandler(recyclerView, onActionListener);
        mRecyclerView = new WeakReference<>(recyclerView);
        mOnActionListener = onActionListener;
        // Bound to the main looper because adapter notifications have to run on the UI thread.
        mUIHandler = new Handler(Looper.getMainLooper());
        // Field initializers run before the constructor body, so mOnAttachStateChangeListener is
        // already set here even though it is declared below.
        recyclerView.addOnAttachStateChangeListener(mOnAttachStateChangeListener);
    }

    private final View.OnAttachStateChangeListener mOnAttachStateChangeListener = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View v) {
            TBLLogger.d(TAG, "RecyclerView attached to window hashcode: " + v.hashCode());
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            TBLLogger.d(TAG, "RecyclerView detached from window hashcode: " + v.hashCode());
            // The listener is told first, because clear() below drops the reference to it.
            if (mOnActionListener != null) {
                mOnActionListener.onDetach();
            }
            clear();
        }
    };

    @Override
    public void clear() {
        mOnActionListener = null;
        if (mRecyclerViewObservableHandler != null) {
            mRecyclerViewObservableHandler.clear();
        }
        mRecyclerViewObservableHandler = null;
        if (mRecyclerView != null && mRecyclerView.get() != null) {
            // The same listener instance registered in the constructor must be passed here for the
            // removal to take effect.
            mRecyclerView.get().removeOnAttachStateChangeListener(mOnAttachStateChangeListener);
        }
        mUIHandler = null;
        mRecyclerView = null;
    }

    @Override
    public void updateWaitingItemsForSwap(ArrayList<Integer> positionsToUpdate) {
        // Sorting, done in place on the caller's list, makes index 0 the smallest position and the
        // last index the largest.
        Collections.sort(positionsToUpdate);
        if (mRecyclerView == null || mRecyclerView.get() == null) {
            return;
        }
        final Integer startPositionWhichIsWaitingForUpdates = positionsToUpdate.isEmpty() ? null : positionsToUpdate.get(0);
        final RecyclerView.Adapter adapter = mRecyclerView.get().getAdapter();
        if (adapter == null) {
            TBLLogger.d(TAG, "Unable to updateWaitingItemsForSwap, adapter is null");
            return;
        }

        if (positionsToUpdate.size() == 1) {
            TBLLogger.d(TAG, "updateWaitingItemsForSwap position = " + startPositionWhichIsWaitingForUpdates);
            // The captured values are final so the posted Runnable can use them after this method
            // returns.
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyItemChanged(startPositionWhichIsWaitingForUpdates);
                }
            });
        } else if (positionsToUpdate.size() > 1) {
            final int lastPositionWhichIsWaitingForUpdates = positionsToUpdate.get(positionsToUpdate.size() - 1);
            TBLLogger.d(TAG, "updateWaitingItemsForSwap positions from " + startPositionWhichIsWaitingForUpdates + " to " + lastPositionWhichIsWaitingForUpdates);
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    // One range covers everything between the smallest and largest position,
                    // including positions not in the list. Example: [7, 3, 5] becomes start 3 and
                    // count 5, refreshing positions 3 to 7.
                    adapter.notifyItemRangeChanged(startPositionWhichIsWaitingForUpdates, lastPositionWhichIsWaitingForUpdates - startPositionWhichIsWaitingForUpdates + 1);
                }
            });
        } else {
            TBLLogger.d(TAG, "updateWaitingItemsForSwap, nothing to update");
        }
    }

    @Override
    public void refreshUIInViewport() {
        RecyclerView recyclerView = mRecyclerView != null ? mRecyclerView.get() : null;
        if (recyclerView == null) {
            TBLLogger.d(TAG, "Unable to invokeNotifyUpdateCellsOnTheViewPort, recyclerView is null");
            return;
        }
        // The cast requires a LinearLayoutManager or a subclass; any other layout manager throws
        // ClassCastException.
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (linearLayoutManager == null) {
            TBLLogger.d(TAG, "Unable to invokeNotifyUpdateCellsOnTheViewPort, linearLayoutManager is null");
            return;
        }
        final RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter == null) {
            TBLLogger.d(TAG, "Unable to invokeNotifyUpdateCellsOnTheViewPort, adapter is null");
            return;
        }

        int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
        int lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
        // The refreshed range is widened by one row above and two rows below the visible ones. It
        // is not widened below position 0 or past the last row.
        // Example: visible rows 4 to 9 with 30 items give 3 to 11, so notifyItemRangeChanged(3,
        // 9).
        final int finalFirstVisiblePosition = firstVisibleItemPosition > 0 ? firstVisibleItemPosition - 1 : firstVisibleItemPosition;
        final int finalLastVisiblePosition = lastVisibleItemPosition < adapter.getItemCount() - 1 ? Math.min(lastVisibleItemPosition + 2, adapter.getItemCount() - 1) : lastVisibleItemPosition;
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyItemRangeChanged(finalFirstVisiblePosition, finalLastVisiblePosition - finalFirstVisiblePosition + 1);
            }
        });
    }
}
