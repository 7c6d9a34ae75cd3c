/*
 * A horizontal scroll view whose touch scrolling can be switched off. It reports every scroll
 * change, and whether the end of its content row has come into view, to one listener. Scrolling
 * starts disabled until enableScroll(true) is called.
 */
package com.cyratra.android.stories.carousel.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import com.cyratra.android.utils.TBLLogger;

/**
 * Custom HorizontalScrollView that can be scrolled <b>or not</b>
 */
public class TBLHorizontalScrollView extends HorizontalScrollView {

    private static final String TAG = TBLHorizontalScrollView.class.getSimpleName();
    
    /**
     * Starts false, so a new instance ignores drags until it is enabled.
     */
    private boolean mEnableScroll = false;
    private OnScrollVisibilityListener mListener;

    /**
     * Simple constructor to use when creating a view from code.
     *
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     */
    public TBLHorizontalScrollView(Context context) {
        super(context);
    }

    /**
     * Override for onScrollChanged to listen on last item visibility
     *
     * @param l    left
     * @param t    top
     * @param oldl old left
     * @param oldt old top
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The single child is taken to be the content row, and the check below walks that row's
        // children.
        ViewGroup viewGroup = ((ViewGroup) this.getChildAt(0));
        if (viewGroup != null) {
            int lastViewIndex = viewGroup.getChildCount();
            if (mListener != null) {
                mListener.onSwipeOccurred();
            }
            int currentChildrenWidth = 0;
            for (int i = 0; i < lastViewIndex - 1; i++) {
                // Fires when the left edge of the next-to-last child, which is the summed width of
                // the children before it, lies left of the visible right edge. With 12 children,
                // the widths of children 0 to 9 are compared with scrollX plus the view width.
                // Rows with fewer than two children never reach this check.
                if (i == lastViewIndex - 2 && (currentChildrenWidth < getScrollX() + getWidth())) {
                    TBLLogger.d(TAG, "last item visible");
                    if (mListener != null) {
                        mListener.onLastItemVisible();
                        break;
                    }
                }
                currentChildrenWidth += viewGroup.getChildAt(i).getWidth();
            }
        } else {
            TBLLogger.e(TAG, "ChildScrollerContainer is null");
        }
    }

    public void enableScroll(boolean scrollAllowed) {
        this.mEnableScroll = scrollAllowed;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mEnableScroll) {
            return super.onTouchEvent(ev);
        }
        // Consumes the touch without scrolling.
        return true;
    }

    public void setOnScrollVisibilityListener(OnScrollVisibilityListener listener) {
        this.mListener = listener;
    }

    public interface OnScrollVisibilityListener {
        void onLastItemVisible();

        void onSwipeOccurred();
    }
}
