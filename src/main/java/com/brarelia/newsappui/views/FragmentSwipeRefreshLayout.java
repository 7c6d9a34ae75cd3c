package com.brarelia.newsappui.views;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.brarelia.newsappcommon.instrumentation.NBCLog;

/**
 * SwipeRefreshLayout that guards against crashes in the base touch handling: a missing OnRefreshListener
 * (NullPointerException) or a platform IllegalArgumentException is logged and the event is reported as not handled.
 */
public class FragmentSwipeRefreshLayout extends SwipeRefreshLayout {

  public FragmentSwipeRefreshLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public FragmentSwipeRefreshLayout(Context context) {
    super(context);
  }

  /**
   * A swallowed exception returns false, so this gesture is not consumed by the refresh layout.
   */
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    boolean ret = false;
    try {
      ret = super.onTouchEvent(event);
    } catch (NullPointerException e) {
      NBCLog.w("COMMON", "Have not set OnRefreshListener on SwipeRefreshLayout", e);
    } catch (IllegalArgumentException e) {
      NBCLog.w("COMMON", "Preventing platform crash in touching SwipeRefreshLayout", e);
    }
    return ret;
  }
}
