/*
 * Builds and refreshes a grouped-list hero widget on the home screen from the cached "cover"
 * items, but only on devices with the home system feature. onCreate must run first: it sets
 * homeManager and widget, and onUpdate does nothing while either is null. Both paths keep only
 * story entries, put breaking news first and turn each item into a list entry via
 * createNewListEntry. onUpdate then edits group 0 in place, adding, removing and rewriting
 * entries, instead of building a new widget.
 */
package com.brarelia.newsappcommon.widget;

import android.net.Uri;
import android.text.TextUtils;

import com.amazon.device.home.GroupedListHeroWidget;
import com.amazon.device.home.HeroWidgetIntent;
import com.amazon.device.home.HomeManager;
import com.brarelia.newsappcommon.R;
import com.brarelia.newsappcommon.application.NBCApplication;
import com.brarelia.newsappcommon.images.NBCImageLoader;
import com.brarelia.newsappcommon.model.Model;
import com.brarelia.newsappcommon.model.data.DataHelpers;
import com.brarelia.newsappcommon.model.data.NewsItemSwatch;
import com.brarelia.newsappcommon.model.data.NewsItemType;
import com.brarelia.newsappcommon.receivers.BronzeWidgetBroadcastReceiver;
import com.brarelia.newsappcommon.views.TileView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BronzeWidgetManager {

	private static BronzeWidgetManager instance;
	private GroupedListHeroWidget widget;
	private HomeManager homeManager;

	public static BronzeWidgetManager getInstance() {
		if (instance == null) {
			instance = new BronzeWidgetManager();
		}
		return instance;
	}

	private BronzeWidgetManager() {
	}

	public void onCreate() {

		if (NBCApplication.getInstance().getPackageManager().hasSystemFeature("com.amazon.software.home")) {
			homeManager = HomeManager.getInstance(NBCApplication.getInstance());
			//create the Bronze widget
			widget = new GroupedListHeroWidget();

			//create a new Group
			GroupedListHeroWidget.Group group = new GroupedListHeroWidget.Group();

			//List of ListEntries
			List<GroupedListHeroWidget.ListEntry> listEntries = new ArrayList<GroupedListHeroWidget.ListEntry>();

			//retrieving the cached cover items
			List<NewsItemSwatch> temp = new Model().getNewsItemSwatchesByCollectionCached(DataHelpers.toNewsItemId("cover"));

			// With no cached items the group is still added with an empty list, so onUpdate can
			// read group 0 later.
			if (temp != null && !temp.isEmpty()) {
				ArrayList<NewsItemSwatch> latest = filterEntries(temp);
				// Collections.sort is stable, so breaking items move to the front and keep their
				// cached order within each kind.
				Collections.sort(latest, breakingSort);

				//creating listEntries
				for (NewsItemSwatch swatch : latest) {
					listEntries.add(createNewListEntry(swatch));
				}

			}
			//Setting the listEntries to the group
			group.setListEntries(listEntries);

			// A rejected change is only printed; the widget is pushed to the home manager
			// regardless.
			try {
				//Adding the group to the widget.
				widget.addGroup(0, group);
			} catch (GroupedListHeroWidget.IllegalIncrementalChangeException e) {
				e.printStackTrace();
			}

			homeManager.updateWidget(widget);
		}
	}


	public void onUpdate() {

		if ((homeManager != null) && (widget != null)) {

			//retrieving the cached cover items
			List<NewsItemSwatch> temp = new Model().getNewsItemSwatchesByCollectionCached(DataHelpers.toNewsItemId("cover"));

			// An empty or missing cache leaves the widget as it was.
			if (temp != null && !temp.isEmpty()) {
				ArrayList<NewsItemSwatch> latest = filterEntries(temp);
				Collections.sort(latest, breakingSort);

				int latestCount = latest.size();
				int widgetCount = widget.getGroups().get(0).getListEntries().size();

				//add to the last groups list
				if (latestCount > widgetCount) {
					for (int i = widgetCount; i < latestCount; i++) {
						try {
							NewsItemSwatch swatch = latest.get(i);
							widget.addListEntry(0, i, createNewListEntry(swatch));
						} catch (GroupedListHeroWidget.IllegalIncrementalChangeException e) {
							e.printStackTrace();
						}
					}
				}
				//remove from the last groups list
				if (widgetCount > latestCount) {
					// Removes from the highest index down so the indexes still to be removed stay
					// valid; 5 entries and 2 items remove 4, 3, then 2.
					for (int i = widgetCount - 1; i >= latestCount; i--) {
						try {
							widget.removeListEntry(0, i);
						} catch (GroupedListHeroWidget.IllegalIncrementalChangeException e) {
							e.printStackTrace();
						}
					}
				}
				//update the groups listEntry
				for (int i = 0; i < latest.size(); i++) {
					try {
						NewsItemSwatch swatch = latest.get(i);
						widget.updateListEntry(0, i, createNewListEntry(swatch));
					} catch (GroupedListHeroWidget.IllegalIncrementalChangeException e) {
						e.printStackTrace();
					}
				}
				//update the home manager
				homeManager.updateWidget(widget);

			}
		}
	}

	/**
	 * Filtering the Results to only show entries that are stories
	 */
	private ArrayList<NewsItemSwatch> filterEntries(List<NewsItemSwatch> swatches) {

		ArrayList<NewsItemSwatch> result = new ArrayList<NewsItemSwatch>();

		if (swatches != null) {
			for (NewsItemSwatch swatch : swatches) {
				// Any other item type is dropped.
				if (swatch.type == NewsItemType.entry) {
					result.add(swatch);
				}
			}
		}
		return result;
	}

	/**
	 * Sorting based on breaking news
	 */
	private final Comparator<NewsItemSwatch> breakingSort = new Comparator<NewsItemSwatch>() {
		@Override
		public int compare(NewsItemSwatch lhs, NewsItemSwatch rhs) {

			// Breaking items sort before non-breaking ones; two items of the same kind compare
			// equal.
			int returnVal = 0;

			if (rhs.isBreakingNews() && !lhs.isBreakingNews()) {
				returnVal = 1;
			} else if (!rhs.isBreakingNews() && lhs.isBreakingNews()) {
				returnVal = -1;
			}

			return returnVal;
		}
	};


	/**
	 * Creating a new listEntry
	 */
	private GroupedListHeroWidget.ListEntry createNewListEntry(final NewsItemSwatch swatch) {

		GroupedListHeroWidget.ListEntry listEntry = new GroupedListHeroWidget.ListEntry(NBCApplication.getInstance());

		// Tapping the entry sends an intent to BronzeWidgetBroadcastReceiver with the item id as
		// its data string.
		HeroWidgetIntent heroWidgetIntent = new HeroWidgetIntent(BronzeWidgetBroadcastReceiver.class.getName());
		heroWidgetIntent.setData(swatch.id + "");
		listEntry.setContentIntent(heroWidgetIntent);

		listEntry.setVisualStyle(GroupedListHeroWidget.VisualStyle.PEEKABLE);

		// The breaking label is joined directly to the title; no separator is added here.
		String primaryText = "";

		if (swatch.isBreakingNews()) {
			primaryText = NBCApplication.getInstance().getString(R.string.breaking_text);
		}

		primaryText += swatch.title;

		String[] primaryTextWords = primaryText.split(" ");

		String secondaryText = "";
		String tertiaryText = "";

		// Starting at MAX_VALUE means that when every word fits, the tertiary loop never runs and
		// tertiaryText stays empty.
		int start = Integer.MAX_VALUE;
		int maxLength;

		// The line limit is 31 characters when the entry shows an image and 40 without one.
		if (swatch.mainArtUrl != null){
			maxLength = 31;
		} else {
			maxLength = 40;
		}

		for (int i = 0; i < primaryTextWords.length; i++) {
			// The running text includes a trailing space. With limit 31 and four 10-letter words
			// the lengths go 0, 11, 22, and then 22+10=32 stops the loop at word 2, giving two
			// words per line. If the first word alone reaches the limit, the secondary text is
			// empty and the whole title becomes tertiary.
			if (secondaryText.length() + primaryTextWords[i].length() >= maxLength) {
				secondaryText = secondaryText.trim();

				start = i;
				break;
			}

			secondaryText += primaryTextWords[i] + " ";
		}

		for (int i = start; i < primaryTextWords.length; i++) {
			tertiaryText += primaryTextWords[i] + " ";
		}

		//title
		listEntry.setSecondaryText(secondaryText);

		// The tertiary line is set only when the title overflowed the first line.
		if (!TextUtils.isEmpty(tertiaryText)) {
			//secondary text
			listEntry.setTertiaryText(tertiaryText);
		}

		//Ensuring that there is an image
		if (swatch.mainArtUrl != null) {
			// The image URI comes from NBCImageLoader for the square tile size.
			listEntry.setPrimaryIcon(Uri.parse(NBCImageLoader.getInstance().getImageUriForSize(swatch.mainArtUrl, new NBCImageLoader.ImageSize(TileView.TileSize.AIMSTileSquare.toString()))));
		}

		return listEntry;
	}
}
