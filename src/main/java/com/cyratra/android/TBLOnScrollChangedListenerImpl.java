/*
 * Fans out scroll events from one root view's ViewTreeObserver to any number of registered
 * listeners. The constructor registers this object with the observer while holding the view only
 * weakly. onScrollChanged calls each listener in registration order, and clearReference
 * unregisters from the observer and empties the list.
 */
package com.cyratra.android;

import android.view.View;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class TBLOnScrollChangedListenerImpl implements ViewTreeObserver.OnScrollChangedListener {

    private List<ViewTreeObserver.OnScrollChangedListener> mChangedListeners = new ArrayList<>();
    private WeakReference<View> mViewWeakReference;

    public TBLOnScrollChangedListenerImpl(View activityRootView) {
        // On a new object the reference is still null, so this branch always runs; the view is
        // held weakly so this listener does not keep it alive.
        if (mViewWeakReference == null || mViewWeakReference.get() == null) {    // In case we already have won't continue to addOnScrollChangedListener, if needed we
            // can use mViewWeakReference.clear() to deAttached
            mViewWeakReference = new WeakReference<>(activityRootView);
            ViewTreeObserver viewTreeObserver = activityRootView.getViewTreeObserver();
            if (viewTreeObserver != null) {
                viewTreeObserver.addOnScrollChangedListener(this);
            }
        }
    }

    public void addListener(ViewTreeObserver.OnScrollChangedListener scrollChangedListener){
        // Duplicates, judged by equals, are ignored, so a listener is called at most once per
        // scroll.
        if(!mChangedListeners.contains(scrollChangedListener)) {
            mChangedListeners.add(scrollChangedListener);
        }
    }

    public void removeListener(ViewTreeObserver.OnScrollChangedListener scrollChangedListener){
        if(scrollChangedListener != null) {
            mChangedListeners.remove(scrollChangedListener);
        }
    }

    @Override
    public void onScrollChanged() {
        for (ViewTreeObserver.OnScrollChangedListener listener : mChangedListeners) {
            listener.onScrollChanged();
        }
    }

    public void clearReference() {
        // Unregistering needs the view itself; if it has already been collected, only the listener
        // list is cleared below.
        if (mViewWeakReference != null && mViewWeakReference.get() != null) {
            ViewTreeObserver viewTreeObserver = mViewWeakReference.get().getViewTreeObserver();
            if (viewTreeObserver != null) {
                viewTreeObserver.removeOnScrollChangedListener(this);
            }
            mViewWeakReference.clear();
            mViewWeakReference = null;
        }
        mChangedListeners.clear();
    }
}
