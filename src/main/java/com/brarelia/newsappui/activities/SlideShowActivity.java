/*
 * Plays a slideshow of news media. onCreate looks up the slideshow item by the intent's data
 * string and the "extra.hostid" extra, then resolves its slides: an Entry carries its own media
 * list, and any other item has its content fetched by id. setup then builds a SlideShowView that
 * opens at "extra.startPos" and keeps the action bar title in the form "N of M". Autoplay is a
 * self-reposting Runnable on a main-looper Handler that is started and stopped from the play/pause
 * menu and stopped in onPause. The menu also saves, unsaves and shares the slideshow item.
 */
package com.brarelia.newsappui.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.brarelia.newsappcommon.analyticssupport.AnalyticsAction;
import com.brarelia.newsappcommon.image.ImageUtilsKt;
import com.brarelia.newsappcommon.model.storables.NewsItem;
import com.brarelia.newsappcommon.model.storables.NewsItemContent;
import com.brarelia.newsappcommon.model.structures.NewsItemResponse;
import com.brarelia.newsappcommon.rx.ReportErrorObserver;
import com.brarelia.newsappcommon.rx.ReportErrorObserverWithToast;
import com.brarelia.newsappui.R;
import com.brarelia.newsappui.utils.ShareUtils;
import com.brarelia.newsappui.views.SharePopup;
import com.brarelia.newsappui.views.ShareableNewsItem;
import com.brarelia.newsappui.views.SlideShowView;

import java.util.List;
import java.util.Locale;

import kotlin.Unit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

public class SlideShowActivity extends NBCActivity {
  private Handler handler = new Handler(Looper.getMainLooper());
  private MenuItem menuItemPause;
  private MenuItem menuItemPlay;

  private SlideShowView slideShowView;
  private ViewGroup slideView;

  /**
   * 1-based index of the selected page, written by the page-change listener.
   */
  private int currPage;

  private Runnable nextSlideRunnable;

  /**
   * Held in a field rather than passed to untilDestroy; onDestroy unsubscribes it explicitly.
   */
  private Subscription slideItemsSubscription;

  private List<? extends NewsItem> slideItems;

  /**
   * 0-based slide to open on; defaults to 0 when the extra is absent.
   */
  private int startPos;

  private NewsItem slideShowItem;
  private MenuItem menuItemSaveItem;
  private MenuItem menuItemUnsaveItem;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    slideView = (ViewGroup) findViewById(android.R.id.content);
    String slideshowID = getIntent().getDataString();
    String hostId = getIntent().getStringExtra("extra.hostid");
    startPos = getIntent().getIntExtra("extra.startPos", 0);

    // region Retrieve Slide Items
    if (slideshowID != null) {
      // This subscription is released when the activity is destroyed.
      slideItemsSubscription = modelStore.getMediaItem(hostId, slideshowID)
              .flatMap(new Func1<NewsItem, Observable<? extends NewsItemContent>>() {
                @Override
                public Observable<? extends NewsItemContent> call(NewsItem newsItem) {
                  // Records the slideshow item as a side effect, so setup and the menu actions can
                  // use it once slides arrive.
                  slideShowItem = newsItem;
                  if (newsItem instanceof NewsItemResponse.Entry) {
                    // The Entry already carries its media list, so it is wrapped in content with
                    // empty strings and a null field instead of calling the store.
                    NewsItemContent slideshowContent = new NewsItemContent("", "", null, ((NewsItemResponse.Entry) newsItem).getMediaList());
                    return Observable.just(slideshowContent);
                  }
                  return modelStore.getContent(slideShowItem.getId());
                }
              })
              .map(new Func1<NewsItemContent, List<? extends NewsItem>>() {
                @Override
                public List<? extends NewsItem> call(NewsItemContent content) {
                  return content.getMediaList();
                }
              })
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(new ReportErrorObserver<List<? extends NewsItem>>("SlideshowActivity:onCreate") {
                @Override
                public void onNext(List<? extends NewsItem> foundSlidesItems) {
                  slideItems = foundSlidesItems;
                  // Runs on every emission, and each call builds a new SlideShowView over the same
                  // root view.
                  setup();
                }
              });
    }
      // endregion
  }

  private void setup() {
    // If no item was recorded, nothing is built, but the title colour below is still applied.
    if (slideShowItem != null) {
      slideShowView = new SlideShowView(slideView, slideShowItem, slideItems, startPos);
      slideView.setClickable(true);

      slideShowView.setOnSlideClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (isActionBarVisible()) {
            hideChrome();
          } else {
            showChrome();
          }
        }
      });

      slideShowView.setViews();
      // Advances one slide and reposts itself every 3000 ms, so it keeps running until
      // handler.removeCallbacks removes it.
      nextSlideRunnable = new Runnable() {
        @Override
        public void run() {
          slideShowView.nextSlide();
          handler.postDelayed(this, 3000L);
        }
      };

      slideShowView.setOnSlideChangeListener(new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
          // Converts the 0-based pager position, so position 0 stores 1.
          currPage = position + 1;
          setActionBarHeaderToText(getSlideTitle(position));
        }
      });

      // Sets the title for the starting slide; for example, startPos 2 with 10 slides gives "3 of
      // 10".
      setActionBarHeaderToText(getSlideTitle(startPos));
    }

    setActionBarTextColor(ContextCompat.getColor(this, android.R.color.white));
  }

  @Override
  public void setContentView() {
    setContentView(R.layout.slideshow);
    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
  }

  @Override
  protected void onPause() {
    // Stops autoplay before pausing and shows the play icon again.
    handler.removeCallbacks(nextSlideRunnable);
    // Shows the play icon and hides pause, so the menu matches the stopped autoplay after
    // returning.
    setPlayVisible(true);
    super.onPause();
  }

  @Override
  protected void onDestroy() {
    if (slideItemsSubscription != null) {
      slideItemsSubscription.unsubscribe();
    }
    super.onDestroy();
  }

  // region Menu Stuff
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.slideshow, menu);

    // These items are cached for later toggling; until this runs they are null, which is why the
    // setters guard against null.
    menuItemPlay = menu.findItem(R.id.menu_play);
    menuItemPause = menu.findItem(R.id.menu_pause);
    menuItemSaveItem = menu.findItem(R.id.menu_save_item);
    menuItemUnsaveItem = menu.findItem(R.id.menu_unsave_item);
    int iconcolor = ContextCompat.getColor(this, android.R.color.white);
    ImageUtilsKt.tintMenuIcons(menu, iconcolor);
    return true;
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    // Re-queries the saved state each time the menu is prepared; the subscription is dropped on
    // pause or on saving instance state.
    updateSavedIconForCurrentItem();
    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Defaults to handled, and only unmatched ids reach the base class, which finishes the
    // activity on the home button.
    boolean itemHandled = true;

    if (item.getItemId() == R.id.menu_play) {
      startPlayTask();
      setPlayVisible(false);
    } else if (item.getItemId() == R.id.menu_pause) {
      stopPlayTask();
      setPlayVisible(true);
    } else if (item.getItemId() == R.id.menu_share) {
      shareClick();
    } else if (item.getItemId() == R.id.menu_save_item) {
      eventTracker.trackEventSave();
      setStorySaved(true);
    } else if (item.getItemId() == R.id.menu_unsave_item) {
      eventTracker.trackEventUnSave();
      setStorySaved(false);
    } else {
      itemHandled = super.onOptionsItemSelected(item);
    }
    return itemHandled;
  }

  private void setStorySaved(final boolean isSaved) {
    // The icon is switched before the store call returns; a store error shows the error_saving
    // toast.
    setStorySavedIcon(isSaved);

    if (slideShowItem != null) {
      modelStore.setSaved(slideShowItem.getId(), isSaved)
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(new ReportErrorObserverWithToast<Unit>("setSaved", SlideShowActivity.this, R.string.error_saving) {
                @Override
                public void onNext(Unit saved) {
                  ShareUtils.showSavedToast(isSaved, SlideShowActivity.this);
                }
              });
      // Analytics records the save action only when saving, not when unsaving.
      if (isSaved) {
        eventTracker.trackBasicAction(AnalyticsAction.CLICKED_SAVE_NEWS_ITEM);
      }
    }
  }

  private void updateSavedIconForCurrentItem() {
    if (slideShowItem != null) {
      untilPauseOrSaveInstance(
              modelStore.isSaved(slideShowItem.getId())
                      .observeOn(AndroidSchedulers.mainThread())
                      .subscribe(
                              new ReportErrorObserver<Boolean>("splitBarReadSaved") {
                                public void onNext(Boolean isSaved) {
                                  setStorySavedIcon(isSaved);
                                }
                              }));
    }
  }

  private void setStorySavedIcon(boolean isSaved) {
    // Both save items are assigned together in onCreateOptionsMenu, so checking one is enough.
    if (menuItemSaveItem != null) {
      menuItemSaveItem.setVisible(!isSaved);
      menuItemUnsaveItem.setVisible(isSaved);
    }
  }

  private void shareClick() {
    if (slideShowView != null) {
      // The current slide must exist, but the share popup is built from the whole slideshow item,
      // not from that slide.
      NewsItem slideItem = slideShowView.getSlideMediaItem();
      if (slideItem != null) {
        SharePopup sharePopup = new SharePopup(slideView, new ShareableNewsItem(slideShowItem));
        sharePopup.onCreate();
        sharePopup.showAtLocation(slideView, Gravity.CENTER, 0, 0);
      }
    }
  }
  // endregion

  private void stopPlayTask() {
    handler.removeCallbacks(nextSlideRunnable);
  }

  private void startPlayTask() {
    // A zero delay makes the first advance happen as soon as the main looper runs it, and the
    // runnable then repeats every 3 s.
    handler.postDelayed(nextSlideRunnable, 0);
  }

  private void setPlayVisible(boolean b) {
    // The menu may not exist yet when this is called from onPause, so the call is skipped until
    // both items are found.
    if (menuItemPlay != null && menuItemPause != null) {
      menuItemPlay.setVisible(b);
      menuItemPause.setVisible(!b);
    }
  }

  private void showChrome() {
    showActionBar();
    slideShowView.setCaptionsVisible(true);
  }

  private void hideChrome() {
    hideActionBar();
    slideShowView.setCaptionsVisible(false);
  }

  private String getSlideTitle(int posn) {
    // Locale.US keeps the digits fixed regardless of device locale; posn is 0-based, so 0 of a
    // 5-slide show reads "1 of 5".
    return String.format(Locale.US, "%d of %d", posn + 1, slideShowView.getCount());
  }
}
