/*
 * Abstract list view that reports its touch gestures on the application event bus. On touch-down
 * it posts a TouchedListViewEvent, records where the gesture started (first truly visible row, y
 * and time) and collapses expanded drawer rows other than the touched one. On touch-up, a short,
 * quick move counts as a flick and posts a TopItemEvent for the next or previous row. Subclasses
 * supply the scroll listener and use snapTo, getNaturalPosition and getItemHeight to line rows up
 * on item boundaries; these assume that every row has the first row's height.
 */
package com.brarelia.newsappcommon.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.brarelia.newsappcommon.R;
import com.brarelia.newsappcommon.application.NBCApplication;

public abstract class SynchListView extends ListView {

	/**
	 * Base snap time in milliseconds; slow snaps take three times as long, 900 ms.
	 */
	protected static final int MAGNIFIER_SNAP_INTERVAL = 300;
	/**
	 * Longest time in milliseconds from touch-down to touch-up that still counts as a flick.
	 */
	private static final long MAX_FLICK_DURATION = 300;
	/**
	 * A first row whose bottom is less than 10 px into the list counts as off screen.
	 */
	private static final int MIN_PIXELS_FOR_ONSCREEN = 10;
	protected static Handler handler = new Handler();

	/**
	 * When true, onTouchEvent consumes touch-down without passing it to the list.
	 */
	protected boolean hasCompanion = false;
	protected boolean isIdle = true;
	protected boolean isTouched = false; // set once a touch down has been intercepted
	private boolean isTouching = false; // true between touch down and touch up
	/**
	 * This initializer runs before the subclass's own field initializers, so the subclass's
	 * getSynchScrollListener must not depend on them.
	 */
	protected AbsListView.OnScrollListener scrollListener = getSynchScrollListener();

    protected int snapDuration = MAGNIFIER_SNAP_INTERVAL;
	/**
	 * Gesture start state, recorded on an intercepted touch-down and read on touch-up to detect a
	 * flick.
	 */
	private int gestureStartTopPosition;
	private float gestureStartY;
	private long gestureStartT;
	private int itemHeight;
	private Runnable snapRunnable;

    public SynchListView(Context context) {
        this(context, null);
    }

    public SynchListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SynchListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
    	int action = ev.getAction();
    	if (action == MotionEvent.ACTION_DOWN) {
        	isTouched = true;
        	// isTouching is set before shrinkDrawers so that the touched row's own drawer stays
        	// open.
        	isTouching = true;
        	NBCApplication.getEventBus().post(new TouchedListViewEvent(this, ev));

        	gestureStartTopPosition = getFirstTrulyVisiblePosition();
        	gestureStartY = ev.getY();
        	gestureStartT = System.currentTimeMillis();
        	
    		// If a drawer was collapsed, the touch is taken by this list and the gesture ends
    		// here.
    		if (shrinkDrawers(ev)) {
    			isTouching = false;
    			return true;
    		}
    	} else if (action == MotionEvent.ACTION_UP) {
    		isTouching = false;
    	}
    	return super.onInterceptTouchEvent(ev);
    }

	private int getFirstTrulyVisiblePosition() {
		// For example, if the first visible position is 4 and that row's bottom is at 6 px, the
		// result is 5.
		int result = getFirstVisiblePosition();
		if (isOffScreen(getChildAt(0))) {
			++result;
		}
		return result;
	}

	private boolean isOffScreen(View child) {
		return child != null && child.getBottom() < MIN_PIXELS_FOR_ONSCREEN ;
	}
    
    public void setHasCompanion(boolean nodnd) {
    	hasCompanion = nodnd;
    }
    
    public boolean hasCompanion() {
    	return hasCompanion;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();

        if (action == MotionEvent.ACTION_DOWN) {
        	if (hasCompanion) {
        		return true;
        	}
        } else if (action == MotionEvent.ACTION_UP) {
        	// For example, touch-up 200 ms after touch-down with deltaY -40, within the flick
        	// distance, is an upward flick, so the target is the start row plus 1; deltaY 0 is
        	// never a flick.
        	float deltaY = ev.getY() - gestureStartY;
			boolean isFlick = System.currentTimeMillis() - gestureStartT < MAX_FLICK_DURATION &&
					Math.abs(deltaY) < getResources().getDimension(R.dimen.flick_max_distance) &&
					deltaY != 0;
        	if (isFlick) {
        		final int newTop = deltaY < 0 ? gestureStartTopPosition + 1 : gestureStartTopPosition - 1;
        		NBCApplication.getEventBus().post(new TouchedListViewEvent(null, ev));
        		NBCApplication.getEventBus().post(new TopItemEvent(null, newTop, true, false));
        	}
        }
        boolean result = false;
        // An exception from the list's own touch handling is printed and reported as an unhandled
        // event.
        try {
        	result = super.onTouchEvent(ev);
        } catch (Exception e) {
        	e.printStackTrace();
        }
        return result;
    }
	
	/**
	 * Inner non-static class, so each event keeps a reference to the list that created it.
	 */
	public class TouchedListViewEvent {
		public final SynchListView touchedView;
		public final MotionEvent ev;
		
		public TouchedListViewEvent(SynchListView touchedView, MotionEvent ev) {
			this.touchedView = touchedView;
			this.ev = ev;
		}
	}
	
	/**
	 * Carries a requested top position and whether it comes from a flick and should use the slow
	 * snap.
	 */
	public class TopItemEvent {
		public final SynchListView nonConsumer;
		public final int topItem;
		public final boolean isFlick;
		public final boolean shouldSlow;

		public TopItemEvent(SynchListView nonConsumer, int topItem, boolean isFlick, boolean shouldSlow) {
			this.nonConsumer = nonConsumer;
			this.topItem = topItem;
			this.isFlick = isFlick;
			this.shouldSlow = shouldSlow;
		}
	}
	
	public class PartialScrollEvent {
		public final SynchListView nonConsumer;
		public final int firstVisibleItem;
		public final float pctPosition;
		
		public PartialScrollEvent(SynchListView nonConsumer,
				int firstVisibleItem, float pctPosition) {
			this.nonConsumer = nonConsumer;
			this.firstVisibleItem = firstVisibleItem;
			this.pctPosition = pctPosition;
		}
	}
	
	abstract protected AbsListView.OnScrollListener getSynchScrollListener();

	protected void setScrollListenerActive(boolean active) {
		setOnScrollListener(active ? scrollListener : null);
	}
	
	protected boolean shrinkDrawers(MotionEvent ev) {
		float mLastX = ev.getX();
		float mLastY = ev.getY();
		boolean result = false;
    	// pointToPosition gives -1 when no row is hit, so the index matches no child and every
    	// expanded drawer is collapsed.
    	int positionTouched = pointToPosition((int) mLastX, (int) mLastY) - getFirstVisiblePosition();
    	StoryGridView tagView;
        for (int i = 0; i < getChildCount(); i++) {
        	// Every row tag must be null or a StoryGridView, or this cast fails. The result comes
        	// from the last collapsed drawer only.
        	tagView = (StoryGridView) getChildAt(i).getTag();
        	if (tagView != null && tagView.isExpanded && (!isTouching || positionTouched != i)) {
        		result = tagView.shrinkDrawer();
        	}
        }	
        return result;
	}

	@SuppressLint("NewApi")
	protected void snapTo(final int pos, final boolean slow) {
		initItemHeight();
		snapRunnable = new Runnable() {
			public void run() {
				if (slow) {
					smoothScrollBy(getDistanceToPosition(pos), snapDuration * 3);
				} else {
					SynchListView.this.smoothScrollBy(getDistanceToPosition(pos), snapDuration);
				}
			}
		};
		post(snapRunnable);
	}

	protected void initItemHeight() {
		// The first row's height is cached once it is non-zero and then reused for every later
		// distance.
		if (itemHeight <= 0) {
			View view = getChildAt(0);
			itemHeight = view != null ? view.getHeight() : 0;
		}
	}
	
	/**
	 * For example, first visible 3, target 5, item height 200 and first row top -50 give 2 × 200 -
	 * 50 = 350 px.
	 */
	private int getDistanceToPosition(int pos) {
		initItemHeight();
		int posDelta = pos - getFirstVisiblePosition();
		int distance = posDelta * itemHeight;
		View view = getChildAt(0);
		if (view != null) {
			distance += view.getTop();
		}
		return distance;
	}

	/**
	 * Picks the first visible row if its top is nearer the edge than its bottom, else the next
	 * row. For example, top -120 and bottom 80 give the next row.
	 */
	protected int getNaturalPosition(boolean useBelow) {
		View item = getChildAt(0);
		int pos = getFirstVisiblePosition();
		if (item != null) {
			int top = item.getTop();
			int bottom = item.getBottom();
			int abstop = Math.abs(top);
			int absbot = Math.abs(bottom);
			pos += abstop < absbot ? 0 : 1;
		}
		return pos;
	}
	
	protected int getItemHeight() {
		initItemHeight();
		return itemHeight;
	}

}
