/*
 * Extends WebView so a widget inside a scrolling parent can decide, touch by touch, whether the
 * parent or the web content scrolls. On attach it finds the parent scroll view and records its
 * screen top. When interception, the progress bar flag and online state are all set, it also
 * registers a parent scroll listener that asks the classic unit to show its progress bar once the
 * parent can't scroll further down. onTouchEvent uses the recorded top, the last down point and a
 * gesture detector's swipe angle to call requestDisallowInterceptTouchEvent. onDetachedFromWindow
 * unregisters that listener and drops the parent, and clear() releases the detector, the listeners
 * and the shared scroll-listener holder.
 */
package com.cyratra.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebView;

import com.cyratra.android.listeners.TBLClassicListener;
import com.cyratra.android.utils.TBLLogger;
import com.cyratra.android.utils.TBLSdkDetailsHelper;

public class TBLWebView extends WebView {

    @SuppressWarnings("unused")
    private static final String TAG = "TBLWebView";

    /**
     * minimum horizontal offset needed to treat a move as horizontal scrolling.
     */
    private static final int MIN_DISTANCE = 120;
    /**
     * Horizontal travel must be at least this multiple of the vertical delta; with mDeltaY of 100
     * pixels a move needs at least 140 pixels across, and more than MIN_DISTANCE, to count as
     * horizontal.
     */
    private static final float OFFSET_DELTA_X = 1.4f;

    protected Boolean mProgressBarEnabled;
    /**
     * Scrolling ancestor used for the top position and bottom-of-scroll checks; it is looked up
     * from the classic unit on attach when unset and nulled on detach, so a value set before one
     * attach is not kept for the next.
     */
    protected View mScrollviewParent;
    /**
     * True when this view's own vertical scroll offset is 0; updated in onScrollChanged and read
     * by the parent scroll listener.
     */
    private boolean mScrolledToTop;
    /**
     * Down-event coordinates shared between ACTION_DOWN and ACTION_MOVE; mDeltaY below is measured
     * from them.
     */
    private float mOldPointX = 0;
    private float mOldPointY = 0;
    private float mDeltaY;
    /**
     * Reused buffer for getLocationOnScreen so each touch check avoids an allocation.
     */
    private final int[] mViewLocation = new int[2];
    /**
     * Screen y of the parent's top, captured on attach; -1 means no parent was found, which turns
     * routing off in isScrollInterceptionEnabled.
     */
    private int mTopScrollview = -1;
    protected boolean mShouldInterceptScroll = false;
    protected boolean mEnableHorizontalScroll = false;
    private SimpleOnGestureListener mGestureDetectorListener = new SimpleOnGestureListener();
    private GestureDetector mGestureDetector = new GestureDetector(getContext(), mGestureDetectorListener);
    /**
     * Set by carouselTouchStart and cleared on up or cancel when horizontal scrolling is on;
     * decides whether a horizontal move stays with this view.
     */
    private boolean mLastClickDownWasOnCarousel;
    private ViewTreeObserver.OnScrollChangedListener onScrollChangedListener;
    private TBLOnScrollChangedListenerImpl mTBLParentOnScrollChangedListenerImpl;
    /**
     * Lets the first bottom-of-parent event show the progress bar even when this view is not
     * scrolled to its top; later events also need isScrolledToTop.
     */
    private boolean mIsFirstTimeReachedEnd = true;
    protected boolean mIsOnline = true;
    TBLClassicListener mTBLClassicListener;

    /**
     * Owner unit notified on attach and asked to show the progress bar; it stays null with the
     * plain WebView constructors, and those calls are then skipped.
     */
    private TBLClassicUnit mTBLClassicUnit = null;

    public TBLWebView(Context context) {
        super(context);
    }

    public TBLWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TBLWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /* ##################### Constructor ##################### */

    public TBLWebView(Context context, TBLClassicUnit classicUnit) {
        // Only constructor that links a classic unit, so only views built here report attach and
        // progress bar requests.
        super(context);
        this.mTBLClassicUnit = classicUnit;
    }


    /* ##################### Getters / Setters  ##################### */

    public Boolean getProgressBarEnabled() {
        return mProgressBarEnabled;
    }

    public void setProgressBarEnabled(Boolean progressBarEnabled) {
        mProgressBarEnabled = progressBarEnabled;
    }

    public View getScrollviewParent() {
        return mScrollviewParent;
    }

    public void setScrollviewParent(View scrollviewParent) {
        mScrollviewParent = scrollviewParent;
    }

    public boolean isOnline() {
        return mIsOnline;
    }

    public void setOnline(boolean online) {
        mIsOnline = online;
    }

    public boolean isEnableHorizontalScroll() {
        return mEnableHorizontalScroll;
    }

    public void setEnableHorizontalScroll(boolean enableHorizontalScroll) {
        mEnableHorizontalScroll = enableHorizontalScroll;
    }

    public boolean isShouldInterceptScroll() {
        return mShouldInterceptScroll;
    }

    public void setShouldInterceptScroll(boolean shouldInterceptScroll) {
        mShouldInterceptScroll = shouldInterceptScroll;
    }

    public boolean isScrolledToTop() {
        return mScrolledToTop;
    }

    public TBLClassicUnit getTBLClassicUnit() {
        return mTBLClassicUnit;
    }

    public TBLClassicListener getTBLClassicListener() {
        return mTBLClassicListener;
    }

    public void setTBLClassicListener(TBLClassicListener tblClassicListener) {
        mTBLClassicListener = tblClassicListener;
    }

    /* ##################### lifecycle ##################### */

    @Override
    protected void onAttachedToWindow() {
        // Rebuilds the gesture detector if clear() dropped it, sets up parent scroll handling and
        // may turn off focus. The unit is notified last so it receives the parent that
        // setScrollSwitchLogic looked up.
        super.onAttachedToWindow();
        setupGestureDetection();
        // do setup to scroll switching
        setScrollSwitchLogic();
        // disable focus out if needed
        if(TBLSdkDetailsHelper.shouldRemoveFocus(TBLWebView.this)){
            setFocusable(false);
        }

        if (mTBLClassicUnit != null) {
            mTBLClassicUnit.webViewAttachedToWindow(mScrollviewParent);
        }
    }


    /**
     * Recreates the listener and detector only when null, which happens after clear(); the
     * listener is built first because the detector is constructed from it.
     */
    private void setupGestureDetection() {
        if (mGestureDetectorListener == null) {
            mGestureDetectorListener = new SimpleOnGestureListener();
        }

        if (mGestureDetector == null) {
            mGestureDetector = new GestureDetector(getContext(), mGestureDetectorListener);
        }
    }

    /**
     * Records the parent's screen top for isWidgetAtScreenTop. When the three flags allow it, it
     * registers one listener per attach with the shared holder, and that listener calls
     * showProgressBarJS when canScrollVertically(1) is false, meaning the parent has reached its
     * bottom.
     */
    private void setScrollSwitchLogic() {
        if (mScrollviewParent==null) {
            mScrollviewParent = TBLSdkDetailsHelper.getParentScrollView(mTBLClassicUnit);
        }
        if (mScrollviewParent != null) {
            int[] location = new int[2];
            mScrollviewParent.getLocationOnScreen(location);
            mTopScrollview = location[1];

            // mProgressBarEnabled and mIsOnline are read only here at attach, so changing them
            // later takes effect on the next attach.
            if (mShouldInterceptScroll && mProgressBarEnabled && mIsOnline) {
                initParentViewScrollChangeListener();

                if (onScrollChangedListener == null) {
                    onScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
                        @Override
                        public void onScrollChanged() {
                            if (mScrollviewParent != null) {
                                boolean canScrollVertically = mScrollviewParent.canScrollVertically(1);
                                if (!canScrollVertically) {
                                    // Shows the bar the first time the parent bottoms out, and
                                    // after that only while this view's own content is at its top.
                                    if (isScrolledToTop() || mIsFirstTimeReachedEnd) {
                                        mIsFirstTimeReachedEnd = false;
                                        // Checked again when the listener fires, so turning
                                        // interception off after attach stops the bar.
                                        if (mShouldInterceptScroll) {
                                            showProgressBarJS();
                                        }
                                    }
                                }
                            }
                        }
                    };
                }
                mTBLParentOnScrollChangedListenerImpl.addListener(onScrollChangedListener);
            }
        }
    }

    /**
     * Creates the holder around the current parent only once; detach keeps it, so a different
     * parent is not used by it until clear() drops it.
     */
    private void initParentViewScrollChangeListener(){
        if(mTBLParentOnScrollChangedListenerImpl == null){
            mTBLParentOnScrollChangedListenerImpl = new TBLOnScrollChangedListenerImpl(mScrollviewParent);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregisters and drops the listener so the next attach creates a fresh one; the parent is
        // nulled so the next attach looks it up again.
        if (mTBLParentOnScrollChangedListenerImpl != null) {
            mTBLParentOnScrollChangedListenerImpl.removeListener(onScrollChangedListener);
            onScrollChangedListener=null;
        }
        mScrollviewParent=null;
        super.onDetachedFromWindow();
    }

    /**
     * Releases the detector, the listeners and the holder's reference; onAttachedToWindow can
     * rebuild the detector afterwards, but the classic listener stays null until set again.
     */
    protected void clear(){
        mGestureDetector = null;
        mGestureDetectorListener = null;
        onScrollChangedListener = null;
        mTBLClassicListener = null;

        if(mTBLParentOnScrollChangedListenerImpl != null){
            mTBLParentOnScrollChangedListenerImpl.clearReference();
            mTBLParentOnScrollChangedListenerImpl = null;
        }
    }

    private void showProgressBarJS() {
        if (mTBLClassicUnit != null) {
            mTBLClassicUnit.showProgressBar();
        }
    }



    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // A scrollY of 0 with t - oldt <= 0 means the content moved up or stayed and now sits at
        // its top; e.g. t=0, oldt=40 fires onTaboolaWidgetOnTop.
        mScrolledToTop = getScrollY() == 0;
        if (mScrolledToTop && t - oldt <= 0 && mTBLClassicListener != null ) {
            // if scrolling up inside widget, widget is ON TOP
            TBLLogger.d("TaboolaSDK", "CALLBACK:" + TBLWebView.class.getSimpleName() + "onTaboolaWidgetOnTop()");
            mTBLClassicListener.onTaboolaWidgetOnTop();
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Routing runs only when interception is on, a parent top is known, and this view's top is
        // at or above the parent's top; otherwise the WebView handles the event unchanged.
        if (isScrollInterceptionEnabled() && isWidgetAtScreenTop()) {
            boolean isHorizontalScrolling = false;

            // The detector only feeds the swipe angle used by isHorizontalScrolling; it is skipped
            // when horizontal scrolling is off or after clear().
            if (mEnableHorizontalScroll && mGestureDetector != null) {
                mGestureDetector.onTouchEvent(ev);
            }
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mOldPointY = ev.getY();
                    mOldPointX = ev.getX();
                    isHorizontalScrolling = false;
                    break;

                case MotionEvent.ACTION_MOVE:
                    // Positive when the finger moved up from the down point, so the content would
                    // scroll down; negative when dragging down.
                    mDeltaY = mOldPointY - ev.getY();
                    isHorizontalScrolling = mEnableHorizontalScroll && mGestureDetectorListener != null && isHorizontalScrolling(ev);
                    break;
                // Up returns straight away, keeping the parent from intercepting the end of the
                // gesture and resetting the carousel flag.
                case MotionEvent.ACTION_UP:
                    if (mEnableHorizontalScroll) {
                        requestDisallowInterceptTouchEvent(true);
                        mLastClickDownWasOnCarousel = false;
                    }
                    return super.onTouchEvent(ev);

                case MotionEvent.ACTION_CANCEL:
                    if (mEnableHorizontalScroll) {
                        mLastClickDownWasOnCarousel = false;
                    }
                    isHorizontalScrolling = false;
                    break;
                // Other actions, such as pointer changes, skip the routing decision below.
                default:
                    return super.onTouchEvent(ev);
            }

            // A horizontal move stays with this view only if it began on a carousel; otherwise the
            // parent may intercept it.
            if (isHorizontalScrolling) {
                if (mLastClickDownWasOnCarousel) {
                    requestDisallowInterceptTouchEvent(true);
                } else {
                    requestDisallowInterceptTouchEvent(false);
                }
            } else if (!canScrollVertically(-1) && mDeltaY < 0) {
                // Scrolling down and the SDK is scrolled to the top - Pass the scroll event to the parent
                requestDisallowInterceptTouchEvent(false);
            } else {
                // Any other move keeps the parent from intercepting so the web content scrolls,
                // e.g. dragging up while content remains below.
                requestDisallowInterceptTouchEvent(true);
            }
        }
        return super.onTouchEvent(ev);
    }

    /**
     * mTopScrollview stays -1 when no parent was found on attach, which disables routing.
     */
    private boolean isScrollInterceptionEnabled() {
        return mShouldInterceptScroll && mTopScrollview > -1;
    }

    /**
     * Needs three things: the detector saw a swipe within 45 degrees of horizontal, more than
     * MIN_DISTANCE pixels of horizontal travel, and that travel at least 1.4 times the vertical
     * delta; e.g. offsetX 150 with mDeltaY 100 passes, while offsetX 130 with mDeltaY 100 fails
     * the ratio.
     */
    private boolean isHorizontalScrolling(MotionEvent ev) {
        boolean isHorizontalScrolling = false;
        float offsetX = Math.abs(mOldPointX - ev.getX());
        if (mGestureDetectorListener.isHorizontalSwipeDetected() && offsetX > MIN_DISTANCE && offsetX >= Math.abs(mDeltaY) * OFFSET_DELTA_X) {
            isHorizontalScrolling = true;
        }
        return isHorizontalScrolling;
    }

    /**
     * Compares screen y values, so a view whose top has reached or passed the parent's top counts;
     * e.g. parent top 200 and view top 180 returns true.
     */
    private boolean isWidgetAtScreenTop() {
        getLocationOnScreen(mViewLocation);
        return mViewLocation[1] <= mTopScrollview;
    }


    /**
     * Marks the current gesture as started on a carousel, so horizontal moves are kept from the
     * parent until up or cancel resets the flag.
     */
    public void carouselTouchStart() {
        mLastClickDownWasOnCarousel = true;
    }

    /**
     * Records only whether the latest scroll's direction from the down event is near horizontal;
     * returning false leaves the event unconsumed.
     */
    private static class SimpleOnGestureListener extends GestureDetector.SimpleOnGestureListener {

        private boolean mHorizontalSwipeDetected;

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if ((e1 != null) && (e2 != null)) {
                final double dx = e2.getX() - e1.getX();
                final double dy = e1.getY() - e2.getY();
                // dy is flipped so that up is positive, and atan2 gives -180 to 180 degrees; the
                // accepted ranges cover 45 degrees either side of right and of left, e.g. dx -100,
                // dy 20 gives about 169 degrees and counts.
                final float angle = (float) Math.toDegrees(Math.atan2(dy, dx));
                mHorizontalSwipeDetected = ((angle > -45.0) && (angle <= 45.0)) || ((angle >= 135.0) && (angle <= 180.0)) || ((angle < -135.0) && (angle >= -180.0));
            }
            return false;
        }

        boolean isHorizontalSwipeDetected() {
            return mHorizontalSwipeDetected;
        }

    }

}
