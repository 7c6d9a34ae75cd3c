package com.brarelia.newsappcommon.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;

import java.lang.reflect.Field;

/**
 * This viewpager can have its paging disabled when necessary, for example while the user pans
 * or zooms content inside a page, so that horizontal panning does not page backward or forward.
 * Set allowPaging to false when using non-horizontal interaction.
 */
public class NBCViewPager extends MultitouchViewPager {
    private boolean allowPaging = true;
    private FixedSpeedScroller customScroller = null;

    public NBCViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NBCViewPager(Context context) {
        // Only this constructor installs the slow scroller; views inflated from XML keep the
        // default speed.
        this(context, null);
        init();
    }

    /**
     * Replaces ViewPager's private mScroller by reflection so page changes take 1000 ms; failure
     * leaves the default scroller.
     */
    private void init() {
        try {
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            customScroller = new FixedSpeedScroller(getContext(),
                    new DecelerateInterpolator());
            customScroller.setDuration(1000);
            scroller.set(this, customScroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void togglePaging(boolean toggle) {
        allowPaging = toggle;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // With paging off, touches are neither intercepted nor consumed, so they reach the page
        // content.
        return allowPaging ? super.onInterceptTouchEvent(event) : false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return allowPaging ? super.onTouchEvent(event) : false;
    }
}
