package com.brarelia.newsappcommon.views;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * This version of {@link Scroller} scrolls with a fixed duration when one has been set.
 */

public class FixedSpeedScroller extends Scroller {
	 
	private int fixedDuration = IGNORE;
	private static final int IGNORE = -1;

	public FixedSpeedScroller(Context context) {
		super(context);
	}
	
	public FixedSpeedScroller(Context context, Interpolator interpolator) {
		super(context, interpolator);
	}
	
	/**
	 * Every later scroll uses this many milliseconds until resetDuration() is called.
	 */
	public void setDuration(int duration) {
		fixedDuration = duration;
	}
	
	public void resetDuration() {
		fixedDuration = IGNORE;
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		// Ignore the duration sent, set it to the value set by setDuration(), if any.
		// if no fixed duration has been set, use the calculated one
		super.startScroll(startX, startY, dx, dy, (fixedDuration == IGNORE) ? duration : fixedDuration);
	}


	// stops the fling on this scroller, all subsequent calls to current position
	// will stay put
	public void stopScroll() {
		// A zero-distance, zero-length scroll pins the current position before finishing.
		super.startScroll(getCurrX(), getCurrY(), 0, 0, 0);
		forceFinished(true);
	}

}
