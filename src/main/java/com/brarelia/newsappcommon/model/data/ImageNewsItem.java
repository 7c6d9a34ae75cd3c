/*
 * Reads the image caption, alt text, size and image hint through GsonHelper from the inherited
 * fullJson on each call, storing nothing of its own. Width and height come back as doubles.
 */
package com.brarelia.newsappcommon.model.data;

import com.google.gson.JsonObject;
import com.brarelia.newsappcommon.model.helpers.GsonHelper;

public class ImageNewsItem extends MediaNewsItem {

	public ImageNewsItem(JsonObject json) {
		super(json);
	}

	public String getCaption() {
	    return GsonHelper.optString(fullJson, DataHelpers.CAPTION);
	}

    public String getAltText() {
        return GsonHelper.optString(fullJson, DataHelpers.ALTTEXT);
    }

    public double getHeight() {
        return GsonHelper.optDouble(fullJson, DataHelpers.HEIGHT);
    }

    public double getWidth() {
        return GsonHelper.optDouble(fullJson, DataHelpers.WIDTH);
    }

    public String getImageHint() {
        return GsonHelper.optString(fullJson, DataHelpers.IMAGE_HINT);
    }
}
