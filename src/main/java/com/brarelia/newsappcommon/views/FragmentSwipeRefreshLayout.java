/*
 * SwipeRefreshLayout whose touch handling catches a NullPointerException from the base class and
 * reports the event as not consumed.
 */
package com.brarelia.newsappcommon.views;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class FragmentSwipeRefreshLayout extends SwipeRefreshLayout {
	
	public FragmentSwipeRefreshLayout(Context context,
			AttributeSet attrs) {
		super(context, attrs);
	}
	
	public FragmentSwipeRefreshLayout(Context context) {
		super(context);
	}

	@Override
		
		public boolean onTouchEvent(MotionEvent event) {
			// Stays false when the base call throws, so the event passes on unhandled.
			boolean result = false;
			try {
				result = super.onTouchEvent(event);
			}catch( NullPointerException nex) {
				
			}
			return result;
	}

}
