package com.brarelia.newsappcommon.sql;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.brarelia.newsappcommon.application.NBCApplication;
import com.brarelia.newsappcommon.model.data.AdInfo;
import com.brarelia.newsappcommon.model.data.FeedMeta;
import com.brarelia.newsappcommon.model.data.HistoryItem;
import com.brarelia.newsappcommon.model.data.ImageNewsItem;
import com.brarelia.newsappcommon.model.data.NestedNewsItem;
import com.brarelia.newsappcommon.model.data.NewsItem;
import com.brarelia.newsappcommon.model.data.NewsItemSwatch;
import com.brarelia.newsappcommon.model.data.NewsItemType;
import com.brarelia.newsappcommon.model.data.ObservedState;
import com.brarelia.newsappcommon.model.data.RecipeNewsItem;
import com.brarelia.newsappcommon.model.data.SectionNewsItem;
import com.brarelia.newsappcommon.model.data.SlideShowNewsItem;
import com.brarelia.newsappcommon.model.data.StoryNewsItem;
import com.brarelia.newsappcommon.model.data.VideoNewsItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

/**
 * Thread safe class for extracting data from the news item database.
 *
 */
public class DatabaseReader {

	// news item database to extract news items from.
	SQLiteDatabase database;

	// the cursor indices for partially extracted objects.

	static int columnIndexNNewsItemPropertiesTableCOLLECTION_ID = -1;
	static int columnIndexNewsItemPropertiesTableORGINAL_ID = -1;
	static int columnIndexNewsItemPropertiesTablePUBLISHED = -1;
	static int columnIndexNewsItemPropertiesTableMAINART_ID = -1;
	static int columnIndexNewsItemPropertiesTableMAINART_URL = -1;
	static int columnIndexNewsItemPropertiesTableCOVERART_ID = -1;
	static int columnIndexNewsItemPropertiesTableCOVERART_URL = -1;
	static int columnIndexNewsItemPropertiesTableTITLE = -1;
	static int columnIndexNewsItemPropertiesTableTYPE = -1;
	static int columnIndexNewsItemPropertiesTableTAGS = -1;
	static int columnIndexNewsItemPropertiesTableID = -1;

	public DatabaseReader(){
		// Uses the application-wide news items database; the other constructor takes any database
		// instead.
		database = NBCApplication.getInstance().getNewsItemsDatabase();
	}
	/**
	 * Constructor with a database to read from.
	 * 
	 * @param database
	 *            the database to read from
	 */
	public DatabaseReader(SQLiteDatabase database) {
		this.database = database;
	}

	/**
	 * Returns a newsitem for a given newsitem id. Note: returns null if no newsitem
	 * is found.
	 * 
	 * @param neswItemId
	 *            the id of the desired newsitem
	 * @return the newsitem or null if none is found
	 */
	public synchronized NewsItem getNewsItem(int neswItemId) {
		NewsItem newsItem = null;
		Cursor cursor = null;
		try {
			cursor = database
					.rawQuery(
							"select NewsItems.json,  NewsItems.Type from NewsItems where NewsItems.EntityId=?",
							new String[] { String.valueOf(neswItemId) });

			// Exactly one row is required; zero or several matches for the id give null.
			if (cursor.getCount() == 1) {
				cursor.moveToFirst();
				newsItem = extractNewsitem(cursor);
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return newsItem;

	}

	/**
	 * Returns the total amount of articles in the database.
	 * 
	 * @return the amount of articles.
	 */
	public synchronized int getStoriesCount() {
		int count = 0;
		Cursor cursor = null;
		try {
			cursor = database.rawQuery(Queries.STORY_ITEM_COUNT, null);

			// Queries.STORY_ITEM_COUNT is expected to return one row with the count in its first
			// column; any failure gives 0.
			if (cursor.getCount() == 1) {
				cursor.moveToFirst();
				count = cursor.getInt(0);
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return count;
	}

	/**
	 * Returns a HashMap of (ChildId, number of occurrences in Collections).
	 * 
	 * @return the counts in a hash map
	 */
	@SuppressLint("UseSparseArrays")
	public synchronized HashMap<Integer, Integer> getCollectionsChildrenCounts() {
		HashMap<Integer, Integer> counts = new HashMap<Integer, Integer>();
		Cursor cursor = null;
		try {
			cursor = database.rawQuery("select ChildId from Collections", null);

			if (cursor.getCount() > 0) {

				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					int entityId = cursor.getInt(0);
					// Each Collections row counts once, so a child in three collections maps to 3.
					if (!counts.containsKey(entityId)) {
						counts.put(entityId, 1);
					} else {
						counts.put(entityId, counts.get(entityId) + 1);
					}
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return counts;
	}

	/**
	 * Returns a temporary swatch for a given id. Note: returns null if no swatch
	 * can be found.
	 * 
	 * @param newsItemId
	 *            the id of the swatch to find
	 * @return the swatch or null if none was found
	 */
	public synchronized NewsItemSwatch getNewsItemSwatch(int newsItemId) {
		Cursor cursor = null;
		NewsItemSwatch result = null;
		try {
			cursor = database
					.rawQuery(
							"select NewsItemProperties.Title, NewsItemProperties.EntityId, "
									+ "NewsItemProperties.Type, " + "NewsItemProperties.OriginalId, "
									+ "NewsItemProperties.Published, " + "NewsItemProperties.Tags, " + "null, null, "
									+ "NewsItemProperties.MainArtId, " + "NewsItemProperties.MainArtUrl, "
									+ "NewsItemProperties.CoverArtId, " + "NewsItemProperties.CoverArtUrl "
									+ "from NewsItemProperties "
									+ "where NewsItemProperties.EntityId = ?",
							new String[] { String.valueOf(newsItemId) });

			if (cursor.getCount() > 0) {
				ArrayList<NewsItemSwatch> swatches = extractNewsItemSwatches(cursor);
				// Only the first row is used; the two null columns in the query only pad the
				// select list and are not read by the extractor.
				result = swatches.get(0);
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Returns all favorites
	 *
	 * @return the favorite swatches or null if there are none
	 */

	public synchronized ArrayList<NewsItemSwatch> getAllFavorites() {
		ArrayList<NewsItemSwatch> result = null;
		Cursor cursor = null;
		try {
			// Only EntityId and OriginalId are read from the favourites rows; the result is null,
			// not empty, when there are none or on error.
			cursor = database.rawQuery("select * from favourites", null);

			if (cursor.getCount() > 0) {
				result = extractNewsItemSwatchesFav(cursor);
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Returns all history items.
	 *
	 * @return the history items, newest observed state first
	 */

	public synchronized ArrayList<HistoryItem> getAllHistory() {
		ArrayList<HistoryItem> result = new ArrayList<HistoryItem>();
		Cursor cursor = null;
		try {
			cursor = database.rawQuery("select * from history order by history.observedstate desc", null);

			if (cursor.getCount() > 0) {
				// The query orders by observedstate descending, so the list keeps that order.
				result = extractHistory(cursor);
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Returns the video news items. Always returns an array list,
	 * but the array list can be empty (<code>size = 0</code>).
	 * 
	 * @param limit
	 *            the amount of videos to get
	 * @return the array list (always non null)
	 */
	public synchronized ArrayList<VideoNewsItem> getAllVideos(int limit) {
		ArrayList<VideoNewsItem> result = new ArrayList<VideoNewsItem>();
		Cursor cursor = null;
		try {
			cursor = database.rawQuery(Queries.NEWSITEM_VIDEOS, null);

			if (cursor.getCount() > 0) {

				cursor.moveToFirst();
				int counter = 0;
				// counter counts rows, not added items, so rows that produce null still use up the
				// limit; a limit of 0 or less returns an empty list.
				while (!cursor.isAfterLast() && counter < limit) {
					// The cast assumes Queries.NEWSITEM_VIDEOS only returns video rows; a row of
					// another type throws ClassCastException and ends the loop, returning the
					// items read so far.
					VideoNewsItem videoItem = (VideoNewsItem) (extractNewsitem(cursor));
					if (videoItem != null) {
						result.add(videoItem);
					}
					cursor.moveToNext();
					counter++;
				}
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Gets all of the videos for a given Playlist or section.
	 * 
	 * @param id
	 *            the id of the playlist/section.
	 * @return the hash table as a result
	 */
	public synchronized Hashtable<Integer, VideoNewsItem> getVideosByCollectionId(int id) {

		Hashtable<Integer, VideoNewsItem> result = new Hashtable<Integer, VideoNewsItem>();
		Cursor cursor = null;
		try {
			cursor = database.rawQuery(Queries.NEWSITEM_VIDEOS_BY_COLLECTION_ID, new String[] { String.valueOf(id) });

			if (cursor.getCount() > 0) {

				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					// Items are keyed by their id, so a video appearing twice in the collection is
					// kept once, the later row winning.
					VideoNewsItem videoItem = (VideoNewsItem) (extractNewsitem(cursor));
					if (videoItem != null) {
						result.put(videoItem.getId(), videoItem);
					}
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Returns a list of temporary swatches of the collections of the given type.
	 * 
	 * @param type
	 *            the type of newsItem to retrieve
	 * @return the list of temp swatches
	 */
	public synchronized ArrayList<NewsItemSwatch> getSwatchesByType(NewsItemType type) {
		Cursor cursor = null;
		ArrayList<NewsItemSwatch> result = null;
		try {
			cursor = database
					.rawQuery(
							"select distinct Collections.entityid, "
									+ "NewsItemProperties.Type, NewsItemProperties.Title, "
									+ "NewsItemProperties.OriginalId, NewsItemProperties.Published, "
									+ "NewsItemProperties.Tags from Collections, "
									+ "NewsItemProperties where NewsItemProperties.EntityId = "
									+ "Collections.EntityId and Collections.CollectionType=?",
							new String[] { String.valueOf(type.ordinal()) });

			if (cursor.getCount() > 0) {
				result = extractNewsItemSwatches(cursor);
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Returns newsItemSwatches (only temp swatches) where the title or tags include
	 * the given substrings.
	 * 
	 * @param searchString
	 *            the string to search the title for
	 * @return the temp newsItemSwatches if found any
	 */
	public synchronized ArrayList<NewsItemSwatch> getSwatchesWithTitleSubstring(String searchString) {
		Cursor cursor = null;
		ArrayList<NewsItemSwatch> result = null;
		try {
			// The cursor is created by another synchronized method on the same object; Java
			// monitors are reentrant, so this does not deadlock.
			cursor = getSwatchCursorWithTitleSubstring(searchString);
			if (cursor.getCount() > 0) {
				result = extractNewsItemSwatches(cursor);
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Returns a database cursor to search for newsItemSwatches (only temp swatches)
	 * where the title or tags include the given substrings. Quoted phrases are
	 * kept together, otherwise the search string is split at spaces.
	 * 
	 * @param searchString
	 *            the string to search the title for
	 * @return the cursor from the database
	 */
	public synchronized Cursor getSwatchCursorWithTitleSubstring(String searchString) {
		// Counts double quotes to decide on the split mode: two or more means the string is split
		// on the quotes, so quoted phrases stay whole.
		int count = 0;
		for (int i = 0; i < searchString.length(); i++) {
			if (searchString.charAt(i) == '"') {
				count++;
			}
		}

		String[] parts = null;
		if (count > 1) {
			// Splitting on quotes keeps each quoted phrase as one term, and the text outside the
			// quotes is split at spaces; e.g. a "b c" gives the terms "a", "b c". An empty quoted
			// phrase becomes like '%%', which matches any non-null value.
			String[] chunks = searchString.split("\"");
			ArrayList<String> terms = new ArrayList<String>();
			for (int i = 0; i < chunks.length; i++) {
				if (i % 2 == 1) {
					terms.add(chunks[i]);
				} else {
					for (String word : chunks[i].split(" ")) {
						if (word.length() > 0) {
							terms.add(word);
						}
					}
				}
			}
			parts = terms.toArray(new String[terms.size()]);
		} else {
			// With at most one quote, the quote is dropped and each space-separated word must
			// match; double spaces give empty terms that match any non-null value.
			parts = searchString.replaceAll("\"", "").split(" ");
		}

		// String.split never returns null, and for an input of only separators it returns an empty
		// array, in which case the fixed fallback term is searched.
		if (parts == null || parts.length < 1) {
			parts = new String[] { "cover" };
		}
		// single quotes are doubled so the terms stay inside the SQL string literals
		String term = parts[0].replace("'", "''");
		// The clauses are ANDed, so each term must appear in the title or in the tags; e.g. "red
		// car" builds and ((Title like '%red%' or Tags like '%red%') and (Title like '%car%' or
		// Tags like '%car%') ).
		String combined = " and (";
		combined += "(NewsItemProperties.Title like '%" + term + "%'";
		combined += " or NewsItemProperties.Tags like '%" + term + "%')";
		for (int i = 1; i < parts.length; i++) {
			term = parts[i].replace("'", "''");
			combined += " and (NewsItemProperties.Title like '%" + term + "%'";
			combined += " or NewsItemProperties.Tags like '%" + term + "%') ";
		}
		combined += ") ";
		// The combined clause is inserted via String.format, so
		// Queries.SWATCHES_WITH_TITLE_SUBSTRING must hold exactly one %s; a literal % in the
		// template would need to be written %% there.
		return database.rawQuery(String.format(Queries.SWATCHES_WITH_TITLE_SUBSTRING, combined), null);

	}

	/**
	 * Returns all temp story swatches as a cursor.
	 * 
	 * @return the database cursor with the query results.
	 */
	public synchronized Cursor getStorySwatchesCursor(boolean distinct) {
		// The returned cursor is owned by the caller, who must close it.
		if (distinct) {
			return database.rawQuery(Queries.ALL_DISTINCT_SWATCHES, null);
		} else {
			return database.rawQuery(Queries.ALL_SWATCHES, null);
		}
	}

	/**
	 * Returns all temp video swatches as a cursor.
	 * 
	 * @return the database cursor with the query results.
	 */
	public synchronized Cursor getVideoSwatchesCursor() {
		// The returned cursor is owned by the caller, who must close it.
		return database.rawQuery(Queries.SHOW_VIDEO_SWATCHES, null);
	}

	/**
	 * Returns a cursor for all nested items.
	 * 
	 * @return the cursor from the query or null if the query failed
	 */
	private synchronized Cursor getNestedItemsCursor() {
		Cursor cursor = null;
		try {
			// Only SQLiteException is caught; the caller must close the returned cursor and must
			// handle null.
			cursor = database.rawQuery("select * from NestedNewsItems", null);

		} catch (SQLiteException e) {
		}
		return cursor;
	}

	/**
	 * Returns a list of the ids for all children of the given collection id. Note:
	 * this list can include both collections and newsitems
	 *
	 * @param collectionId
	 *            the desired id for a collection
	 * @return a list of all children (ids)
	 */
	public synchronized ArrayList<Integer> getNewsItemIdsByCollectionId(int collectionId) {
		Cursor cursor = null;
		ArrayList<Integer> result = null;
		try {
			cursor = database.rawQuery(
					"select NewsItemProperties.EntityId from "
							+ "NewsItemProperties, Collections where Collections.ChildId = "
							+ "NewsItemProperties.EntityId and Collections.entityid=? order by "
							+ "Collections.OrderInFeed",
					new String[] { String.valueOf(collectionId) });

			if (cursor.getCount() > 0) {
				result = extractIds(cursor);
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Returns the ad categories of the feeds containing the given newsitem id.
	 * 
	 * @param newsItemId
	 *            the id of the newsitem to get the ad categories for
	 * @return a list of the ad categories for the newsitem id
	 */
	public synchronized ArrayList<String> getAdCategoriesByItemId(int newsItemId) {
		Cursor cursor = null;
		ArrayList<String> result = null;
		try {
			cursor = database
					.rawQuery("select FeedsMeta.adCategory from FeedsMeta, Collections "
							+ "where FeedsMeta.id = Collections.EntityId and Collections.ChildId = ?",
							new String[] { String.valueOf(newsItemId) });

			if (cursor.getCount() > 0) {
				result = extractStrings(cursor);
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Returns the titles of the collections (categories) containing the given newsitem id.
	 * 
	 * @param newsItemId
	 *            the id of the newsitem to get the categories for
	 * @return a list of the categories for the newsitem id
	 */
	public synchronized ArrayList<String> getCategoriesByItemId(int newsItemId) {
		Cursor cursor = null;
		ArrayList<String> result = null;
		try {
			cursor = database
					.rawQuery("select NewsItemProperties.Title from NewsItemProperties, Collections where "
							+ "NewsItemProperties.EntityId = Collections.EntityId and "
							+ "Collections.ChildId = ?", new String[] { String.valueOf(newsItemId) });

			if (cursor.getCount() > 0) {
				result = extractStrings(cursor);
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Returns a list of the ids for all Image children of the given collection id.
	 *
	 * @param collectionId
	 *            the desired id for a collection
	 * @return a list of all children (ids)
	 */
	public synchronized ArrayList<Integer> getImageNewsItemIdsByCollectionId(int collectionId) {
		Cursor cursor = null;
		ArrayList<Integer> result = null;
		try {
			cursor = database.rawQuery(Queries.IMAGEIDS_BY_COLLECTION_ID,
					new String[] { String.valueOf(collectionId) });

			if (cursor.getCount() > 0) {
				result = extractIds(cursor);
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Returns a list of all newsitem swatches we have in the database.
	 * 
	 * @return the list of newitemswatchs in the database
	 */
	public synchronized ArrayList<NewsItemSwatch> getAllSwatches(boolean distinct) {
		Cursor cursor = null;
		ArrayList<NewsItemSwatch> result = null;
		try {
			cursor = getStorySwatchesCursor(distinct);
			if (cursor.getCount() > 0) {
				result = extractNewsItemSwatches(cursor);
			}

		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Returns a list of the newsitem swatches of the given collection id.
	 * 
	 * @return the list of newitemswatchs of the collection
	 */
	public synchronized ArrayList<NewsItemSwatch> getNewsItemSwatchesByCollectionId(int collectionId) {
		Cursor cursor = null;
		ArrayList<NewsItemSwatch> result = null;
		try {
			cursor = database.rawQuery(Queries.SWATCHES_BY_COLLECTION_ID,
					new String[] { String.valueOf(collectionId) });
			if (cursor.getCount() > 0) {
				result = extractNewsItemSwatches(cursor);
			}

		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Returns a list of key/value pairs ([id,checksum]) for all newsitems in the
	 * database. This is useful for comparing checksums.
	 * 
	 * @return the list in a hash map.
	 */
	@SuppressLint("UseSparseArrays")
	public synchronized HashMap<Integer, Long> getNewsItemChecksums() {
		HashMap<Integer, Long> map = new HashMap<Integer, Long>();

		Cursor cursor = null;
		try {

			cursor = database.rawQuery("select NewsItemProperties.EntityId, "
					+ " NewsItemProperties.Checksum from NewsItemProperties", null);

			if (cursor.getCount() > 0) {

				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {

					int id = 0;
					long checksum = 0;

					// A missing column leaves the value at 0, so rows without EntityId would all
					// map to key 0 and overwrite each other.
					int colIndex = cursor.getColumnIndex("EntityId");
					if (colIndex != -1) {
						id = cursor.getInt(colIndex);
					}
					colIndex = cursor.getColumnIndex("Checksum");
					if (colIndex != -1) {
						checksum = cursor.getLong(colIndex);
					}

					map.put(id, checksum);

					cursor.moveToNext();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return map;
	}

	/**
	 * Gets the meta data used for the feeds etc.
	 * 
	 * @return the meta from the database
	 */
	public synchronized ArrayList<FeedMeta> getFeedsMeta() {
		Cursor cursor = null;
		ArrayList<FeedMeta> feedsMeta = new ArrayList<FeedMeta>();
		try {
			cursor = database.rawQuery("select * from FeedsMeta order by priority, feedOrder", null);

			if (cursor.getCount() > 0) {
				feedsMeta = extractMeta(cursor);
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return feedsMeta;
	}

	/**
	 * Returns the ad category for a given feed id.
	 * 
	 * @param id
	 *            the feed to find category for
	 * @return the category as a string
	 */
	public synchronized String getAdCategoryForSection(int id) {
		Cursor cursor = null;
		String adCategory = null;
		try {
			cursor = database.rawQuery("select adCategory from FeedsMeta where id=?", new String[] { String.valueOf(id) });

			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				// Only the first matching row is used.
				adCategory = cursor.getString(cursor.getColumnIndex("adCategory"));
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return adCategory;
	}

	/**
	 * Returns the collection id for given child id i.e. news item id.
	 * @param id - the child id i.e. news item id
	 * @return the correct id for the parent i.e. section
	 */
	public synchronized Integer getCollectionIdForChildId(int id) {
		Cursor cursor = null;
		Integer collId = null;
		try {
			cursor = database.rawQuery("select Collections.entityid from Collections where Collections.childId = ?", new String[] { String.valueOf(id) });

			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				// A child in several collections returns only the first collection the query
				// yields; the order is not defined since the query has no order by.
				collId = cursor.getInt(cursor.getColumnIndex("EntityId"));
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return collId;
	}

	/**
	 * Returns the collection (original) ids for given child id i.e. news item id for the mapped
	 * sections (parents).
	 * @param id - the child id i.e. news item id
	 * @return the collection original ids or null if none was found
	 */
	public synchronized ArrayList<String> getOriginalCollectionIdForChildId(int id) {
		Cursor cursor = null;
		ArrayList<String> collIds = new ArrayList<String>();
		try {
			cursor = database.rawQuery("select NewsItemProperties.OriginalId from Collections, NewsItemProperties where Collections.childId = ? and NewsItemProperties.EntityId = Collections.entityid", 
					new String[] { String.valueOf(id) });

			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				while(!cursor.isAfterLast()){
					collIds.add(cursor.getString(cursor.getColumnIndex("OriginalId")));
					cursor.moveToNext();
				}
			} else {
				// No match gives null rather than an empty list, and so does any exception.
				collIds = null;
			}
		} catch (Exception e) {
			collIds = null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return collIds;
	}
	
	/**
	 * Returns the id of a newsitem/section by its original guid.
	 * @param id - the original id for a newsitem
	 * @return the newsitem entity id or null if none was found
	 */
	public synchronized Integer getNewsItemIdByOriginalId(String id) {
		Cursor cursor = null;
		Integer collId = null;
		// A null id is not queried and returns null.
		if(id != null){
			try {
				cursor = database.rawQuery("select Entityid from NewsItemProperties where OriginalId = ?", new String[] { id });

				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					collId = cursor.getInt(cursor.getColumnIndex("EntityId"));
				}
			} catch (Exception e) {
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return collId;
	}
	
	/**
	 * Gets all nested items that have mainArt as their label.
	 * 
	 * @return the nested items (always non null)
	 */
	public synchronized ArrayList<NestedNewsItem> getMainArtNestedNewsItems() {
		ArrayList<NestedNewsItem> result = new ArrayList<NestedNewsItem>();
		Cursor cursor = getNestedItemsCursor();
		if (cursor != null) {
			try {
				// On an empty cursor moveToFirst leaves it after the last row, so the loop does
				// not run and an empty list is returned.
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					int columnIndex = cursor.getColumnIndex("Label");
					// Rows whose Label is not "mainArt" are skipped; a null Label throws
					// NullPointerException, which ends the loop and keeps the items found so far.
					// If the table has no Label column, every row is taken.
					if (columnIndex != -1 && !cursor.getString(columnIndex).equals("mainArt")) {
						cursor.moveToNext();
						continue;
					}
					int entityId = 0;
					int childId = 0;
					String childUrl = null;

					columnIndex = cursor.getColumnIndex("EntityId");
					if (columnIndex != -1) {
						entityId = cursor.getInt(columnIndex);
					}
					columnIndex = cursor.getColumnIndex("ChildId");
					if (columnIndex != -1) {
						childId = cursor.getInt(columnIndex);
					}
					columnIndex = cursor.getColumnIndex("ChildUrl");
					if (columnIndex != -1) {
						childUrl = cursor.getString(columnIndex);
					}
					NestedNewsItem nestedItem = new NestedNewsItem();
					nestedItem.id = (entityId);
					nestedItem.childId = (childId);
					nestedItem.childUrl = (childUrl);
					result.add(nestedItem);
					cursor.moveToNext();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Extracts the ids from the given cursor in the form of newsItem swatches.
	 * 
	 * @param cursor
	 *            the cursor to get the news item swatches from
	 * @return the array list of newsItem swatches
	 */
	private ArrayList<NewsItemSwatch> extractNewsItemSwatchesFav(Cursor cursor) {
		ArrayList<NewsItemSwatch> result = new ArrayList<NewsItemSwatch>();

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			NewsItemSwatch t_newsItem = new NewsItemSwatch(null);

			int columnIndex = cursor.getColumnIndex("EntityId");
			if (columnIndex != -1) {
				// The index is looked up a second time here; it is the same value as columnIndex.
				t_newsItem.id = cursor.getInt(cursor.getColumnIndex("EntityId"));
			}

			columnIndex = cursor.getColumnIndex("OriginalId");
			if(columnIndex != -1){
				t_newsItem.originalId = cursor.getString(columnIndex);
			}

			result.add(t_newsItem);
			cursor.moveToNext();
		}
		return result;
	}

	/**
	 * Extracts the history items.
	 *
	 * @param cursor
	 *            the cursor to get the history items from
	 * @return the array list of history items
	 */
	private ArrayList<HistoryItem> extractHistory(Cursor cursor) {
		ArrayList<HistoryItem> result = new ArrayList<HistoryItem>();

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			HistoryItem t_historyItem = new HistoryItem();
			int columnIndex = cursor.getColumnIndex("EntityId");
			if (columnIndex != -1) {
				// Assumes HistoryItem creates its data object in the constructor.
				t_historyItem.data.id = cursor.getInt(columnIndex);
			}

			columnIndex = cursor.getColumnIndex("OriginalId");
			if(columnIndex != -1){
				t_historyItem.data.originalId = cursor.getString(columnIndex);
			}

			columnIndex = cursor.getColumnIndex("ObservedState");
			if(columnIndex != -1){
				long state = cursor.getLong(columnIndex);
				t_historyItem.observedState = new ObservedState(state);
			}

			result.add(t_historyItem);
			cursor.moveToNext();
		}
		return result;
	}

	/**
	 * Extracts the rows of the given cursor in the form of newsItem swatches.
	 * 
	 * @param cursor
	 *            the cursor to get the news item swatches from
	 * @return the array list of newsItem swatches
	 */
	public static ArrayList<NewsItemSwatch> extractNewsItemSwatches(Cursor cursor) {
		ArrayList<NewsItemSwatch> result = new ArrayList<NewsItemSwatch>();

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			NewsItemSwatch t_newsItem = extractNewsItemSwatch(cursor);
			result.add(t_newsItem);
			cursor.moveToNext();
		}
		return result;
	}
	
	/**
	 * Extracts the news item swatch using column indices cached in static fields.
	 * @param cursor the cursor pointing to the row to extract
	 * @return the swatch (empty if the cursor does not point to a row)
	 */
	public static NewsItemSwatch extractNewsItemSwatchWithStaticIndices(Cursor cursor){
		NewsItemSwatch t_newsItem = new NewsItemSwatch(null);
		
		if(cursor == null || cursor.isBeforeFirst() || cursor.isAfterLast()){
			return t_newsItem;
		}
		
		// The cached indices come from the first cursor seen and are never refreshed, so every
		// later cursor passed here must have the same column layout; a cursor with other columns
		// reads the wrong fields or throws.
		if (columnIndexNewsItemPropertiesTableID == -1) {
			// Only the EntityId index is tested as the "not yet cached" marker; if a cursor lacks
			// EntityId, the lookup repeats on every call and every index is overwritten each time.
			extractCursorIndices(cursor);
		}
		
		// Checked after caching because the index lookup above does not need the row; a closed
		// cursor still yields an empty swatch instead of an exception.
		if(cursor.isClosed()){
			return t_newsItem;
		}

		if (columnIndexNewsItemPropertiesTableID != -1) {
			t_newsItem.id = cursor.getInt(columnIndexNewsItemPropertiesTableID);
		}

		if (columnIndexNewsItemPropertiesTableTYPE != -1) {
			t_newsItem.type = NewsItemType.valueOf(cursor.getInt(columnIndexNewsItemPropertiesTableTYPE));
		}

		if (columnIndexNewsItemPropertiesTableORGINAL_ID != -1) {
			t_newsItem.originalId = cursor.getString(columnIndexNewsItemPropertiesTableORGINAL_ID);
		}

		if (columnIndexNewsItemPropertiesTableTITLE != -1) {
			t_newsItem.title = cursor.getString(columnIndexNewsItemPropertiesTableTITLE);
		}

		if (columnIndexNewsItemPropertiesTableMAINART_ID != -1) {
			t_newsItem.mainArtId = cursor.getInt(columnIndexNewsItemPropertiesTableMAINART_ID);
		}

		if (columnIndexNewsItemPropertiesTableMAINART_URL != -1) {
			t_newsItem.mainArtUrl = cursor.getString(columnIndexNewsItemPropertiesTableMAINART_URL);
		}

		if (columnIndexNewsItemPropertiesTableCOVERART_ID != -1) {
			t_newsItem.setCoverArtId(cursor.getInt(columnIndexNewsItemPropertiesTableCOVERART_ID));
		}

		if (columnIndexNewsItemPropertiesTableCOVERART_URL != -1) {
			t_newsItem.setCoverArtUrl(cursor.getString(columnIndexNewsItemPropertiesTableCOVERART_URL));
		}

		if (columnIndexNewsItemPropertiesTablePUBLISHED != -1) {
			t_newsItem.published = cursor.getLong(columnIndexNewsItemPropertiesTablePUBLISHED);
		}

		if (columnIndexNewsItemPropertiesTableTAGS != -1) {
			t_newsItem.tags = cursor.getString(columnIndexNewsItemPropertiesTableTAGS);
		}

		if (columnIndexNNewsItemPropertiesTableCOLLECTION_ID != -1) {
			t_newsItem.collectionId = cursor.getInt(columnIndexNNewsItemPropertiesTableCOLLECTION_ID);
		}
		
		return t_newsItem;
	}
	
	/**
	 * Stores the column indices of the given cursor in the static fields.
	 * @param cursor - the cursor to extract indices from
	 */
	public static void extractCursorIndices(Cursor cursor){
		
		// Indices are only taken from a cursor that points to a row, so a fresh cursor before
		// moveToFirst leaves the cache at -1 and a later call retries.
		if(cursor == null  || cursor.isBeforeFirst() || cursor.isAfterLast()){
			return;
		}
		
		columnIndexNewsItemPropertiesTableID = cursor.getColumnIndex("EntityId");
		columnIndexNewsItemPropertiesTableTYPE = cursor.getColumnIndex("Type");
		columnIndexNewsItemPropertiesTableORGINAL_ID = cursor.getColumnIndex("OriginalId");
		columnIndexNewsItemPropertiesTableTITLE = cursor.getColumnIndex("Title");
		columnIndexNewsItemPropertiesTableMAINART_ID = cursor.getColumnIndex("MainArtId");
		columnIndexNewsItemPropertiesTableMAINART_URL = cursor.getColumnIndex("MainArtUrl");
		columnIndexNewsItemPropertiesTableCOVERART_ID = cursor.getColumnIndex("CoverArtId");
		columnIndexNewsItemPropertiesTableCOVERART_URL = cursor.getColumnIndex("CoverArtUrl");
		columnIndexNewsItemPropertiesTablePUBLISHED = cursor.getColumnIndex("Published");
		columnIndexNewsItemPropertiesTableTAGS = cursor.getColumnIndex("Tags");
		// The lowercase "collectionId" name must match the alias used in the query; getColumnIndex
		// returns -1 otherwise and collectionId stays unset.
		columnIndexNNewsItemPropertiesTableCOLLECTION_ID = cursor.getColumnIndex("collectionId");
	}

	/**
	 * Extracts a single news item swatch from the given cursor. If the cursor is
	 * null or does not point to a row, an empty swatch is returned.
	 * 
	 * @param cursor
	 *            the cursor to get the news item swatch from
	 * @return the newsItem swatch
	 */
	public static NewsItemSwatch extractNewsItemSwatch(Cursor cursor) {

		NewsItemSwatch t_newsItem = new NewsItemSwatch(null);

		if (cursor != null && !cursor.isBeforeFirst() && !cursor.isAfterLast()) {

			int columnIndex = cursor.getColumnIndex("EntityId");
			if (columnIndex != -1) {
				t_newsItem.id = cursor.getInt(columnIndex);
			}

			columnIndex = cursor.getColumnIndex("Type");
			if (columnIndex != -1) {
				t_newsItem.type = NewsItemType.valueOf(cursor.getInt(columnIndex));
			}

			columnIndex = cursor.getColumnIndex("OriginalId");
			if (columnIndex != -1) {
				t_newsItem.originalId = cursor.getString(columnIndex);
			}

			columnIndex = cursor.getColumnIndex("Title");
			if (columnIndex != -1) {
				t_newsItem.title = cursor.getString(columnIndex);
			}

			columnIndex = cursor.getColumnIndex("MainArtId");
			if (columnIndex != -1) {
				t_newsItem.mainArtId = cursor.getInt(columnIndex);
			}

			columnIndex = cursor.getColumnIndex("MainArtUrl");
			if (columnIndex != -1) {
				t_newsItem.mainArtUrl = cursor.getString(columnIndex);
			}

			columnIndex = cursor.getColumnIndex("CoverArtId");
			if (columnIndex != -1) {
				t_newsItem.setCoverArtId(cursor.getInt(columnIndex));
			}

			columnIndex = cursor.getColumnIndex("CoverArtUrl");
			if (columnIndex != -1) {
				t_newsItem.setCoverArtUrl(cursor.getString(columnIndex));
			}

			columnIndex = cursor.getColumnIndex("Published");
			if (columnIndex != -1) {
				t_newsItem.published = cursor.getLong(columnIndex);
			}

			columnIndex = cursor.getColumnIndex("Tags");
			if (columnIndex != -1) {
				t_newsItem.tags = cursor.getString(columnIndex);
			}

			columnIndex = cursor.getColumnIndex("collectionId");
			if (columnIndex != -1) {
				t_newsItem.collectionId = cursor.getInt(columnIndex);
			}
		}
		return t_newsItem;
	}

	/**
	 * Extracts all feedmeta from the given cursor.
	 * 
	 * @param cursor
	 *            the cursor to get the metas from
	 * @return the array list of metas
	 */
	private ArrayList<FeedMeta> extractMeta(Cursor cursor) {
		ArrayList<FeedMeta> result = new ArrayList<FeedMeta>();

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {

			// Unlike the other columns, these are read without a -1 check, so a missing column
			// throws and the caller returns the empty list it started with.
			int id = cursor.getInt(cursor.getColumnIndex("Id"));
			String url = cursor.getString(cursor.getColumnIndex("Url"));
			String name = cursor.getString(cursor.getColumnIndex("Name"));
			String title = cursor.getString(cursor.getColumnIndex("coverTitle"));
			int type = cursor.getInt(cursor.getColumnIndex("Type"));
			int priority = cursor.getInt(cursor.getColumnIndex("Priority"));
			String etag = cursor.getString(cursor.getColumnIndex("Etag"));
			String category = cursor.getString(cursor.getColumnIndex("adCategory"));
			String playlistType = cursor.getString(cursor.getColumnIndex("playlistType"));
			int feedOrder = cursor.getInt(cursor.getColumnIndex("feedOrder"));
			String originalid = cursor.getString(cursor.getColumnIndex("OriginalId"));
			String feedgroup = null;
			int colIndex = cursor.getColumnIndex("FeedGroup");
			if (colIndex != -1) {
				feedgroup = cursor.getString(colIndex);
			}
			String adUnitId = cursor.getString(cursor.getColumnIndex("AdUnitId"));
			AdInfo adInfo = null;
			// A blank or whitespace-only ad unit id leaves the feed without AdInfo.
			if (adUnitId != null && !adUnitId.trim().equals("")) {
				adInfo = new AdInfo();
				adInfo.setAdUnitId(adUnitId);
			}
			FeedMeta t_feedMeta = new FeedMeta(name, title, id, url, type, category, playlistType, feedOrder,
					originalid, feedgroup, priority);
			t_feedMeta.etag = etag;
			t_feedMeta.setAdInfo(adInfo);

			result.add(t_feedMeta);
			cursor.moveToNext();
		}
		return result;
	}

	/**
	 * Extracts the ids from the given cursor.
	 * 
	 * @param cursor
	 *            the cursor to get the ids from
	 * @return the array list of ids
	 */
	private ArrayList<Integer> extractIds(Cursor cursor) {
		ArrayList<Integer> result = new ArrayList<Integer>();

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			// Reads the first column regardless of its name, so the query must select the id
			// first.
			Integer id = cursor.getInt(0);
			result.add(id);
			cursor.moveToNext();
		}
		return result;
	}

	/**
	 * Extracts a array list of strings from the given cursor.
	 * 
	 * @param cursor
	 *            the cursor to extract the strings from
	 * @return the result if any (non null)
	 */
	private ArrayList<String> extractStrings(Cursor cursor) {
		ArrayList<String> result = new ArrayList<String>();

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			// Reads the first column as a string; a null value is added as null.
			String id = cursor.getString(0);
			result.add(id);
			cursor.moveToNext();
		}
		return result;
	}

	/**
	 * Extracts a single newsitem from a cursor.
	 * 
	 * @param cursor
	 *            the cursor to extract the values from
	 * 
	 * @return the newsitem with the values from the cursor
	 */
	public static NewsItem extractNewsitem(Cursor cursor) {
		NewsItem newsItem = null;

		// Both "json" and "Type" must be selected by the query; if either is missing the method
		// returns null rather than throwing.
		int jsonValueIndex = cursor.getColumnIndex("json");
		int typeIndex = cursor.getColumnIndex("Type");

		if (jsonValueIndex != -1 && typeIndex != -1) {
			String json = cursor.getString(jsonValueIndex);
			int type = cursor.getInt(typeIndex);
			// The stored Type is used as an ordinal into NewsItemType.values(), so reordering that
			// enum changes how existing rows are read; an out-of-range value throws
			// ArrayIndexOutOfBoundsException.
			NewsItemType t_type = NewsItemType.values()[type];
			switch (t_type) {
			case video:
				JsonParser parser = new JsonParser();
				// The cast assumes the stored json is an object; an array or primitive throws
				// ClassCastException, which the synchronized callers swallow, so they then return
				// null or skip the item.
				JsonObject viedoJsonObject = (JsonObject) parser.parse(json);
				VideoNewsItem videoNewsItem = new VideoNewsItem(viedoJsonObject);
				newsItem = videoNewsItem;
				break;
			case image:
				JsonParser parserImage = new JsonParser();
				JsonObject imageJsonObject = (JsonObject) parserImage.parse(json);
				ImageNewsItem imageNewsItem = new ImageNewsItem(imageJsonObject);
				newsItem = imageNewsItem;
				break;
			case entry:
				JsonParser storyParser = new JsonParser();
				JsonObject storyJsonObject = (JsonObject) storyParser.parse(json);
				newsItem = new StoryNewsItem(storyJsonObject);
				break;
			case slideshow:
				JsonParser slideParser = new JsonParser();
				JsonObject slideJsonObject = (JsonObject) slideParser.parse(json);
				SlideShowNewsItem slideShowNewsItem = new SlideShowNewsItem(slideJsonObject);
				newsItem = slideShowNewsItem;
				break;
			case section:
				JsonParser sectionParser = new JsonParser();
				JsonObject sectionJsonObject = (JsonObject) sectionParser.parse(json);
				newsItem = new SectionNewsItem(sectionJsonObject);
				break;
			// Playlists are built as SectionNewsItem, the same class as sections.
			case playlist:
				JsonParser playlistParser = new JsonParser();
				JsonObject playlistJsonObject = (JsonObject) playlistParser.parse(json);
				SectionNewsItem sectionNewsItem = new SectionNewsItem(playlistJsonObject);
				newsItem = sectionNewsItem;
				break;
			case recipe:
				JsonParser recipeParser = new JsonParser();
				JsonObject recipeJsonObject = (JsonObject) recipeParser.parse(json);
				RecipeNewsItem recipeNewsItem = new RecipeNewsItem(recipeJsonObject);
				newsItem = recipeNewsItem;
				break;
			default:
				JsonParser baseParser = new JsonParser();
				JsonObject baseJsonObject = (JsonObject) baseParser.parse(json);
				newsItem = new NewsItem(baseJsonObject);
				break;
			}
		}
		return newsItem;
	}

}
