/*
 * Supplies rows to a collection widget from the stories of the first section whose originalId
 * contains "cover", matched case-insensitively under Locale.US. getCount and getViewAt each repeat
 * that section lookup against the Model's cached section swatches, so the row count and the row
 * contents come from the same search. getViewAt inflates widget_item and passes the section to
 * addStoryViews. addStoryViews fills in the title, an image taken only from the image loader's
 * cache, the video or slideshow icon, the section title and a fill-in click intent that carries
 * the story id. The lifecycle callbacks are empty, and data is read from the cache on every call.
 */
package com.brarelia.newsappcommon.widget.adapters;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.brarelia.newsappcommon.R;
import com.brarelia.newsappcommon.application.NBCApplication;
import com.brarelia.newsappcommon.images.NBCImageLoader;
import com.brarelia.newsappcommon.model.Model;
import com.brarelia.newsappcommon.model.data.NewsItemSwatch;
import com.brarelia.newsappcommon.model.data.NewsItemType;

import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

@SuppressLint("NewApi")
public class RemoteViewsCoverAdapter implements RemoteViewsService.RemoteViewsFactory {

	/**
	 * Created in the constructor; only its cached lookups are used here.
	 */
	private Model model;

	public RemoteViewsCoverAdapter() {
		super();
		model = new Model();
	}

	public void onCreate() {
	}

	public void onDataSetChanged() {
	}

	public void onDestroy() {
	}

	/**
	 * Counts stories of the first section whose originalId contains "cover", the same section
	 * getViewAt uses.
	 */
	public int getCount() {
		CopyOnWriteArrayList<NewsItemSwatch> sections = model.getSwatchesByTypeCached(NewsItemType.section);
		if (sections != null) {
			for (NewsItemSwatch sectionSwatch : sections) {
				// Only the first matching section counts: the method returns its story count, or
				// stops the search if its story list is null, so a later cover section is never
				// considered.
				if (sectionSwatch.originalId.toLowerCase(Locale.US).contains("cover")) {
					CopyOnWriteArrayList<NewsItemSwatch> storySwatches = model.getNewsItemSwatchesByCollectionCached(sectionSwatch.id);
					if (storySwatches != null) {
						return storySwatches.size();
					}
					break;
				}
			}
		}

		// Zero when no sections are cached, no section matches, or the matching section has no
		// cached story list.
		return 0;
	}

	@SuppressLint("NewApi")
	public RemoteViews getViewAt(int position) {
		// A row is inflated even when no data is found, so the widget receives an empty
		// widget_item instead of null.
		RemoteViews rv = new RemoteViews(NBCApplication.getInstance().getPackageName(), R.layout.widget_item);
		CopyOnWriteArrayList<NewsItemSwatch> sections = model.getSwatchesByTypeCached(NewsItemType.section);
		if (sections != null) {
			for (NewsItemSwatch sectionSwatch : sections) {
				if (sectionSwatch.originalId.toLowerCase(Locale.US).contains("cover")) {
					addStoryViews(position, rv, sectionSwatch);
					break;
				}
			}
		}
		return rv;
	}

	private void addStoryViews(int position, RemoteViews rv, NewsItemSwatch section) {
		CopyOnWriteArrayList<NewsItemSwatch> storySwatches = model.getNewsItemSwatchesByCollectionCached(section.id);
		// A position at or beyond the list size leaves the row unfilled instead of calling get.
		if (storySwatches != null && position < storySwatches.size()) {
			NewsItemSwatch item = storySwatches.get(position);
			// When a story has an art URL, the image layout is tried first. If no bitmap is
			// cached, setImageItem returns false and the big-title layout is applied as well, so
			// both title and titleBig then hold the headline.
			if (item.mainArtUrl != null) {
				if (!setImageItem(position, rv, section, storySwatches, item))
					setNoImageItem(position, rv, section, storySwatches, item);
			} else {
				setNoImageItem(position, rv, section, storySwatches, item);
			}
			setTypeImageIcon(rv, item);
			rv.setTextViewText(R.id.sectionTitle, section.title);

			// Set the click listener with the story id.
			Bundle bundle = new Bundle();
			// The platform merges this fill-in intent, with its "id" extra, into the pending
			// intent template of the widget collection when the row is tapped.
			bundle.putInt("id", item.id);
			setClick(rv, bundle);
		}
	}

	/**
	 * Text-only layout: the headline goes into titleBig, which is made visible.
	 */
	private void setNoImageItem(int position, RemoteViews rv, NewsItemSwatch section, CopyOnWriteArrayList<NewsItemSwatch> storySwatches, NewsItemSwatch item) {

		rv.setTextViewText(R.id.titleBig, item.title);
		rv.setViewVisibility(R.id.titleBig, View.VISIBLE);
	}

	/**
	 * Each branch sets all three icon views. A video shows gridItemTypeIcon with the large video
	 * drawable plus videoTypeIcon, a slideshow does the same with its own icon, and any other type
	 * hides all three.
	 */
	private void setTypeImageIcon(RemoteViews rv, NewsItemSwatch item) {
		if (item.type == NewsItemType.video) {
			rv.setImageViewResource(R.id.gridItemTypeIcon, R.drawable.block_videoicon_large);
			rv.setViewVisibility(R.id.gridItemTypeIcon, View.VISIBLE);
			rv.setViewVisibility(R.id.videoTypeIcon, View.VISIBLE);
			rv.setViewVisibility(R.id.slideshowTypeIcon, View.GONE);
		} else if (item.type == NewsItemType.slideshow) {
			rv.setImageViewResource(R.id.gridItemTypeIcon, R.drawable.block_slideshowicon_large);
			rv.setViewVisibility(R.id.gridItemTypeIcon, View.VISIBLE);
			rv.setViewVisibility(R.id.slideshowTypeIcon, View.VISIBLE);
			rv.setViewVisibility(R.id.videoTypeIcon, View.GONE);
		} else {
			rv.setViewVisibility(R.id.gridItemTypeIcon, View.GONE);
			rv.setViewVisibility(R.id.slideshowTypeIcon, View.GONE);
			rv.setViewVisibility(R.id.videoTypeIcon, View.GONE);
		}
	}

	/**
	 * Hides titleBig, fills the smaller title and returns whether a cached bitmap was placed in
	 * the image view.
	 */
	private boolean setImageItem(int position, RemoteViews rv, NewsItemSwatch section, CopyOnWriteArrayList<NewsItemSwatch> storySwatches, NewsItemSwatch item) {
		rv.setTextViewText(R.id.title, item.title);
		rv.setViewVisibility(R.id.titleBig, View.GONE);
		return setImage(rv, item.mainArtUrl);
	}

	private boolean setImage(RemoteViews remoteViews, String mainArtUrl) {
		boolean didSetImage = false;
		// A null or empty URL and a cache miss both give false. Nothing is downloaded here; only a
		// bitmap already in the loader's cache is used.
		if (!TextUtils.isEmpty(mainArtUrl)) {
			Bitmap bitmap = NBCImageLoader.getInstance().getCachedBitmap(mainArtUrl);
			if (bitmap != null) {
				remoteViews.setImageViewBitmap(R.id.image, bitmap);
				didSetImage = true;
			}
		}
		return didSetImage;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setClick(RemoteViews rv, Bundle bundle) {
		Intent fillInIntent = new Intent();
		fillInIntent.putExtras(bundle);
		// Bound to widgetItem, so a tap on that view sends the fill-in intent.
		rv.setOnClickFillInIntent(R.id.widgetItem, fillInIntent);
	}

	public RemoteViews getLoadingView() {
		return null;
	}

	public int getViewTypeCount() {
		return 1;
	}

	public long getItemId(int position) {
		return position;
	}

	public boolean hasStableIds() {
		return true;
	}

}
