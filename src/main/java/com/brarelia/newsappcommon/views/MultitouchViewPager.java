package com.brarelia.newsappcommon.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that swallows IllegalArgumentException from touch handling instead of crashing. The
 * event is then reported as not consumed or not intercepted.
 */
public class MultitouchViewPager extends ViewPager {

    public MultitouchViewPager(Context context) {
        super(context);
    }
    
    public MultitouchViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        }
        catch (IllegalArgumentException ex) {
            // ViewPager may throw on some multi-touch sequences; the event is dropped.
            ex.printStackTrace();
        }
            
        return false;
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        }
        catch (IllegalArgumentException ex) {
            // ViewPager may throw on some multi-touch sequences; the event is dropped.
            ex.printStackTrace();
        }
        
        return false;
    }
}
