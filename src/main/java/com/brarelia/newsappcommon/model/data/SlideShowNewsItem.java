/*
 * Subclass of MediaNewsItem that only passes its JSON to it.
 */
package com.brarelia.newsappcommon.model.data;

import com.google.gson.JsonObject;

public class SlideShowNewsItem extends MediaNewsItem {

	public SlideShowNewsItem(JsonObject json) {
		super(json);
	}
}
