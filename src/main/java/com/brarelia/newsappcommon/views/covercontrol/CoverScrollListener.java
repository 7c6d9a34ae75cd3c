/*
 * Keeps several TwoWayView rows scrolling together. The row this listener is attached to reports
 * how far its first child moved since the last callback. Each registered slave row is then
 * scrolled by that distance, scaled by the ratio of its tile width to the master's and by its own
 * factor. A slave that is currently being touched or flung is skipped.
 */
package com.brarelia.newsappcommon.views.covercontrol;

import android.annotation.SuppressLint;
import android.util.Pair;
import android.view.View;

import com.brarelia.newsappcommon.views.TwoWayView;

import java.util.ArrayList;

public class CoverScrollListener implements TwoWayView.OnScrollListener
{

   /**
    * Each slave row, paired with a factor that multiplies its scroll distance.
    */
   private ArrayList<Pair<TwoWayView, Float>> slaves = new ArrayList<Pair<TwoWayView, Float>>();

   private float                              lastMasterLeft;
   /**
    * Static, so every CoverScrollListener shares it: it holds the single row currently driven by
    * touch or fling, or null.
    */
   private static View                        scrollingView;

   public CoverScrollListener addSlave(TwoWayView twoWayView, float myWidth)
   {
      slaves.add(new Pair<TwoWayView, Float>(twoWayView, myWidth));
      return this;
   }

   @Override
   public void onScrollStateChanged(TwoWayView view, int scrollState)
   {
      switch (scrollState)
      {
         // touch scroll or fling: remember which view is driving the scroll
         case SCROLL_STATE_TOUCH_SCROLL:
         case SCROLL_STATE_FLING:
            scrollingView = view;
            break;

         // idle: the driving view has stopped, so stop holding on to it
         default:
            if (scrollingView == view)
            {
               scrollingView = null;
            }
            break;
      }
   }

   @SuppressLint("NewApi")
   @Override
   public void onScroll(TwoWayView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
   {

      float xOffset = 0;
      float masterWidth = 0;

      if (view.getChildAt(0) != null)
      {

         float left = view.getChildAt(0).getLeft();

         // Movement of child 0's left edge since the previous callback; the first callback
         // measures from 0.
         xOffset = lastMasterLeft - left;
         lastMasterLeft = left;

         masterWidth = (float)view.getChildAt(0).getMeasuredWidth();
      }

      for (Pair<TwoWayView, Float> pair : slaves)
      {

         if (pair.first != scrollingView && pair.first.getChildAt(0) != null)
         {
            int slaveWidth = pair.first.getChildAt(0).getMeasuredWidth();
            // Example: a slave tile 200 wide, a master tile 400 wide, factor 1 and xOffset 10 give
            // a scrollby of -5.
            float widthRatio = ((float)slaveWidth) / masterWidth;
            int scrollby = (int)-(widthRatio * pair.second * xOffset);
            // A move larger than one slave tile is set to 0, as happens when a different child
            // becomes child 0 and its left edge jumps.
            if (scrollby > slaveWidth || scrollby < -slaveWidth)
            {
               scrollby = 0;
            }
          
            pair.first.scrollBy(scrollby);
         }
      }
   }

}
