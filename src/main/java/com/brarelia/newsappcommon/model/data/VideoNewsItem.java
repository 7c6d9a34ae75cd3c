package com.brarelia.newsappcommon.model.data;

import android.net.Uri;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.brarelia.newsappcommon.model.helpers.GsonHelper;

/**
 * A video clip: its stream address ("contentSrc") and the SRT captions file of its "captions"
 * object, read from the stored JSON on each call.
 */
public class VideoNewsItem extends MediaNewsItem {

	public VideoNewsItem(JsonObject json) {
		super(json);
	}

	public String getContentSourceString() {
		return GsonHelper.optString(fullJson, DataHelpers.CONTENTSOURCE);
	}

	/**
	 * Null when the item has no stream address.
	 */
	public Uri getContentSource() {
		String source = getContentSourceString();
		return source != null ? Uri.parse(source) : null;
	}

	/**
	 * Null when the clip has no SRT captions.
	 */
	public String getCaptionFileUrl() {
		JsonElement captions = fullJson.get(DataHelpers.CAPTIONS);
		return captions != null && captions.isJsonObject() ? GsonHelper.optString(captions.getAsJsonObject(), DataHelpers.SRT) : null;
	}
}
