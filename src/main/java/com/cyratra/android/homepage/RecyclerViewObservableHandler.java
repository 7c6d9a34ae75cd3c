/*
 * Watches a RecyclerView for taps and visible items and reports them to an OnActionListener. A
 * ViewTreeObserver scroll listener walks the visible positions on every scroll and calls onVisible
 * for each item that passes the inherited isVisible check. An item touch listener treats a down/up
 * pair as a tap when it lasts under a second and moves under 15 dp, and reports the item under the
 * finger. Problems go to onError. clear() unregisters both listeners and drops the list and the
 * listener.
 */
package com.cyratra.android.homepage;

import android.content.res.Resources;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyratra.android.utils.TBLLogger;

import java.lang.ref.WeakReference;

public class RecyclerViewObservableHandler extends BaseObservableHandler implements UiObservablesHandler {
    private static final String TAG = RecyclerViewObservableHandler.class.getSimpleName();
    private WeakReference<RecyclerView> mRecyclerView;
    private OnActionListener mOnActionListener;

    public RecyclerViewObservableHandler(RecyclerView recyclerView, OnActionListener onActionListener) {
        mOnActionListener = onActionListener;
        mRecyclerView = new WeakReference<>(recyclerView);
        addObservables(recyclerView);
    }

    private void notifyError(String error){
        if(mOnActionListener != null) {
            mOnActionListener.onError(error);
        } else {
            TBLLogger.d(TAG, "ActionListener is null, unable to notify onError");
        }
    }

    /**
     * Returns the straight-line distance between two touch points, converted to dp. Example:
     * points 30 px apart in x and 40 px apart in y are 50 px apart; at density 2 that is 25 dp,
     * too far for a tap.
     */
    private float distance (float x1, float y1, float x2, float y2) {
        float dx = x1 - x2;
        float dy = y1 - y2;
        float distanceInPx = (float) Math.sqrt(dx * dx + dy * dy);

        return pxToDp(distanceInPx);
    }

    private float pxToDp(float px) {
        // Uses the system display density, not the density of the view's own context.
        return px / Resources.getSystem().getDisplayMetrics().density;
    }

    /**
     * A ViewTreeObserver listener fires for scrolls anywhere in the window's view tree, not only
     * in this list.
     */
    private final ViewTreeObserver.OnScrollChangedListener mOnScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            if(mRecyclerView == null || mRecyclerView.get() == null){
                notifyError("Something happened - onScroll doesn't find recyclerView");
                return;
            }
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mRecyclerView.get().getLayoutManager();

            if (linearLayoutManager == null) {
                notifyError("Something happened - onScroll doesn't find layoutManager");
                return;
            }

            int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
            int lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();

            // Nothing records which positions were already reported, so onVisible can fire for the
            // same item on every scroll callback.
            for (int i = firstVisibleItemPosition; i >= 0 && i <= lastVisibleItemPosition; i++) {
                RecyclerView.ViewHolder viewHolder = mRecyclerView.get().findViewHolderForAdapterPosition(i);
                if (viewHolder != null) {
                    View viewOnVisibleView = viewHolder.itemView;

                    if (mOnActionListener != null && isVisible(viewOnVisibleView)) {
                        mOnActionListener.onVisible(viewOnVisibleView, i);
                    }
                } else {
                    // A visible position with no bound view holder is reported as an error, and
                    // the loop goes on.
                    notifyError("Something happened - onScroll doesn't find view holder position");
                }

            }
        }
    };

    private final RecyclerView.OnItemTouchListener mOnItemTouchListener = new RecyclerView.OnItemTouchListener() {
        // Milliseconds between ACTION_DOWN and ACTION_UP.
        private static final int MAX_CLICK_DURATION = 1000;
        // In dp, compared against the result of distance().
        private static final int MAX_CLICK_DISTANCE = 15;
        long pressStartTime;
        float oldX;
        float oldY;

        // Runs before the list handles the touch. The start is recorded on ACTION_DOWN and judged
        // on ACTION_UP, so scrolls and long presses pass through while taps are still caught.
        @Override
        public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                pressStartTime = System.currentTimeMillis();
                oldX = event.getX();
                oldY = event.getY();
            }

            if (event.getAction() == MotionEvent.ACTION_UP) {
                long pressDuration = System.currentTimeMillis() - pressStartTime;
                float distanceInDps = distance(oldX, oldY, event.getX(), event.getY());

                if (pressDuration < MAX_CLICK_DURATION && distanceInDps < MAX_CLICK_DISTANCE) {
                    //click event has occurred
                    View childView = mRecyclerView.get().findChildViewUnder(event.getX(), event.getY());
                    if (childView != null) {
                        RecyclerView.ViewHolder viewHolder = mRecyclerView.get().getChildViewHolder(childView);
                        if (mOnActionListener != null) {
                            // getAdapterPosition can be RecyclerView.NO_POSITION while the adapter
                            // has pending updates. Returning true intercepts the gesture, so the
                            // rest of its events go to onTouchEvent, which ignores them.
                            return mOnActionListener.onItemClick(childView, viewHolder.getAdapterPosition());
                        } else {
                            notifyError("Something happened - mOnActionListener is null");
                        }
                    } else {
                        notifyError("Something happened - onItemTouch doesn't find touched view");
                    }

                }
            }

            // Returning false leaves the event to the list and its children.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
            // Do nothing
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean b) {
            // Do nothing
        }
    };

    /**
     * The same final listener instances are later passed to the remove calls, which only work with
     * the instances that were added.
     */
    private void addObservables(RecyclerView mRecyclerView) {
        mRecyclerView.getViewTreeObserver().addOnScrollChangedListener(mOnScrollChangedListener);
        mRecyclerView.addOnItemTouchListener(mOnItemTouchListener);
    }

    @Override
    public void clear() {
        // Listeners are removed before the reference is nulled, because removing them needs the
        // list.
        removeAllObservables();
        mRecyclerView = null;
        mOnActionListener = null;
    }

    private void removeAllObservables() {
        if (mRecyclerView != null && mRecyclerView.get() != null) {
            TBLLogger.d(TAG, "removeAllObservables from recyclerView " + mRecyclerView.hashCode());
            mRecyclerView.get().getViewTreeObserver().removeOnScrollChangedListener(mOnScrollChangedListener);
            mRecyclerView.get().removeOnItemTouchListener(mOnItemTouchListener);
        }
    }
}
