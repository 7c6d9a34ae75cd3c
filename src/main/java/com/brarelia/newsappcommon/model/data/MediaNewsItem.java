/*
 * Adds nothing to NewsItem and passes the JSON straight to the parent constructor.
 */
package com.brarelia.newsappcommon.model.data;

import com.google.gson.JsonObject;

public class MediaNewsItem extends NewsItem {

	public MediaNewsItem(JsonObject json){
		super(json);
	}
}
