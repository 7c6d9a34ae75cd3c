/*
 * Shows a horizontally paged reader of news stories; subclasses supply the story list through
 * getStoryQuery and the page adapter through getAdapter. onCreateView returns the pager itself,
 * onViewCreated attaches the page listener, and onActivityCreated subscribes to the story query.
 * Each emitted list rebuilds the adapter and opens it at the current or requested story. Every
 * page selection goes through onSelected, which updates currItem, the title and story id kept in
 * the arguments, the history, the save icon and the paging analytics. Save, unsave and share menu
 * actions act on currItem, and stop, resume and pause are passed on to the adapter once it exists.
 */
package com.brarelia.newsappui.views;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.brarelia.newsappcommon.analyticssupport.AnalyticsAction;
import com.brarelia.newsappcommon.injection.D;
import com.brarelia.newsappcommon.instrumentation.NBCLog;
import com.brarelia.newsappcommon.model.storables.NewsItem;
import com.brarelia.newsappcommon.model.utils.ModelUtilsKt;
import com.brarelia.newsappcommon.rx.ReportErrorObserver;
import com.brarelia.newsappcommon.rx.ReportErrorObserverWithToast;
import com.brarelia.newsappui.R;
import com.brarelia.newsappui.adapters.LifecyclePagerAdapter;
import com.brarelia.newsappui.fragments.NBCNavFragment;
import com.brarelia.newsappui.utils.ShareUtils;

import java.lang.reflect.Field;
import java.util.List;

import kotlin.Unit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public abstract class StoryReaderFragment extends NBCNavFragment {

    /**
     * Null until the first story list arrives, which is why the lifecycle forwards below check it.
     */
    private LifecyclePagerAdapter<NewsItem, ?> storyPagerAdapter;
    private ViewPager pager;
    /**
     * Position of the last selected page, compared with the next selection to tell forward paging
     * from backward paging.
     */
    protected int currPosition = 0;
    private MenuItem menuItemSaveItem, menuItemUnsaveItem;

    /**
     * Story id and title live in the arguments bundle, so they are restored with the fragment.
     * Because onSelected updates them, they decide which story a recreated fragment reopens.
     */
    protected String getStoryId() {
        return getArguments().getString("storyId");
    }

    private void setStoryId(String storyId) {
        getArguments().putString("storyId", storyId);
    }

    @Override
    protected String getTitle() {
        return getArguments().getString("title");
    }

    protected void setTitle(String title) {
        getArguments().putString("title", title);
    }

    @SuppressWarnings("unused") // No-arg constructor for restoring fragment
    public StoryReaderFragment() {
    }

    /**
     * Both values must be in the arguments before the first query result, since reloadAllStories
     * falls back to getStoryId while currItem is null.
     */
    public StoryReaderFragment(String startStoryId, String startTitle) {
        this();
        setStoryId(startStoryId);
        setTitle(startTitle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new NBCViewPager(inflater.getContext());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The view built in onCreateView is the pager, so this cast always holds.
        pager = (ViewPager) view;
        ViewGroup.LayoutParams params = pager.getLayoutParams();
        if (params != null) {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            pager.setLayoutParams(params);
        }

        pager.addOnPageChangeListener(pageChangeListener);

        pager.setOffscreenPageLimit(0);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the adapter and the listener from the discarded pager; onViewCreated attaches
        // the listener again to the next pager.
        pager.setAdapter(null);
        pager.removeOnPageChangeListener(pageChangeListener);
    }

    @Override
    protected int getMenuRes() {
        return R.menu.menu_general;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menuItemSaveItem = menu.findItem(R.id.menu_save_item);
        menuItemUnsaveItem = menu.findItem(R.id.menu_unsave_item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Reloads the save and unsave items from the store each time the menu is prepared, because
        // the current story can change between menu shows.
        updateSavedIconForCurrentItem();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        if (item.getItemId() == R.id.menu_save_item) {
            eventTracker.trackEventSave();
            setStorySaved(true);
        } else if (item.getItemId() == R.id.menu_unsave_item) {
            eventTracker.trackEventUnSave();
            setStorySaved(false);
        } else if (item.getItemId() == R.id.menu_share) {
            // Shares through an event on the bus; nothing happens while no story has been selected
            // yet.
            showPopup(currItem);
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    private void showPopup(NewsItem newsItem) {
        if (newsItem != null) {
            eventBus.post(new ShareUtils.ShareNewsItemEvent(new ShareableNewsItem(newsItem)));
        }
    }

    private void reloadAllStories() {
        // The subscription lasts until the fragment is destroyed, so every new list the query
        // emits rebuilds the adapter.
        untilDestroy(getStoryQuery().observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ReportErrorObserver<List<NewsItem>>("storyReaderFragment:getSTories") {
                    @Override
                    public void onNext(List<NewsItem> newsItems) {
                        String storyId;
                        // On later emissions the reader stays on the story the user is viewing.
                        // Only the first list uses the id from the arguments.
                        if (currItem == null) {
                            storyId = getStoryId();
                        } else {
                            storyId = currItem.getId();
                        }
                        int pos = ModelUtilsKt.findById(newsItems, storyId);
                        storyPagerAdapter = getAdapter(newsItems);
                        boolean appliedStartPos = false;
                        try {
                            // Writes the pager's private restore position before setAdapter so the
                            // pager opens directly at pos. Any failure is reported as non-fatal,
                            // and the fallback below is used instead.
                            Field f = ViewPager.class.getDeclaredField("mRestoredCurItem");
                            f.setAccessible(true);
                            f.set(pager, pos);
                            appliedStartPos = true;
                        } catch (Exception e) {
                            D.I().getCrashManager().reportNonfatal(e, "setPagerInitial");
                        }
                        pager.setAdapter(storyPagerAdapter);
                        if (!appliedStartPos) {
                            // We'll only get here if setting the restored current item failed
                            pager.setCurrentItem(pos);
                        } else {
                            // Calls onSelected directly, as not user-selected, so the current
                            // item, title and history are set for the starting page.
                            onSelected(pos, false);
                        }
                    }
                })
        );
    }

    protected abstract LifecyclePagerAdapter getAdapter(List<NewsItem> newsItems);

    protected abstract Observable<List<NewsItem>> getStoryQuery();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Invalidating makes the menu be prepared again, which reloads the save icon.
        getActivity().invalidateOptionsMenu();
        reloadAllStories();
    }

    @Override
    public void trackDisplayEvent() {
        // no-op
    }

    @Override
    public void onStop() {
        NBCLog.d("StoryReader", "onStop");
        super.onStop();
        if (storyPagerAdapter != null) {
            storyPagerAdapter.onStop();
        }
    }

    @Override
    public void onResume() {
        NBCLog.d("StoryReader", "onResume");
        super.onResume();
        if (storyPagerAdapter != null) {
            storyPagerAdapter.onResume();
        }
    }

    @Override
    public void onPause() {
        NBCLog.d("StoryReader", "onPause");
        super.onPause();
        if (storyPagerAdapter != null) {
            storyPagerAdapter.onPause();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        NBCLog.d("StoryReader", "setUserVisibleHint: " + isVisibleToUser);
    }

    private void setStorySaved(final boolean saved) {
        // The icon changes at once, before the store write finishes. The confirmation toast
        // appears when the write emits, and a failing write shows the error_saving toast.
        setStorySavedIcon(saved);
        if (currItem != null) {
            modelStore.setSaved(currItem.getId(), saved).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ReportErrorObserverWithToast<Unit>("setSaved", getActivity(), R.string.error_saving) {
                        @Override
                        public void onNext(Unit unit) {
                            ShareUtils.showSavedToast(saved, getActivity());
                        }

                    });
            if (saved) {
                // Only saving sends this action; unsaving sends no extra event.
                eventTracker.trackBasicAction(AnalyticsAction.CLICKED_SAVE_NEWS_ITEM);
            }
        }
    }

    private void setStorySavedIcon(boolean isSaved) {
        // Both menu items are found together in onCreateOptionsMenu, so only the save item is
        // checked. Before the menu exists, this call does nothing.
        if (menuItemSaveItem != null) {
            menuItemSaveItem.setVisible(!isSaved);
            menuItemUnsaveItem.setVisible(isSaved);
        }
    }

    private void updateSavedIconForCurrentItem() {
        if (currItem != null) {
            // The lookup is dropped on pause or state save, so a late answer cannot change the
            // icon after that.
            this.untilPauseOrSaveInstance(modelStore.isSaved(currItem.getId())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ReportErrorObserver<Boolean>("splitBarReadSaved") {
                        @Override
                        public void onNext(Boolean isSaved) {
                            setStorySavedIcon(isSaved);
                        }
                    }));
        }
    }

    private NewsItem currItem;

    private void setCurrentItem(NewsItem item) {
        // Selecting a story with the same id, such as after a reload, keeps the current object and
        // skips trackDisplayEvent.
        if (currItem == null || !item.getId().equals(currItem.getId())) {
            currItem = item;
            trackDisplayEvent();
        }
    }

    private void onSelected(int pos, boolean userSelected) {
        // Reads the adapter from the pager, which is the storyPagerAdapter installed by
        // reloadAllStories.
        LifecyclePagerAdapter<NewsItem, ?> adapter = (LifecyclePagerAdapter) pager.getAdapter();

        setCurrentItem(adapter.getItem(pos));
        if (currItem != null) {
            setTitle(currItem.getSectionLabel());
            // Storing the id means a recreated fragment reopens this story rather than the first
            // one.
            setStoryId(currItem.getId());

            refreshTitle();
            updateHistory();
            updateSavedIconForCurrentItem();
        }
        if (userSelected) {
            eventTracker.trackEventPageChange();
            if (currItem != null) {
                String storylineName;
                if (currItem.getStoryline() != null) {
                    storylineName = currItem.getStoryline();
                } else {
                    storylineName = "";
                }
                // Direction comes from the previous position: from 3, selecting 4 counts as next
                // and 2 as previous, while the same position tracks neither.
                if (currPosition < pos) {
                    eventTracker.trackEventPageNext(storylineName);
                } else if (currPosition > pos) {
                    eventTracker.trackEventPagePrevious(storylineName);
                }
            }
        }
        // Updated on every selection, programmatic ones included, so the next comparison starts
        // from the page actually shown.
        currPosition = pos;
    }

    private void updateHistory() {
        if (currItem != null) {
            modelStore.addToHistory(currItem.getId())
                    .subscribe(new ReportErrorObserver("StoryReaderFragment:updateHistory"));
        }
    }

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        // True from the start of a drag until the pager returns to idle. A selection that settles
        // after a swipe therefore counts as user-made, while setCurrentItem calls report false.
        boolean isUserDragged = false;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // no-op
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            switch (state) {
                case ViewPager.SCROLL_STATE_IDLE:
                    isUserDragged = false;
                    break;
                case ViewPager.SCROLL_STATE_DRAGGING:
                    isUserDragged = true;
                    break;
            }
        }
        @Override
        public void onPageSelected(int position) {
            onSelected(position, isUserDragged);
        }
    };

    @Override
    public AnalyticsAction getBackEvent() {
        return AnalyticsAction.BACK_FROM_STORY;
    }
}
