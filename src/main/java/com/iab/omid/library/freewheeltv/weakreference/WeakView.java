/*
 * Weak reference to a View that does not keep it alive.
 */
package com.iab.omid.library.freewheeltv.weakreference;

import android.view.View;

import java.lang.ref.WeakReference;

public class WeakView extends WeakReference<View>
{
    public WeakView(View view)
    {
        super(view);
    }
}
