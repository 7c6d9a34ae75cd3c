/*
 * Subclass of NewsItem that only passes its JSON to it.
 */
package com.brarelia.newsappcommon.model.data;

import com.google.gson.JsonObject;

public class SectionNewsItem extends NewsItem {

	public SectionNewsItem(JsonObject json) {
		super(json);
	}
}
