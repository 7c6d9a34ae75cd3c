/*
 * A TwoWayView whose touch handling depends on whether a master view is set. Without one it closes
 * the activity's menu dropdown and scrolls itself. With one it handles only the press and forwards
 * every later touch event to the master. It never flashes scroll bars, because every
 * awakenScrollBars variant returns false.
 */
package com.brarelia.newsappcommon.views.covercontrol;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.brarelia.newsappcommon.activities.SplitScreenActivity;
import com.brarelia.newsappcommon.views.TwoWayView;

/**
 * {@link NBCTwoWayView} extends {@link TwoWayView} as to handle touch events, and links with another {@link NBCTwoWayView}.
 * It is used in conjunction with {@link CoverControl}
 *
 */
public class NBCTwoWayView extends TwoWayView
{
   private NBCTwoWayView masterTwoWayView = null;
   private boolean       ignoreMoveEvents;

   public NBCTwoWayView(Context context)
   {
      super(context);
   }

   public NBCTwoWayView(Context context, AttributeSet attrs)
   {
      super(context, attrs);
   }

   public NBCTwoWayView(Context context, AttributeSet attrs, int defStyle)
   {
      super(context, attrs, defStyle);
   }

   @Override
   public boolean onTouchEvent(MotionEvent event)
   {
      boolean values = false;

      // With no master, this view handles its own touches; the context must be a
      // SplitScreenActivity or the cast throws.
      if (masterTwoWayView == null)
      {
         final SplitScreenActivity acti   = (SplitScreenActivity)this.getContext();
         if (acti != null)
         {
            acti.hideMenuDropdown();
         }
         switch (event.getAction() & MotionEvent.ACTION_MASK)
         {
            // The press goes to the base class, but its result is discarded, so the method returns
            // false for ACTION_DOWN.
            case MotionEvent.ACTION_DOWN:
               super.onTouchEvent(event);
               break;
            case MotionEvent.ACTION_MOVE:
            default:
               values = super.onTouchEvent(event);
               break;
         }
      }
      else
      {
         switch (event.getAction() & MotionEvent.ACTION_MASK)
         {
            case MotionEvent.ACTION_DOWN:
               values = super.onTouchEvent(event);
               break;
            // Moves, ups and cancels are sent to the master, which scrolls in this view's place,
            // and the method returns false for them.
            case MotionEvent.ACTION_MOVE:
            default:
               masterTwoWayView.onTouchEvent(event);
               break;

         }

      }
      return values;
   }

   /**
    * Passing null returns the view to handling its own touches.
    */
   public void setMasterView(NBCTwoWayView twoWayView)
   {
      masterTwoWayView = twoWayView;
   }

   @Override
   protected boolean awakenScrollBars()
   {
      return false;
   }

   @Override
   protected boolean awakenScrollBars(int startDelay, boolean invalidate)
   {
      return false;
   }

   @Override
   protected boolean awakenScrollBars(int startDelay)
   {
      return false;
   }

   public boolean isIgnoreMoveEvents()
   {
      return ignoreMoveEvents;
   }

   public void setIgnoreMoveEvents(boolean ignoreMoveEvents)
   {
      this.ignoreMoveEvents = ignoreMoveEvents;
   }
}
