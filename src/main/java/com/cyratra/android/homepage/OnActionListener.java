/*
 * Callbacks the home-page RecyclerView handlers use to report to the host. Taps and visible items
 * come from RecyclerViewObservableHandler's touch and scroll listeners, and problems come through
 * onError. RecyclerViewHandler calls onDetach when the list leaves the window, just before it
 * clears itself.
 */
package com.cyratra.android.homepage;

import android.view.View;

public interface OnActionListener {
    /**
     * The {@link #onItemClick} is a signal that an Item has been clicked by the user.
     * @param view The view that has been clicked
     * @param position the position of the view within the list
     * @return Return true to intercept the touch event of the list
     */
    boolean onItemClick(View view, int position);

    /**
     * The {@link #onVisible} is a signal that an Item is visible to the user.
     * @param view The view that is visible
     * @param position the position of the view within the list
     */
    void onVisible(View view, int position);

    /**
     * The {@link #onError} is a signal there was a Problem with the HomePageView Library
     * @param errorMessage message
     */
    void onError(String errorMessage);

    /**
     * The {@link #onDetach()} is a signal that the recyclerview has been detached from the window.
     */
    void onDetach();
}
