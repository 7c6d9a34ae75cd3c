package com.brarelia.newsappui.adapters;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brarelia.newsappcommon.model.storables.NewsItem;
import com.brarelia.newsappui.R;
import com.brarelia.newsappui.views.ImageItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adaptor for managing slides in slide-show for swipping
 */
public class SlideShowPagerAdapter extends PagerAdapter {

    private List<? extends NewsItem> slideItems;
    private View.OnClickListener slideClickListener;

    /**
     * A null list is treated as empty, so getCount returns 0.
     */
    public SlideShowPagerAdapter(List<? extends NewsItem> slides, View.OnClickListener slideClickListener) {
        this.slideItems = slides;
        if (slideItems == null) {
            this.slideItems = new ArrayList<>();
        }
        this.slideClickListener = slideClickListener;
    }

    @Override
    public int getCount() {
        return slideItems.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page is recreated on notifyDataSetChanged, so caption visibility and data changes
        // are applied.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View item = createSlide(container, position);
        container.addView(item);
        return item;
    }

    /**
     * Creates a New Slide based on News Item details and returns the View
     * @param slidePosition position of news item for the slide
     * @return View View of image item
     */
    private View createSlide(ViewGroup container, int slidePosition) {
        final NewsItem item = slideItems.get(slidePosition);
        ViewGroup itemLayout = (ViewGroup) LayoutInflater.from(container.getContext())
                .inflate(R.layout.image_item, container, false);
        ImageItemView slide = new ImageItemView(itemLayout, item, slideClickListener);
        slide.setViews();
        // Returns the inflated layout, not the ImageItemView, because isViewFromObject compares
        // the page with the view.
        return itemLayout;
    }

    /**
     * Set visibility of slide caption
     * @param isVisble desire visibility for Captions
     */
    public void setCaptionVisibility(boolean isVisble)
    {
        // Static setting shared by all slides; pages already built change only once they are
        // recreated.
        ImageItemView.setCaptionVisibility(isVisble);
    }

    public NewsItem getItemForPosition(int pos)
    {
        // Returns null past the end; a negative pos still throws.
        return pos < slideItems.size() ? slideItems.get(pos) : null;
    }
}
