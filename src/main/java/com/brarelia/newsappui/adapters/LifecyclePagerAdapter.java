/*
 * A PagerAdapter whose pages are views implementing Item, which passes lifecycle calls on to every
 * page that currently exists. instantiateItem builds a page with makeItem, records it in
 * liveViews, attaches it and resumes it. destroyItem takes it out of the set, pauses and destroys
 * it, then detaches it. setPrimaryItem moves the visible hint from the old primary page to the new
 * one. The host has to call onPause, onResume, onStop and onDestroy for every page still alive to
 * receive them.
 */
package com.brarelia.newsappui.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class LifecyclePagerAdapter<T, VI extends View & LifecyclePagerAdapter.Item> extends PagerAdapter {
    /**
     * This set holds the pages between instantiateItem and destroyItem, and it is what the
     * adapter-wide lifecycle methods loop over.
     */
    private Set<Item> liveViews = new HashSet<>();
    protected List<T> items;
    private VI primaryItem;

    public LifecyclePagerAdapter(List<T> newsItems) {
        // The list is copied, so later changes to the caller's list do not change getCount. A null
        // list throws here.
        items = new ArrayList<>(newsItems);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        VI item = makeItem(container.getContext(), getItem(position));
        liveViews.add(item);
        container.addView(item);
        // The page is already attached when it is resumed. The view itself is returned as the key,
        // which matches the identity check in isViewFromObject.
        item.onResume();
        return item;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void destroyItem(ViewGroup collection, int position, Object object) {
        VI item = (VI) object;
        // The page leaves the set first, so a later adapter-wide onPause or onDestroy no longer
        // reaches a page that was already torn down.
        liveViews.remove(item);
        item.onPause();
        item.onDestroy();
        collection.removeView(item);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        return items.indexOf(object);
    }

    protected abstract VI makeItem(Context context, T newsItem);

    public T getItem(int position) {
        return items.get(position);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // ViewPager calls this again and again for the same page, so the hints change only when
        // the primary page really changes. Example: swiping from page 0 to page 1 sets page 0's
        // hint to false and page 1's to true.
        if (primaryItem != object) {
            super.setPrimaryItem(container, position, object);
            if (primaryItem != null) {
                primaryItem.setVisibleHint(false);
            }
            VI item =  (VI) object;
            item.setVisibleHint(true);
            primaryItem = item;
        }
    }

    public VI getPrimaryItem() {
        return primaryItem;
    }

    public void onPause() {
        // liveViews is a HashSet, so pages are notified in no fixed order.
        for (Item v : liveViews) {
            v.onPause();
        }
    }

    public void onResume() {
        for (Item v : liveViews) {
            v.onResume();
        }
    }

    public void onStop() {
        for (Item v : liveViews) {
            v.onStop();
        }
    }

    public void onDestroy() {
        for (Item v : liveViews) {
            v.onDestroy();
        }
    }

    public interface Item {
        void setVisibleHint(boolean primary);
        void onResume();
        void onPause();
        void onStop();
        void onDestroy();
    }
}
