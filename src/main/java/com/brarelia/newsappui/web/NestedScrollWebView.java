/*
 * Lets a WebView act as a nested scrolling child. On each vertical move it offers the drag to the
 * parent first, lets the WebView scroll what remains, then passes on whatever the WebView did not
 * scroll. When the parent's scrolling moves this view in the window, the shift builds up in
 * nestedOffsetY and is added to a copy of each event, so the WebView sees steady finger positions.
 * The NestedScrollingChild methods hand off to NestedScrollingChildHelper.
 */
package com.brarelia.newsappui.web;

import android.content.Context;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.NestedScrollingChildHelper;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * WebView that takes part in nested scrolling, so a collapsing app bar above it follows its
 * vertical drags.
 */
public class NestedScrollWebView extends WebView implements NestedScrollingChild {
    /**
     * Keeps the nested scrolling state and the parent found by startNestedScroll.
     */
    private final NestedScrollingChildHelper childHelper = new NestedScrollingChildHelper(this);
    /**
     * Reused output array that receives how much of the x and y distances the parent consumed.
     */
    private final int[] consumed = new int[2];
    /**
     * Reused output array that receives how far this view moved in its window during a dispatch.
     */
    private final int[] offset = new int[2];
    /**
     * Finger y of the previous event in view coordinates, corrected by offsets, used to derive
     * each move's distance.
     */
    private int lastY;
    /**
     * Total window shift since the gesture's down event.
     */
    private int nestedOffsetY;

    public NestedScrollWebView(Context context) {
        this(context, null);
    }

    public NestedScrollWebView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.webViewStyle);
    }

    public NestedScrollWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The helper's startNestedScroll does nothing unless this is enabled.
        setNestedScrollingEnabled(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A copy, so it can be offset without changing the caller's event; it is recycled before
        // returning.
        MotionEvent event = MotionEvent.obtain(ev);
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            nestedOffsetY = 0;
        }
        // Adds the accumulated shift back, so a view that moved 30 px with a collapsing bar still
        // reports the finger where the WebView expects it.
        event.offsetLocation(0, nestedOffsetY);
        // Read from the original event, because lastY tracks this view's own coordinates.
        int y = (int) ev.getY();
        boolean handled;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = y;
                startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL);
                handled = super.onTouchEvent(event);
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moves up: lastY 500 and y 480 give dy 20.
                int dy = lastY - y;
                // The parent scrolls first; what it consumed is taken off the web view's own scroll.
                if (dispatchNestedPreScroll(0, dy, consumed, offset)) {
                    dy -= consumed[1];
                    event.offsetLocation(0, -offset[1]);
                    nestedOffsetY += offset[1];
                }
                // Subtracts the view's movement so the parent's scroll is not counted as finger
                // motion at the next move.
                lastY = y - offset[1];
                int oldY = getScrollY();
                handled = super.onTouchEvent(event);
                // How far the WebView actually scrolled for this move.
                int scrolled = getScrollY() - oldY;
                // The rest is reported as unconsumed: dy 20 with 5 scrolled passes 15 to the
                // parent.
                if (dispatchNestedScroll(0, scrolled, 0, dy - scrolled, offset)) {
                    lastY -= offset[1];
                    nestedOffsetY += offset[1];
                }
                break;
            default:
                // Every action other than down and move ends the nested scroll.
                stopNestedScroll();
                handled = super.onTouchEvent(event);
        }
        event.recycle();
        return handled;
    }

    @Override public void setNestedScrollingEnabled(boolean enabled) { childHelper.setNestedScrollingEnabled(enabled); }

    @Override public boolean isNestedScrollingEnabled() { return childHelper.isNestedScrollingEnabled(); }

    @Override public boolean startNestedScroll(int axes) { return childHelper.startNestedScroll(axes); }

    @Override public void stopNestedScroll() { childHelper.stopNestedScroll(); }

    @Override public boolean hasNestedScrollingParent() { return childHelper.hasNestedScrollingParent(); }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return childHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return childHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return childHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return childHelper.dispatchNestedPreFling(velocityX, velocityY);
    }
}
