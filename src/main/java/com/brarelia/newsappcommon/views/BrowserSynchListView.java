/*
 * List view that keeps in step with other list views through the application event bus. Its scroll
 * listener posts a TopItemEvent each time the first visible item changes, and when scrolling goes
 * idle it posts a snap position from getNaturalPosition for the last scroll direction. Subscribed
 * handlers snap to positions posted by other lists, follow their partial scrolls, and keep the
 * scroll listener active only on the list that was touched. The isTouched and isIdle flags it
 * updates belong to the superclass.
 */
package com.brarelia.newsappcommon.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;

import com.brarelia.newsappcommon.application.NBCApplication;
import com.squareup.otto.Subscribe;

public class BrowserSynchListView extends SynchListView {

  /**
   * First visible position at the previous scroll-state change, compared with the current one to
   * find the direction.
   */
  protected int                          mLastFirstVisibleItem;
  protected boolean                      mIsScrollingUp;
  /**
   * Starts at 0, so scrolling from the top posts nothing until the first visible item becomes 1 or
   * more.
   */
  protected int                          topItem = 0;

  public BrowserSynchListView(Context context) {
    this(context, null);
  }

  public BrowserSynchListView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public BrowserSynchListView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  protected OnScrollListener getSynchScrollListener() {
    return new OnScrollListener() {
      public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
          int totalItemCount) {
        doOnScroll(firstVisibleItem);
      }

      public void onScrollStateChanged(AbsListView view, int scrollState) {
        doOnScrollStateChanged(view, scrollState);
      }
    };
  }

  protected void doOnScroll(int firstVisibleItem) {
    // Posts only on a change: positions 3, 3, 4 post two events, not three.
    if (topItem != firstVisibleItem) {
      topItem = firstVisibleItem;
      NBCApplication.getEventBus().post(new TopItemEvent(this, firstVisibleItem, false, false));
    }
  }

  protected void doOnScrollStateChanged(AbsListView view, int scrollState) {
    // Find out which direction the user's hand is trying to pull
    // the list. The point is to end up on a natural boundary
    int currentFirstVisibleItem = view.getFirstVisiblePosition();
    // Equal positions leave the previous direction unchanged.
    if (currentFirstVisibleItem > mLastFirstVisibleItem) {
      mIsScrollingUp = false;
    } else if (currentFirstVisibleItem < mLastFirstVisibleItem) {
      mIsScrollingUp = true;
    }
    mLastFirstVisibleItem = currentFirstVisibleItem;

    if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
      int snapPosition = getNaturalPosition(mIsScrollingUp);

      NBCApplication.getEventBus().post(new TopItemEvent(null, snapPosition, false, true));
      isTouched = false;
      isIdle = true;

    } else if (isTouched) {
      isIdle = false;
    }
  }

  private void setSelectionFromTopPercent(int position, float pct) {
    // The offset is the item height times the fraction, e.g. 200 px × 0.25 = 50 px.
    setSelectionFromTop(position, (int) (getItemHeight() * pct));
  }

  @Subscribe
  public void newTopItem(TopItemEvent topEvent) {
    // Snaps on a flick, or when the event came from another list while this one is not idle.
    if (topEvent.isFlick || !(topEvent.nonConsumer == this || isIdle)) {
      snapTo(topEvent.topItem, topEvent.shouldSlow);
    }
  }

  @Subscribe
  public void doPartialScroll(PartialScrollEvent scrollEvent) {
    // Skips events from this list, which is already at that position.
    if (scrollEvent.nonConsumer != this) {
      setSelectionFromTopPercent(scrollEvent.firstVisibleItem, scrollEvent.pctPosition);
    }
  }

  @Subscribe
  public void newListTouch(TouchedListViewEvent touchEvent) {
    // Only the list the user touched keeps its scroll listener active, so the others move without
    // posting their own events.
    setScrollListenerActive(touchEvent.touchedView == this);
    shrinkDrawers(touchEvent.ev);
  }

}
