/*
 * Subclass of NewsItem that only passes its JSON to it.
 */
package com.brarelia.newsappcommon.model.data;

import com.google.gson.JsonObject;

public class StoryNewsItem extends NewsItem {

	public StoryNewsItem(JsonObject json) {
		super(json);
	}
}
