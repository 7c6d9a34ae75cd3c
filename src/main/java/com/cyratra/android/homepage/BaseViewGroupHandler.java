package com.cyratra.android.homepage;

import java.util.ArrayList;

/**
 * An interface for the higher level handler of a group of views
 */
public interface BaseViewGroupHandler {
    /**
     * Removes reference to super components and closes its lifecycle.
     */
    void clear();

    /**
     * Refreshes the UI of the views currently in the viewport.
     */
    void refreshUIInViewport();

    /**
     * Notifies the holder view that it should handle waiting items for swap.
     */
    void updateWaitingItemsForSwap(ArrayList<Integer> swapOrderedContent);
}
