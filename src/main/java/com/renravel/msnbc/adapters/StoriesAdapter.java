/*
 * Backs a list of storyline tiles with its own copy-on-write list, filled from the model on a
 * background thread. load merges freshly loaded storylines to the front in model order and keeps
 * older ones after them. clearOld drops the storylines the model no longer returns. Both update
 * the list on the main thread and then notify the view, while getView builds tiles through a
 * shared helper that also cleans up views.
 */
package com.renravel.msnbc.adapters;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brarelia.newsappcommon.adapters.ViewHolderBaseAdapter;
import com.brarelia.newsappcommon.model.Model;
import com.brarelia.newsappcommon.model.data.Storyline;
import com.brarelia.newsappcommon.views.ImageViewThumbnailFactory;
import com.renravel.msnbc.R;
import com.renravel.msnbc.views.helpers.StorylineTileHelper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class StoriesAdapter extends ViewHolderBaseAdapter {
	private static final int TILE_RESOURCE = R.layout.storyline_tile;
	
	/**
	 * Copy-on-write, so the loops in load and clearOld iterate a snapshot while the list is being
	 * changed.
	 */
	private final CopyOnWriteArrayList<Storyline> storylines = new CopyOnWriteArrayList<Storyline>();
	
	private final Model model;
	private final StorylineTileHelper helper;
	private final StorylineTileHelper.StorylineClickHandler clickHandler;
	
	public StoriesAdapter(Context context, Model m, StorylineTileHelper.StorylineClickHandler h) {
		model = m;
		helper = new StorylineTileHelper(context.getResources().getConfiguration().locale,
				new ImageViewThumbnailFactory(), context.getResources());
		clickHandler = h;
	}

	public void load() {
		new AsyncTask<Void, Void, Void>() {
			List<Storyline> allStorylines;
			@Override
			protected Void doInBackground(Void... params) {
				allStorylines = model.loadStorylines();
				return null;

			}
			@Override
			protected void onPostExecute(Void result) {
				int index = 0;
				for (Storyline s : allStorylines) {
					// getStorylinePosition returns the list size when the id is absent, which
					// fails the check below, so the storyline is inserted without removing
					// anything.
					int position = getStorylinePosition(s);
					
					// remove storyline if it already exist
					if (position < storylines.size()) {
						storylines.remove(position);
					}
					
					// add the storyline and keep track of the last position inserted
					storylines.add(index, s);
					index++;
				}
				notifyDataSetChanged();
			}
            
        }.execute();
	}
	
	/**
	 * removes old storylines that are no longer available in the database
	 */
	public void clearOld() {
		new AsyncTask<Void, Void, Void>() {
			List<Storyline> allStorylines;
			
			@Override
			protected Void doInBackground(Void... params) {
				allStorylines = model.loadStorylines();
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {
				// Removing inside this loop is allowed because the copy-on-write iterator walks
				// the list as it was when the loop began.
				for (Storyline currStoryline : storylines) {
					boolean found = false;
					for (Storyline newStoryline : allStorylines) {
						// Storylines are matched by id only, and the search stops at the first
						// match.
						if (currStoryline.getId() == newStoryline.getId()) {
							found = true;
							break;
						}
					}
					
					if (!found) {
						storylines.remove(currStoryline);
					}
				}
				
				notifyDataSetChanged();
			}
        }.execute();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Storyline storyline = (Storyline) getItem(position);
        View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(parent.getContext()).inflate(TILE_RESOURCE, parent, false);
			helper.populateViewHolder(view);
			view.setTag(R.id.tagId_viewHolder, helper);
			views.put(position, view);
		}
		helper.initializeViewFromStoryline(view, storyline, clickHandler);
		return view;
	}

	@Override
	public int getCount() {
		return storylines.size();
	}

	@Override
	public Object getItem(int position) {
		return storylines.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they shift whenever storylines are inserted or removed.
		return position;
	}
	
	@Override
	protected void cleanUp(View v) {
		if (v != null) {
			helper.cleanUp(v);
		}
	}
	
	// search through the list to find the storyline's location
	private int getStorylinePosition(Storyline s) {
		int index = 0;
		for (Storyline storyline : storylines) {
            if (storyline.getId() == s.getId()) {
                break;
            }

            index++;
        }
		
		return index;
	}
}
