/*
 * Weak reference to a View, letting it be garbage-collected.
 */
package com.iab.omid.library.taboola.weakreference;

import android.view.View;

import java.lang.ref.WeakReference;

public class a_2 extends WeakReference<View> {
    public a_2(View view) {
        super(view);
    }
}
