package com.brarelia.newsappui.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.brarelia.newsappui.injection.D;

import java.lang.reflect.Field;

/**
 * ViewPager whose page change can take a fixed duration and which reports touch
 * IllegalArgumentExceptions instead of crashing.
 */
public class NBCViewPager extends ViewPager
{
    FixedSpeedScroller fixedSpeedScroller;

    public NBCViewPager(Context context) {
        super(context);
    }

    public NBCViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This allows us to fix the amount of time a scroll to a new page takes
     * @param durationMillis time in milliseconds a scroll to the page takes
     */
    public void useFixedSpeedScroller(int durationMillis) {
        // Changing the scroller to ensure it takes the same amount of time to change
        // to an amount we want.
        fixedSpeedScroller = new FixedSpeedScroller(getContext(), new DecelerateInterpolator());
        // The duration is set before the scroller is swapped in, so the first page change already
        // uses it.
        fixedSpeedScroller.setDuration(durationMillis);
        setScroller(fixedSpeedScroller);
    }

    private static class FixedSpeedScroller extends Scroller {
        /**
         * -1 means no fixed duration, and startScroll then keeps the duration ViewPager
         * calculated.
         */
        private int fixedDuration = -1;

        FixedSpeedScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        public void setDuration(int fixedDuration) {
            this.fixedDuration = fixedDuration;
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int calculatedDuration) {
            // Ignore the calculated duration and use the fixed one.
            super.startScroll(startX, startY, dx, dy, fixedDuration == -1 ? calculatedDuration : fixedDuration);
        }
    }

    /**
     * The ViewPager caches the Scroller in a private variable and offers no way to adjust the
     * Scroller afterward.  We do so here via reflection.
     */
    public void setScroller(Scroller scroller) {
        try {
            // Depends on ViewPager's private field name "mScroller"; if the field is not found,
            // the failure is reported and the default scroller stays.
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            scrollerField.set(this, scroller);
        }
        catch (Exception e) {
            D.I().getCrashManager().reportNonfatal(e,"setScroller");
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            // An IllegalArgumentException from the base touch handling is reported and the event
            // is treated as not handled.
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException ex) {
            D.I().getCrashManager().reportNonfatal(ex,"");
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException ex) {
            D.I().getCrashManager().reportNonfatal(ex,"");
        }
        return false;
    }
}
