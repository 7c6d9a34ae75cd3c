/*
 * Keeps the user's favorite news items in a map keyed by item id. The map is static, so every
 * instance shares it, and it reaches the database only when save is called. The first instance
 * fills it from the stored favorites through the model's cache; later instances find it non-null
 * and skip the load. Adding reads the item from the database and logs save events, and removing
 * logs an unsave event.
 */
package com.brarelia.newsappcommon.model;

import com.brarelia.newsappcommon.analyticssupport.EventTracker;
import com.brarelia.newsappcommon.model.data.NewsItem;
import com.brarelia.newsappcommon.model.data.NewsItemSwatch;
import com.brarelia.newsappcommon.sql.DatabaseReader;
import com.brarelia.newsappcommon.sql.DatabaseWriter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Favourites {

	/**
	 * Shared by all instances; it stays null until the first instance is constructed.
	 */
	static Hashtable<Integer, NewsItem>  favourites;
	private DatabaseReader databaseReader = new DatabaseReader();
	private DatabaseWriter databaseWriter = new DatabaseWriter();
	private Model model;

	public Favourites(Model model) {
		this.model = model;

		readFavoritesFromDB();
	}

	private void readFavoritesFromDB() {
		if (favourites==null) {
			Thread t=new Thread(new Runnable() {

				@Override
				public void run() {

					// The map is built on the calling thread, so it is complete before the
					// first instance's constructor returns.
					favourites = new Hashtable<Integer, NewsItem>(25);
					ArrayList<NewsItemSwatch> temp=databaseReader.getAllFavorites();
					if(temp!=null) {
						for (NewsItemSwatch swatch : temp) {
							// The model's cache reads an item it lacks from the database; a
							// favorite whose item is not there either is left out, and is then
							// dropped by the next save.
							NewsItem tempItem= model.getNewsItemCached(swatch.id);
							if(tempItem!=null) {
								favourites.put(tempItem.getId(), tempItem);
							}
						}
					}
				}
			});
			t.run();
		}
	}


	public void deleteAll(){
		favourites.clear();
	}

	public int size(){
		return favourites.size();
	}

	public boolean containsFavourite(int id){
		return favourites.containsKey(id);
	}

	public boolean isFavourite(int newsItemId) {
		boolean retVal=false;
		if(containsFavourite(newsItemId)) {
			retVal=true;
		}
		return retVal;
	}

	public NewsItem getFavorite(int id){
		return favourites.get(id);
	}

	/**
	 * Returns a snapshot copy, so callers can iterate while favorites change; the order follows
	 * the map and is unspecified.
	 */
	public CopyOnWriteArrayList<NewsItem> getAllFavourites(){
		CopyOnWriteArrayList<NewsItem> ret=null;
		Collection<NewsItem> temp= favourites.values();
			if(temp!=null) {
				ret= new CopyOnWriteArrayList<NewsItem>(temp);
			}
			return ret;
	}

	/**
	 * The unsave event is logged even when the id was not a favorite.
	 */
	public void removeFavorite(int newsItemId) {
		favourites.remove(newsItemId);
		EventTracker.trackEventUnSave();
	}

	/**
	 * The item is read from the database, not from the model cache. An id with no stored item is
	 * ignored and logs no event, and an id already present is replaced.
	 */
	public void addFavorite(int newsItemId) {
		NewsItem newsItem =  databaseReader.getNewsItem(newsItemId);
		if(newsItem!=null) {
			EventTracker.trackEventSaveNewsItem(newsItem);
			EventTracker.trackEventSave();
			favourites.put(newsItem.getId(), newsItem);
		}
		

	}

	/**
	 * Replaces all stored favorites with the map's current contents. The delete and the inserts
	 * share one transaction, which is marked successful only after both have returned.
	 */
	public void save() {
		if (favourites!=null) {
			try {
				databaseWriter.getDatabase().beginTransaction();
				databaseWriter.deleteFavourites();
				databaseWriter.putFavorites(favourites.elements());
				databaseWriter.getDatabase().setTransactionSuccessful();
			} finally {
				databaseWriter.endTransactionIfOpen();
			}
		}
	}
}
