/*
 * Debug helpers that mark swapped home-page items on screen. When debug mode is on, or the SDK
 * monitor asks for overlays on swapped items, they give the item view a background and place a
 * text overlay on top of it. The remove method undoes both. Both methods use the same check, so an
 * overlay is removed only while that check still holds.
 */
package com.cyratra.android;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cyratra.android.global_components.monitor.TBLMonitorHelper;
import com.cyratra.android.homepage.TBLSwapResult;
import com.cyratra.android.utils.TBLDarkModeUtil;

public class TBLDebugSettings {

  public static boolean isDebugModeOn() {
    // Reads the flag from the global native extra properties on every call, so it follows the
    // current global setting.
    return Taboola.getTaboolaImpl().getNativeGlobalEPs().getDebugMode();
  }

  /**
   * recommendedView must be a ViewGroup, because the overlay is added by casting it.
   */
  public static void addOverlayForSwappedHomePageItem(TBLSwapResult homePageResults, String rectText, int rectColor, View recommendedView, TBLMonitorHelper tblMonitorHelper) {
    //avoid showing overlay for items that were not swapped
    if (homePageResults.getSwapStatus() != 0) {
      boolean shouldShowOverlay = tblMonitorHelper.isSdkMonitorEnabled() && tblMonitorHelper.shouldAddOverlayToSwappedItems();
      if (TBLDebugSettings.isDebugModeOn() || shouldShowOverlay) {
        boolean isDarkModeOn = TBLDarkModeUtil.isDarkMode(recommendedView.getContext());
        //provide contrast between text and background on swapped items.
        int backgroundDrawableId = isDarkModeOn ? R.drawable.overlay_rectangle : R.drawable.overlay_rectangle_dark;
        recommendedView.setBackgroundResource(backgroundDrawableId);

        //add overlay view with text.
        TBLRectangleOverlayText rectangleOverlay = new TBLRectangleOverlayText(recommendedView.getContext(), rectText, rectColor, isDarkModeOn);
        ((ViewGroup) recommendedView).addView(rectangleOverlay);
        // Raised above the item's existing children so the text is not hidden behind them.
        rectangleOverlay.bringToFront();
      }
    }
  }

  public static void removeOverlayForSwappedHomePageItem(View recommendedView, TBLMonitorHelper monitorHelper) {
    boolean shouldShowOverlay = monitorHelper.isSdkMonitorEnabled() && monitorHelper.shouldAddOverlayToSwappedItems();
    if (TBLDebugSettings.isDebugModeOn() || shouldShowOverlay) {
      // reset background drawable
      recommendedView.setBackgroundResource(0);
      // remove overlay view
      LinearLayout tv = (LinearLayout) recommendedView.findViewById(R.id.overlay_container);
      // The container is absent when no overlay was added. Its parent is the overlay view itself,
      // which is what gets removed.
      if (tv != null) {
        TBLRectangleOverlayText rectangleOverlay = (TBLRectangleOverlayText) tv.getParent();
        ((ViewGroup) recommendedView).removeView(rectangleOverlay);
      }
    }
  }
}
