/*
 * Two-row video browser. The top row is a horizontal strip of playlist categories from the cached
 * playlist swatches. Below it, a TwoWayViewEx shows the selected category's stories through a
 * StoriesMultiSectionsAdapter. currentPlaylist and selectedCategoryView hold the selection, and
 * loadCategories rebuilds the strip and picks the first kept category when nothing is selected.
 * loadStories wraps loadStoriesBase in optional slide animations, and loadStoriesBase refills the
 * shared swatch list and sends taps on video stories to the CategorySelectorListener. An otto
 * event rebuilds both rows.
 */
package com.brarelia.newsappcommon.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;

import com.brarelia.newsappcommon.R;
import com.brarelia.newsappcommon.adapters.StoriesMultiSectionsAdapter;
import com.brarelia.newsappcommon.busevents.SectionUpdateEvent;
import com.brarelia.newsappcommon.listeners.CategorySelectorListener;
import com.brarelia.newsappcommon.model.Model;
import com.brarelia.newsappcommon.model.ModelLoader;
import com.brarelia.newsappcommon.model.data.FeedMeta;
import com.brarelia.newsappcommon.model.data.NewsItemSwatch;
import com.brarelia.newsappcommon.model.data.NewsItemType;
import com.brarelia.newsappcommon.model.data.PlaylistType;
import com.brarelia.newsappcommon.model.data.VideoNewsItem;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class VideoPlaylistControl extends RelativeLayout {




    // defaults for animation speed
    private static final int BLEND_SPEED = 800;
    private static final int BLEND_DELAY = 400;

    private TwoWayViewEx storyBrowser;
    private HorizontalScrollView categoryBrowserScroll;
    private ViewGroup categoryBrowserLayout;
    private SelectorCategoryItemView selectedCategoryView;
    private CategorySelectorListener categorySelectorListener;
    /**
     * Null means nothing is selected, and the next loadCategories then selects the first category
     * that passes its filter.
     */
    private NewsItemSwatch currentPlaylist;
    private final Model model = new Model();

    /**
     * This is the same list instance the adapter is built on, so it is cleared and refilled in
     * place and the adapter only needs notifyDataSetChanged.
     */
    private final CopyOnWriteArrayList<NewsItemSwatch> swatchesVideos = new CopyOnWriteArrayList<NewsItemSwatch>();


    public VideoPlaylistControl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public VideoPlaylistControl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoPlaylistControl(Context context) {
        this(context, null, 0);
    }

    public void setCategorySelectorListener(CategorySelectorListener categorySelectorListener){
        this.categorySelectorListener = categorySelectorListener;
    }

    public void setCategoriesVisibility(int visibility){
        categoryBrowserScroll.setVisibility(visibility);
    }

    /**
     * Rebuilds the strip without sliding; stories reload only if no playlist was selected.
     */
    public void onResume(){
        loadCategories(false);
    }

    /**
     * Clearing the strip first makes each call rebuild it rather than add duplicates. With nothing
     * cached, the strip stays empty and no animation runs.
     */
    private synchronized void loadCategories(boolean isInitialLoad){
        NewsItemType categoryType = NewsItemType.playlist;
        PlaylistType playlistType = PlaylistType.topic;
        categoryBrowserLayout.removeAllViews();

        ArrayList<NewsItemSwatch> categories = null;
        CopyOnWriteArrayList<NewsItemSwatch> temp = model.getSwatchesByTypeCached(categoryType);
        if(temp != null){
            categories = new ArrayList<NewsItemSwatch>(temp);
        }

        if(categories != null){
            for(NewsItemSwatch category : categories){
                final FeedMeta feedMeta = ModelLoader.getFeedMeta(category.originalId, false);
                // Skips categories without feed meta, and keeps those with no playlistType or one
                // containing the topic name.
                if (feedMeta != null && (feedMeta.playlistType == null || feedMeta.playlistType.contains(playlistType.name()))){
                    ViewGroup categoryBrowserItem = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.category_selector_section_item, categoryBrowserLayout, false);
                    SelectorCategoryItemView categoryBrowserView = new SelectorCategoryItemView(categoryBrowserItem, category, PlaylistType.show);
                    categoryBrowserView.setup();
                    categoryBrowserItem.setTag(categoryBrowserView);

                    // With nothing selected, the first kept category is loaded and selected, which
                    // sets currentPlaylist, so later ones match only by id. For example, with A
                    // (id 5) and B (id 7), A is loaded and selected and B is not. A category
                    // matching an existing selection is re-marked selected without reloading its
                    // stories.
                    if(currentPlaylist == null || currentPlaylist.id == category.id){
                        if(currentPlaylist == null){
                            loadStories(category, isInitialLoad ? AnimationType.SLIDE_IN : null);
                        }
                        setCategorySelected(categoryBrowserView, category);
                    }
                    categoryBrowserItem.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            onSectionClick(v);
                        }
                    });

                    categoryBrowserLayout.addView(categoryBrowserItem);
                }
            }
            if(isInitialLoad){
                TranslateAnimation enterAnim = slideInRight();
                categoryBrowserScroll.startAnimation(enterAnim);
            }
        }
    }

    /**
     * Every constructor ends here. The view is not yet measured at this point, so getMeasuredWidth
     * is 0 and the initial slides have zero distance.
     */
    private void init(Context context){
        LayoutInflater
        .from(context)
        .inflate(R.layout.video_selector, this); // attach view to view tree

        findViews();
        loadCategories(true);
    }

    private void findViews(){
        ViewGroup root = (ViewGroup) findViewById(R.id.categorySelectorView);
        categoryBrowserLayout = (ViewGroup) root.findViewById(R.id.categoryBrowserLayout);
        categoryBrowserScroll = (HorizontalScrollView) root.findViewById(R.id.categoryBrowser);
        storyBrowser = (TwoWayViewEx) root.findViewById(R.id.storyBrowser);
    }

    /**
     * The view's selected state and both selection fields change together, and
     * setCategoryUnSelected clears all three.
     */
    private void setCategorySelected(SelectorCategoryItemView categoryBrowserView, NewsItemSwatch category){
        categoryBrowserView.setSelected(true);
        selectedCategoryView = categoryBrowserView;
        currentPlaylist = category;
    }
    private void setCategoryUnSelected(SelectorCategoryItemView categoryBrowserView){
        categoryBrowserView.setSelected(false);
        selectedCategoryView = null;
        currentPlaylist = null;
    }

    /**
     * Selects the item's SelectorCategoryItemView from the tag set in loadCategories; tapping the
     * already selected item reloads it the same way.
     */
    private void onSectionClick(View view){
        if(this.selectedCategoryView != null){
            setCategoryUnSelected(selectedCategoryView);
        }
        if(view.getTag() instanceof SelectorCategoryItemView){
            SelectorCategoryItemView categoryView = (SelectorCategoryItemView) view.getTag();
            setCategorySelected(categoryView, categoryView.getSwatch());
            loadStories(categoryView.getSwatch(), AnimationType.SLIDE_IN_OUT);
        }
    }

    /**
     * SLIDE_OUT and SLIDE_IN_OUT swap data only when the exit animation ends, so the old stories
     * stay visible while leaving. SLIDE_IN swaps at once, then slides in. Any other value, null
     * included, swaps with no animation.
     */
    private void loadStories(final NewsItemSwatch section, final AnimationType animationType){

        if(animationType == AnimationType.SLIDE_OUT || animationType == AnimationType.SLIDE_IN_OUT){
            TranslateAnimation exitAnim = slideOutLeft();
            exitAnim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {}

                @Override
                public void onAnimationRepeat(Animation animation) {}

                @Override
                public void onAnimationEnd(Animation animation) {
                    loadStoriesBase(section, animationType);
                    if(animationType == AnimationType.SLIDE_IN_OUT){
                        TranslateAnimation enterAnim = slideInRight();
                        storyBrowser.startAnimation(enterAnim);
                    }
                }

            });
            storyBrowser.startAnimation(exitAnim);

        } else if (animationType == AnimationType.SLIDE_IN) {
            loadStoriesBase(section, animationType);
            TranslateAnimation enterAnim = slideInRight();
            storyBrowser.startAnimation(enterAnim);
        }else{
            loadStoriesBase(section, animationType);
        }

    }

    /**
     * Moves left by the measured width over 500 ms; slideInRight mirrors it from the right.
     */
    private TranslateAnimation slideOutLeft() {
        TranslateAnimation anim;
        anim = new TranslateAnimation(0f, -getMeasuredWidth(),0f, 0f);
        anim.setDuration(500);
        return anim;
    }


    private TranslateAnimation slideInRight() {
        TranslateAnimation anim;
        anim = new TranslateAnimation(getMeasuredWidth(),0f, 0f, 0f);
        anim.setDuration(500);
        return anim;
    }

    /**
     * With a null section the list is left empty, which clears the story row.
     */
    private void loadStoriesBase(final NewsItemSwatch section, final AnimationType animationType){
        ArrayList<NewsItemSwatch> temp = new ArrayList<NewsItemSwatch>();

        temp.addAll(swatchesVideos);


        swatchesVideos.clear();

        if(section != null){
            model.addStoriesFromSectionId(swatchesVideos, section.id);
        }

        final CopyOnWriteArrayList<NewsItemSwatch> swatches = swatchesVideos;

        final ArrayList<Integer> diffList = new ArrayList<Integer>();
        // The adapter is created once, and later calls switch its layout and notify it.
        if(storyBrowser.getAdapter() != null){
            final StoriesMultiSectionsAdapter adapter = (StoriesMultiSectionsAdapter) storyBrowser.getAdapter();
            adapter.updateLayout(R.layout.video_block_view);
            if(animationType == AnimationType.BLEND_IN){
                adapter.setAdditionsList(diffList);
                adapter.setIsGrowing(true);
            }else{
                adapter.setAdditionsList(null);
            }

            if(animationType == AnimationType.BLEND_IN){
                adapter.notifyDataSetChanged();
            }else{
                adapter.notifyDataSetChanged();
            }
        }else{
            storyBrowser.setAdapter(new StoriesMultiSectionsAdapter(R.layout.video_block_view, swatchesVideos));
        }

        final ArrayList<VideoNewsItem> videos = new ArrayList<VideoNewsItem>();
        final ArrayList<Integer> videoPositions = new ArrayList<Integer>();
        // For swatches [video, article, video], videoPositions becomes [0, -1, 1] and videos holds
        // two items. Tapping position 2 gives index 1, and a tap on position 1 is ignored.
        for(NewsItemSwatch swatch : swatches){
            videoPositions.add(swatch.type == NewsItemType.video ? videos.size() : -1);
            if(swatch.type == NewsItemType.video){
                // Only video swatches go into the list; videoPositions maps each click position
                // to its index in the list, or -1 for a non-video.
                videos.add((VideoNewsItem) model.getNewsItemCached(swatch.id));
            }
        }
        // Replaced on each load with this call's lists; currentPlaylist is read at tap time.
        storyBrowser.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                final int videoIndex = videoPositions.get(position);
                if(categorySelectorListener != null && videoIndex >= 0){
                    categorySelectorListener.onPlaylistItemSelected(currentPlaylist, videos, videoIndex);
                }
            }
        });

        // For a blend, the selection is nudged one step toward the first added position. Growing
        // starts at the first addition after the first visible position.
        if(animationType == AnimationType.BLEND_IN){
            if(diffList.size()> 0){
                // TODO: ... try scrolling over to show the first new...
                int curr = storyBrowser.getSelectedItemPosition();
                int dest = diffList.get(0);
                if(curr < dest){
                    storyBrowser.onKeyDown(android.view.KeyEvent.KEYCODE_DPAD_RIGHT, null);
                }else if(curr > dest){
                    storyBrowser.onKeyDown(android.view.KeyEvent.KEYCODE_DPAD_LEFT, null);
                }
            }
            int startPos = 0;
            for(int i = 0; i < diffList.size(); i++){
                if(diffList.get(i) - storyBrowser.getFirstVisiblePosition() > 0){
                    startPos = i;
                    break;
                }
            }
            growChild(diffList, startPos);
        }else{
            // Waits until more than one child (or every story, if fewer) is laid out before
            // resetting to the start, then
            // removes itself so later layouts keep the user's scroll.
            ViewTreeObserver obs = storyBrowser.getViewTreeObserver();
            obs.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    if(storyBrowser.getChildCount()>1 || storyBrowser.getChildCount() >= storyBrowser.getCount()){// we could be in a situation where we have more than one child but have not caught up with the size and width...
                        storyBrowser.setSelection(0);
                        final ViewTreeObserver obs = storyBrowser.getViewTreeObserver();
                        obs.removeGlobalOnLayoutListener(this);
                    }
                }
            });
        }

    }

    /**
     * Every BLEND_DELAY ms this grows the child at the next added position and recurses with i+1.
     * The chain ends when i runs past the list or no child sits at that offset, which throws and
     * turns growing off. For example, with additions [3, 4] and first visible 2, children 1 and 2
     * grow, and then i of 2 ends it.
     */
    private void growChild(final ArrayList<Integer> diffList, final int i){
        storyBrowser.invalidate();
        storyBrowser.postDelayed(new Runnable(){

            @Override
            public void run() {
                try{
                    final View child = storyBrowser.getChildAt(diffList.get(i) - storyBrowser.getFirstVisiblePosition());
                    final Animation anim =new GrowAnimation(child);
                    anim.setDuration(BLEND_SPEED);
                    child.startAnimation(anim);
                    growChild(diffList, i+1);
                }catch(Exception e){
                    ((StoriesMultiSectionsAdapter) storyBrowser.getAdapter()).setIsGrowing(false);// we are done with the growing
                }
            }

        }, BLEND_DELAY);
    }


    /**
     * Mirrors growChild, walking back with i-1. When it ends, it waits one more BLEND_DELAY,
     * resets the adapter's removal count to 0 and refreshes the adapter.
     */
    private void shrinkChild(final ArrayList<Integer> diffList, final int i){
        storyBrowser.postDelayed(new Runnable(){

            @Override
            public void run() {
                try{
                    final View child = storyBrowser.getChildAt(diffList.get(i) - storyBrowser.getFirstVisiblePosition());
                    final Animation anim =new ShrinkAnimation(child);
                    anim.setDuration(BLEND_SPEED);
                    child.startAnimation(anim);
                    shrinkChild(diffList, i - 1);
                }catch(Exception e){
                    storyBrowser.postDelayed(new Runnable(){

                        @Override
                        public void run() {
                            ((StoriesMultiSectionsAdapter) storyBrowser.getAdapter()).setRemovalCount(0);
                            ((BaseAdapter)storyBrowser.getAdapter()).notifyDataSetChanged();
                        }}, BLEND_DELAY);
                }
            }

        }, BLEND_DELAY);
    }

    @SuppressWarnings("unused") // This is an event invoked by otto
    @Subscribe
    public void onNewSectionLoaded(SectionUpdateEvent event){
        // Any child means the strip is already built, so it is rebuilt without the
        // slide-in.
        if(categoryBrowserLayout.getChildCount()>0){
            loadCategories(false);
        }else{
            loadCategories(true);
        }
        // Checked after loadCategories, which may have just set currentPlaylist and loaded its
        // stories. If nothing is selected, loadStories gets null and clears the story row.
        if(currentPlaylist == null || currentPlaylist.id == event.sectionId){
            loadStories(currentPlaylist, null);
        }

    }
}
