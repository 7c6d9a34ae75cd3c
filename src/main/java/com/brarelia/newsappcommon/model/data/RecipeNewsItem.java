/*
 * Subclass of MediaNewsItem that only passes its JSON to it.
 */
package com.brarelia.newsappcommon.model.data;

import com.google.gson.JsonObject;

public class RecipeNewsItem extends MediaNewsItem {

	public RecipeNewsItem(JsonObject json) {
		super(json);
	}
}
