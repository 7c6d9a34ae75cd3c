/*
 * Keeps TwoWayView's scroll bars hidden: all three awakenScrollBars overloads return false without
 * calling the superclass, so these calls never wake them. The constructors only pass their
 * arguments through.
 */
package com.brarelia.newsappcommon.views;

import android.content.Context;
import android.util.AttributeSet;

public class TwoWayViewEx extends TwoWayView
{
    // disable scrollbars
    public TwoWayViewEx(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public TwoWayViewEx(Context context)
    {
        super(context);
    }

    public TwoWayViewEx(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    protected boolean awakenScrollBars()
    {
        return false;
    }

    protected boolean awakenScrollBars(int startDelay, boolean invalidate)
    {
        return false;
    }

    protected boolean awakenScrollBars(int startDelay)
    {
        return false;
    }
}
