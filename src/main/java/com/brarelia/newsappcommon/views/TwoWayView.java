/*
 * Shows a ListAdapter's items in a single row or column, creating views only for the items that
 * reach the content area and keeping views that leave it in per-type scrap lists for reuse. Child
 * i shows adapter position firstPosition + i. layoutChildren rebuilds the children around an
 * anchor item, while scrolling shifts the existing children and fillGaps trims or adds views at
 * both ends. onInterceptTouchEvent and onTouchEvent turn drags past the touch slop into
 * scrollListItemsBy calls, and hand releases faster than the minimum fling velocity to an
 * OverScroller that flingRunnable drives one frame at a time. Arrow keys move selectedPosition,
 * and the listener is told about position and state changes.
 */
package com.brarelia.newsappcommon.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.OverScroller;

import java.util.ArrayList;

/**
 * A list of adapter views laid out in one row (android:orientation="horizontal", the default) or
 * one column ("vertical"). Only the items on screen have views; views scrolled off are kept for
 * reuse. {@link #scrollBy(int)} moves the items by the given number of pixels (positive: toward
 * the end of the row, so earlier items come in); dragging and flinging do the same.
 */
public class TwoWayView extends AdapterView<ListAdapter> {

    /** Told when the list scrolls and when its scroll state changes. */
    public interface OnScrollListener {
        /**
         * These are the states passed to onScrollStateChanged: idle at rest, touch scroll while a
         * finger drags the items, and fling while the scroller carries them after release.
         * reportScrollState passes a state only when it differs from the previous one.
         */
        int SCROLL_STATE_IDLE = 0;
        int SCROLL_STATE_TOUCH_SCROLL = 1;
        int SCROLL_STATE_FLING = 2;

        void onScrollStateChanged(TwoWayView view, int scrollState);

        void onScroll(TwoWayView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }

    /**
     * REST means no gesture. DOWN means a finger is down but has not moved past touchSlop.
     * DRAGGING means moves now scroll the items. FLINGING means flingRunnable is driving the
     * scroller.
     */
    private static final int TOUCH_MODE_REST = 0;
    private static final int TOUCH_MODE_DOWN = 1;
    private static final int TOUCH_MODE_DRAGGING = 2;
    private static final int TOUCH_MODE_FLINGING = 3;

    private final boolean vertical;
    private final int touchSlop;
    private final int minimumVelocity;
    private final int maximumVelocity;
    private final OverScroller scroller;
    /**
     * This is obtained lazily by onTouchEvent and recycled on up or cancel, so it is null between
     * gestures.
     */
    private VelocityTracker velocityTracker;

    private ListAdapter adapter;
    /**
     * Any adapter change only requests a layout. layoutChildren then rebuilds from firstPosition
     * at its current offset and clamps positions to the new count.
     */
    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            requestLayout();
        }
    };
    /**
     * Keys are adapter view types. obtainView takes the most recently added view of the item's
     * type and passes it to the adapter as convertView.
     */
    private final SparseArray<ArrayList<View>> scrapViews = new SparseArray<ArrayList<View>>();

    private int firstPosition;
    private int selectedPosition = INVALID_POSITION;
    /**
     * Set by setSelectionFromOffset and used up by the next layoutChildren, which then resets it
     * to INVALID_POSITION.
     */
    private int pendingPosition = INVALID_POSITION;
    private int pendingOffset;

    private int touchMode = TOUCH_MODE_REST;
    /**
     * downPos is where the gesture began and is used for the slop test. lastPos is the finger
     * position already applied to the items.
     */
    private float downPos;
    private float lastPos;
    /**
     * This is the scroller coordinate already applied to the items, so each fling frame applies
     * only the difference.
     */
    private int lastFlingPos;
    private int scrollState = OnScrollListener.SCROLL_STATE_IDLE;
    private OnScrollListener onScrollListener;
    /**
     * These are the values last passed to onScroll. Resetting reportedFirst to INVALID_POSITION
     * forces the next invokeOnScroll to report.
     */
    private int reportedFirst = INVALID_POSITION;
    private int reportedStart;
    private int reportedVisible;
    private int reportedTotal;

    public TwoWayView(Context context) {
        this(context, null);
    }

    public TwoWayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TwoWayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.orientation}, defStyle, 0);
        // Index 0 of the one-attribute array is android:orientation. The value 1 (vertical) gives
        // a column; any other value, including the default 0 when the attribute is absent, gives a
        // row.
        vertical = a.getInt(0, 0) == 1;
        a.recycle();

        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
        minimumVelocity = vc.getScaledMinimumFlingVelocity();
        maximumVelocity = vc.getScaledMaximumFlingVelocity();
        scroller = new OverScroller(context);
        setWillNotDraw(false);
        setFocusable(true);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        onScrollListener = listener;
        // Forgetting the last report makes invokeOnScroll tell the new listener about the current
        // position at once.
        reportedFirst = INVALID_POSITION;
        invokeOnScroll();
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter newAdapter) {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(dataSetObserver);
        }
        // Both children and scrap are dropped because those views were made by the previous
        // adapter and may not match the new one's view types.
        removeAllViewsInLayout();
        scrapViews.clear();
        adapter = newAdapter;
        firstPosition = 0;
        pendingPosition = INVALID_POSITION;
        selectedPosition = (adapter != null && adapter.getCount() > 0) ? 0 : INVALID_POSITION;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataSetObserver);
        }
        requestLayout();
        invalidate();
    }

    @Override
    public View getSelectedView() {
        // getChildAt returns null when the selected position lies outside the children, so an
        // off-screen selection gives null.
        return selectedPosition == INVALID_POSITION ? null : getChildAt(selectedPosition - firstPosition);
    }

    @Override
    public int getSelectedItemPosition() {
        return selectedPosition;
    }

    @Override
    public int getFirstVisiblePosition() {
        return firstPosition;
    }

    @Override
    public int getLastVisiblePosition() {
        // With no children this is firstPosition - 1.
        return firstPosition + getChildCount() - 1;
    }

    @Override
    public void setSelection(int position) {
        setSelectionFromOffset(position, 0);
    }

    /** Shows the item at position with its start the given pixels past the list's start edge. */
    public void setSelectionFromOffset(int position, int offset) {
        // The position is not checked here; layoutChildren clamps the anchor to 0..count-1. For
        // example, offset 20 on a row with 10 px left padding puts the item's left edge at 30.
        if (adapter == null) {
            return;
        }
        selectedPosition = position;
        pendingPosition = position;
        pendingOffset = offset;
        requestLayout();
        invalidate();
    }

    /** Moves the items by offset pixels along the list. */
    public void scrollBy(int offset) {
        // The return value of scrollListItemsBy, which reports whether the whole offset was
        // applied, is dropped here.
        scrollListItemsBy(offset);
    }

    // ----- positions along the list's axis

    private int startEdge() {
        // Both edges bound the content box, so padding is excluded and an item laid at startEdge
        // sits just inside the top or left padding.
        return vertical ? getPaddingTop() : getPaddingLeft();
    }

    private int endEdge() {
        return vertical ? getHeight() - getPaddingBottom() : getWidth() - getPaddingRight();
    }

    private int start(View child) {
        return vertical ? child.getTop() : child.getLeft();
    }

    private int end(View child) {
        return vertical ? child.getBottom() : child.getRight();
    }

    private int itemCount() {
        return adapter == null ? 0 : adapter.getCount();
    }

    // ----- measuring and laying out

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Items fill the list's thickness and wrap along its length.
        return vertical ? new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
                : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        int crossSpec = vertical ? widthMeasureSpec : heightMeasureSpec;
        // Without an exact cross size, the list is as thick as its first item.
        if (MeasureSpec.getMode(crossSpec) != MeasureSpec.EXACTLY && itemCount() > 0) {
            // Only the first item is built. After measuring it, addScrap returns it to the scrap
            // list so the next layout can reuse it rather than create another view.
            View child = obtainView(0);
            measureItem(child, crossSpec, vertical ? height : width);
            // For example, in a row whose first item measures 120 px high with 8 px top and bottom
            // padding, size is 136. An AT_MOST spec of 100 then cuts it to 100.
            int size = vertical ? child.getMeasuredWidth() + getPaddingLeft() + getPaddingRight()
                    : child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
            addScrap(0, child);
            if (MeasureSpec.getMode(crossSpec) == MeasureSpec.AT_MOST) {
                size = Math.min(size, MeasureSpec.getSize(crossSpec));
            }
            if (vertical) {
                width = size;
            } else {
                height = size;
            }
        }
        setMeasuredDimension(width, height);
    }

    /** Measures an item against the list's cross axis spec and its length along the list. */
    private void measureItem(View child, int crossParentSpec, int length) {
        LayoutParams lp = child.getLayoutParams();
        // Views without params get the defaults, so they fill the cross axis.
        if (lp == null) {
            lp = generateDefaultLayoutParams();
            child.setLayoutParams(lp);
        }
        int crossSpec = getChildMeasureSpec(crossParentSpec,
                vertical ? getPaddingLeft() + getPaddingRight() : getPaddingTop() + getPaddingBottom(),
                vertical ? lp.width : lp.height);
        int mainLp = vertical ? lp.height : lp.width;
        int mainSize = length - (vertical ? getPaddingTop() + getPaddingBottom() : getPaddingLeft() + getPaddingRight());
        // A fixed length is measured exactly. MATCH_PARENT fills the content length when positive:
        // a 400 px row with 10+10 padding gives exactly 380. Anything else, such as WRAP_CONTENT
        // or MATCH_PARENT before the list has a size, is unspecified, so the item takes its own
        // size.
        int mainSpec = mainLp >= 0 ? MeasureSpec.makeMeasureSpec(mainLp, MeasureSpec.EXACTLY)
                : mainLp == LayoutParams.MATCH_PARENT && mainSize > 0 ? MeasureSpec.makeMeasureSpec(mainSize, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        if (vertical) {
            child.measure(crossSpec, mainSpec);
        } else {
            child.measure(mainSpec, crossSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Every layout pass rebuilds the children; there is no check of whether anything changed.
        layoutChildren();
    }

    private void layoutChildren() {
        int count = itemCount();
        int anchor;
        int offset;
        // A pending selection takes precedence once. Otherwise the first visible item keeps its
        // current offset, which is negative when it is partly scrolled off, so content stays still
        // across relayouts.
        if (pendingPosition != INVALID_POSITION) {
            anchor = pendingPosition;
            offset = pendingOffset;
            pendingPosition = INVALID_POSITION;
        } else if (getChildCount() > 0) {
            anchor = firstPosition;
            offset = start(getChildAt(0)) - startEdge();
        } else {
            anchor = firstPosition;
            offset = 0;
        }
        // Children go to scrap from last to first, so child 0 is added last and is the first view
        // taken back when the anchor item is built with the same type.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            addScrap(firstPosition + i, getChildAt(i));
        }
        removeAllViewsInLayout();
        // With no items the list is left empty at position 0, and the listener is still told.
        if (count == 0) {
            firstPosition = 0;
            invokeOnScroll();
            return;
        }
        anchor = Math.max(0, Math.min(anchor, count - 1));
        if (selectedPosition >= count) {
            selectedPosition = count - 1;
        }
        firstPosition = anchor;
        // The anchor item is placed first, then fillGaps adds items on both sides until the
        // content area is covered.
        addItem(anchor, startEdge() + offset, true, -1);
        fillGaps();
        // an end left empty while earlier items exist: move the items toward the end
        View last = getChildAt(getChildCount() - 1);
        // For example, in a row with endEdge 500 whose last item now ends at 420 and firstPosition
        // is 3, everything shifts 80 toward the end and earlier items fill in. If item 0 then
        // starts after startEdge, it is pulled back, so with too few items to fill the list they
        // align to the start.
        if (firstPosition + getChildCount() == count && end(last) < endEdge()) {
            int gap = endEdge() - end(last);
            if (firstPosition > 0 || start(getChildAt(0)) < startEdge()) {
                offsetChildren(gap);
                fillGaps();
                View first = getChildAt(0);
                if (firstPosition == 0 && start(first) > startEdge()) {
                    offsetChildren(startEdge() - start(first));
                }
            }
        }
        invokeOnScroll();
        invalidate();
    }

    private View obtainView(int position) {
        // adapter must be non-null here; callers reach this only when itemCount() > 0 or from a
        // key press with an adapter.
        ArrayList<View> scrap = scrapViews.get(adapter.getItemViewType(position));
        View convertView = (scrap == null || scrap.isEmpty()) ? null : scrap.remove(scrap.size() - 1);
        return adapter.getView(position, convertView, this);
    }

    private void addScrap(int position, View view) {
        // Positions past the current count, which are possible after the data shrinks, are not
        // kept. The view is not detached here; callers remove it from the list.
        if (adapter == null || position >= adapter.getCount()) {
            return;
        }
        int type = adapter.getItemViewType(position);
        // Negative types, such as Adapter.IGNORE_ITEM_VIEW_TYPE, are never recycled.
        if (type < 0) {
            return;
        }
        ArrayList<View> scrap = scrapViews.get(type);
        if (scrap == null) {
            scrap = new ArrayList<View>();
            scrapViews.put(type, scrap);
        }
        scrap.add(view);
    }

    /** Adds the item's view at child index (-1: last) with its start (atStart) or its end at edge. */
    private View addItem(int position, int edge, boolean atStart, int index) {
        View child = obtainView(position);
        // The item is measured against the list's current size. Before the first layout, that size
        // is 0, which makes main-axis MATCH_PARENT fall back to unspecified.
        measureItem(child, MeasureSpec.makeMeasureSpec(vertical ? getWidth() : getHeight(), MeasureSpec.EXACTLY),
                vertical ? getHeight() : getWidth());
        // Adding in layout with preventRequestLayout true keeps additions made during scrolling or
        // layout from starting another layout pass.
        addViewInLayout(child, index, child.getLayoutParams(), true);
        int mainSize = vertical ? child.getMeasuredHeight() : child.getMeasuredWidth();
        // For example, atStart false with edge 300 and an item 120 long places it at 180..300;
        // this is how items are added in front of child 0.
        int s = atStart ? edge : edge - mainSize;
        if (vertical) {
            int left = getPaddingLeft();
            child.layout(left, s, left + child.getMeasuredWidth(), s + mainSize);
        } else {
            int top = getPaddingTop();
            child.layout(s, top, s + mainSize, top + child.getMeasuredHeight());
        }
        return child;
    }

    private void offsetChildren(int delta) {
        for (int i = 0; i < getChildCount(); i++) {
            if (vertical) {
                getChildAt(i).offsetTopAndBottom(delta);
            } else {
                getChildAt(i).offsetLeftAndRight(delta);
            }
        }
    }

    /** Drops the views wholly off screen and adds views for the items that came into view. */
    private void fillGaps() {
        int count = itemCount();
        // Children ending at or before the start edge are dropped first, then children starting at
        // or past the end edge. At least one child is kept so the add loops below always have a
        // neighbour to place against. For example, in a row with startEdge 0, a child spanning
        // -150..-10 is removed and firstPosition goes up by one.
        while (getChildCount() > 1 && end(getChildAt(0)) <= startEdge()) {
            addScrap(firstPosition, getChildAt(0));
            removeViewInLayout(getChildAt(0));
            firstPosition++;
        }
        while (getChildCount() > 1 && start(getChildAt(getChildCount() - 1)) >= endEdge()) {
            addScrap(firstPosition + getChildCount() - 1, getChildAt(getChildCount() - 1));
            removeViewInLayout(getChildAt(getChildCount() - 1));
        }
        // Each earlier item is laid so that it ends where the current child 0 starts.
        // firstPosition is decremented before the add so that child i still maps to firstPosition
        // + i.
        while (getChildCount() > 0 && firstPosition > 0 && start(getChildAt(0)) > startEdge()) {
            int edge = start(getChildAt(0));
            firstPosition--;
            addItem(firstPosition, edge, false, 0);
        }
        while (getChildCount() > 0 && firstPosition + getChildCount() < count
                && end(getChildAt(getChildCount() - 1)) < endEdge()) {
            addItem(firstPosition + getChildCount(), end(getChildAt(getChildCount() - 1)), true, -1);
        }
    }

    /**
     * Moves the items by delta pixels, no further than the first item's start to the start edge
     * or the last item's end to the end edge.
     * @return true if the items moved by all of delta
     */
    private boolean scrollListItemsBy(int delta) {
        // With no children, a nonzero delta returns false, which makes a running fling stop.
        int count = getChildCount();
        if (count == 0 || delta == 0) {
            return delta == 0;
        }
        int wanted = delta;
        // For example, if item 0 starts at -30 with startEdge 0, a delta of 50 is cut to 30. If
        // item 0 is already at the edge, the delta becomes 0.
        if (delta > 0 && firstPosition == 0) {
            delta = Math.min(delta, Math.max(0, startEdge() - start(getChildAt(0))));
        } else if (delta < 0 && firstPosition + count == itemCount()) {
            delta = Math.max(delta, Math.min(0, endEdge() - end(getChildAt(count - 1))));
        }
        if (delta != 0) {
            // These record whether the first or last item was off screen before the move. The
            // clamp above could not limit an item that was not yet a child, so the overshoot is
            // undone after fillGaps brings it in.
            boolean startHidden = firstPosition > 0;
            boolean endHidden = firstPosition + count < itemCount();
            offsetChildren(delta);
            fillGaps();
            // a move that brought in the first or last item goes no further than its edge
            View first = getChildAt(0);
            View last = getChildAt(getChildCount() - 1);
            int back = 0;
            // For example, if delta 200 brings item 0 in starting at 60 with startEdge 0, back is
            // -60, the applied delta is 140, and the method returns false.
            if (delta > 0 && startHidden && firstPosition == 0 && start(first) > startEdge()) {
                back = startEdge() - start(first);
            } else if (delta < 0 && endHidden && firstPosition + getChildCount() == itemCount() && end(last) < endEdge()) {
                back = endEdge() - end(last);
            }
            if (back != 0) {
                offsetChildren(back);
                fillGaps();
                delta += back;
            }
            invokeOnScroll();
            invalidate();
        }
        return delta == wanted;
    }

    /** Tells the listener where the items are, unless nothing moved since it was last told. */
    private void invokeOnScroll() {
        // The first child's pixel start is part of the comparison, so a scroll that keeps the same
        // first item is still reported.
        int firstStart = getChildCount() == 0 ? 0 : start(getChildAt(0));
        if (onScrollListener != null && (firstPosition != reportedFirst || firstStart != reportedStart
                || getChildCount() != reportedVisible || itemCount() != reportedTotal)) {
            reportedFirst = firstPosition;
            reportedStart = firstStart;
            reportedVisible = getChildCount();
            reportedTotal = itemCount();
            onScrollListener.onScroll(this, firstPosition, getChildCount(), itemCount());
        }
    }

    private void reportScrollState(int state) {
        if (state != scrollState) {
            scrollState = state;
            if (onScrollListener != null) {
                onScrollListener.onScrollStateChanged(this, state);
            }
        }
    }

    // ----- touch, fling and keys

    private float pos(MotionEvent ev) {
        return vertical ? ev.getY() : ev.getX();
    }

    private void stopFling() {
        // touchMode is left as it was; every caller sets it right after this.
        if (touchMode == TOUCH_MODE_FLINGING) {
            scroller.abortAnimation();
            reportScrollState(OnScrollListener.SCROLL_STATE_IDLE);
        }
    }

    private void startDragging() {
        touchMode = TOUCH_MODE_DRAGGING;
        reportScrollState(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        ViewParent parent = getParent();
        if (parent != null) {
            // This stops an enclosing scrolling parent from taking over the gesture once the list
            // is dragging.
            parent.requestDisallowInterceptTouchEvent(true);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // A down during a fling stops it and is taken by the list, so that touch halts the
                // list instead of reaching an item.
                boolean wasFlinging = touchMode == TOUCH_MODE_FLINGING;
                stopFling();
                downPos = lastPos = pos(ev);
                touchMode = TOUCH_MODE_DOWN;
                return wasFlinging;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == TOUCH_MODE_DOWN && Math.abs(pos(ev) - downPos) > touchSlop) {
                    // lastPos restarts here so the distance covered within the slop is not applied
                    // as a jump.
                    lastPos = pos(ev);
                    startDragging();
                    return true;
                }
                return touchMode == TOUCH_MODE_DRAGGING;
            default:
                // Any other action, including up, cancel and secondary-pointer events, ends the
                // intercepted gesture.
                touchMode = TOUCH_MODE_REST;
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled()) {
            // A disabled list still consumes touches if it is clickable or long-clickable.
            return isClickable() || isLongClickable();
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        float p = pos(ev);
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                stopFling();
                downPos = lastPos = p;
                touchMode = TOUCH_MODE_DOWN;
                break;
            case MotionEvent.ACTION_MOVE:
                // A move that arrives without a prior down, passed on from another view, starts a
                // gesture here.
                if (touchMode == TOUCH_MODE_REST || touchMode == TOUCH_MODE_FLINGING) {
                    // a move without a down (passed on from another view) starts a gesture here
                    stopFling();
                    downPos = lastPos = p;
                    touchMode = TOUCH_MODE_DOWN;
                }
                if (touchMode == TOUCH_MODE_DOWN && Math.abs(p - downPos) > touchSlop) {
                    startDragging();
                }
                if (touchMode == TOUCH_MODE_DRAGGING) {
                    // The delta is truncated, and lastPos advances only by the whole pixels
                    // applied, so fractions carry over. For example, lastPos 100 and p 103.7
                    // scroll by 3 and leave lastPos at 103.
                    int delta = (int) (p - lastPos);
                    scrollListItemsBy(delta);
                    lastPos += delta;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (touchMode == TOUCH_MODE_DRAGGING) {
                    // Velocity is measured in pixels per second and capped at maximumVelocity.
                    velocityTracker.computeCurrentVelocity(1000, maximumVelocity);
                    float velocity = vertical ? velocityTracker.getYVelocity() : velocityTracker.getXVelocity();
                    if (Math.abs(velocity) > minimumVelocity) {
                        touchMode = TOUCH_MODE_FLINGING;
                        lastFlingPos = 0;
                        // The fling starts from 0,0 with unbounded limits and velocity only along
                        // the list's axis; flingRunnable applies each frame's change in the
                        // scroller position.
                        scroller.fling(0, 0, vertical ? 0 : (int) velocity, vertical ? (int) velocity : 0,
                                Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE);
                        reportScrollState(OnScrollListener.SCROLL_STATE_FLING);
                        postOnAnimation(flingRunnable);
                    } else {
                        touchMode = TOUCH_MODE_REST;
                        reportScrollState(OnScrollListener.SCROLL_STATE_IDLE);
                    }
                } else if (touchMode == TOUCH_MODE_DOWN) {
                    touchMode = TOUCH_MODE_REST;
                    // A touch that never passed the slop counts as a tap on the item under it.
                    performClickAt(ev.getX(), ev.getY());
                }
                velocityTracker.recycle();
                velocityTracker = null;
                break;
            case MotionEvent.ACTION_CANCEL:
                touchMode = TOUCH_MODE_REST;
                reportScrollState(OnScrollListener.SCROLL_STATE_IDLE);
                // The tracker is not null here because it is obtained at the top of every call.
                velocityTracker.recycle();
                velocityTracker = null;
                break;
            default:
                break;
        }
        return true;
    }

    private void performClickAt(float x, float y) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Touch coordinates and child bounds are both relative to this view, so the bounds can
            // be compared directly.
            if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                int position = firstPosition + i;
                selectedPosition = position;
                performItemClick(child, position, adapter.getItemId(position));
                return;
            }
        }
    }

    private final Runnable flingRunnable = new Runnable() {
        @Override
        public void run() {
            // This ends the frame loop once another gesture has changed touchMode.
            if (touchMode != TOUCH_MODE_FLINGING) {
                return;
            }
            if (scroller.computeScrollOffset()) {
                int p = vertical ? scroller.getCurrY() : scroller.getCurrX();
                int delta = p - lastFlingPos;
                lastFlingPos = p;
                // When an end stops the items short, the scroller is aborted. The next posted
                // frame finds computeScrollOffset false and reports idle.
                if (!scrollListItemsBy(delta)) {
                    scroller.abortAnimation();
                }
                postOnAnimation(this);
            } else {
                touchMode = TOUCH_MODE_REST;
                reportScrollState(OnScrollListener.SCROLL_STATE_IDLE);
            }
        }
    };

    /** The arrow keys along the list move the selection by one item and bring it into view. */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int step = 0;
        // Up or left moves backward and down or right moves forward, depending on orientation;
        // other keys go to the superclass.
        if (keyCode == (vertical ? KeyEvent.KEYCODE_DPAD_UP : KeyEvent.KEYCODE_DPAD_LEFT)) {
            step = -1;
        } else if (keyCode == (vertical ? KeyEvent.KEYCODE_DPAD_DOWN : KeyEvent.KEYCODE_DPAD_RIGHT)) {
            step = 1;
        }
        if (step == 0) {
            return super.onKeyDown(keyCode, event);
        }
        int position = selectedPosition + step;
        // At either end, or without an adapter, the key is not handled, so it can go elsewhere.
        if (adapter == null || position < 0 || position >= itemCount()) {
            return false;
        }
        selectedPosition = position;
        View child = getChildAt(position - firstPosition);
        // An item just past the last child or just before the first is added off screen at that
        // side, so the scroll below brings it in. Items farther away fall back to a relayout
        // through setSelection.
        if (child == null && getChildCount() > 0 && position == firstPosition + getChildCount()) {
            child = addItem(position, end(getChildAt(getChildCount() - 1)), true, -1);
        } else if (child == null && getChildCount() > 0 && position == firstPosition - 1) {
            int edge = start(getChildAt(0));
            firstPosition--;
            child = addItem(position, edge, false, 0);
        }
        if (child == null) {
            setSelection(position);
        } else if (start(child) < startEdge()) {
            scrollListItemsBy(startEdge() - start(child));
        } else if (end(child) > endEdge()) {
            scrollListItemsBy(endEdge() - end(child));
        }
        return true;
    }
}
