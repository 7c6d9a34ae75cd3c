package com.brarelia.newsappcommon.adapters;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.brarelia.newsappcommon.R;
import com.brarelia.newsappcommon.views.ViewHolder;

import java.util.HashMap;

/**
 * BaseAdapter that creates views associated to a ViewHolder instance and caches them for efficiency's sake.
 * This should be the underlying class for any Adapter that utilizes a ViewHolder.
 *
 */
public abstract class ViewHolderBaseAdapter extends BaseAdapter {
	/**
	 * Keyed by position with boxed Integers; the lint warning about SparseArray is suppressed on
	 * purpose.
	 */
	@SuppressLint("UseSparseArrays")
	protected final HashMap<Integer, View> views = new HashMap<Integer, View>();

    // Inheriting classes should override this if there are things that need to be cleaned up from the individual adapters
    public void cleanUpViews() {
        // Each view's holder is cleaned before the map is emptied; subclasses overriding this
        // should keep that order.
        for (View view : views.values()) {
            cleanUp(view);
        }

        views.clear();
    }

    protected void cleanUp(View v) {
        if (v != null) {
            ViewHolder viewWrapper = ((ViewHolder)v.getTag(R.id.tagId_viewHolder));

            if (viewWrapper != null) {
                viewWrapper.cleanUp();
                // The tag is cleared so a second cleanUp on the same view does nothing.
                v.setTag(R.id.tagId_viewHolder, null);
            }
        }
    }

    @Override
    public abstract int getCount();

    @Override
    public abstract Object getItem(int position);

    @Override
    public abstract long getItemId(int position);

    @Override
    public abstract View getView(int position, View convertView, ViewGroup parent);
}
