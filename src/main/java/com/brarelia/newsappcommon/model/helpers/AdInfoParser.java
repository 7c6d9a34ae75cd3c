/*
 * Streams through the adInfo object with a Gson JsonReader and builds one AdInfo as it goes. parse
 * walks the outer object and hands each product under adunits to parseAdUnit, which adds one size
 * for each pair. Null values, a non-object adunits or product, and a non-array sizes are skipped
 * instead of failing, which leaves the reader just past the object.
 */
package com.brarelia.newsappcommon.model.helpers;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.brarelia.newsappcommon.model.data.AdInfo;

import java.io.IOException;

/**
 * Reads a feed entry's "adInfo" object: the unit id under "gpt_adid" and, under "adunits", each
 * product's "sizes" as [width, height] pairs. Other fields are skipped.
 */
public class AdInfoParser {

    public AdInfo parse(JsonReader json) throws IOException {
        AdInfo adInfo = new AdInfo();
        json.beginObject();
        while (json.hasNext()) {
            String name = json.nextName();
            // A null is skipped under any name, so a null gpt_adid leaves the unit id unset
            // instead of making nextString throw.
            if (json.peek() == JsonToken.NULL) {
                json.skipValue();
            } else if (name.equals("gpt_adid")) {
                adInfo.setAdUnitId(json.nextString());
            } else if (name.equals("adunits") && json.peek() == JsonToken.BEGIN_OBJECT) {
                json.beginObject();
                while (json.hasNext()) {
                    parseAdUnit(json, json.nextName(), adInfo);
                }
                json.endObject();
            } else {
                json.skipValue();
            }
        }
        json.endObject();
        return adInfo;
    }

    private void parseAdUnit(JsonReader json, String productName, AdInfo adInfo) throws IOException {
        // A product whose value is not an object adds no sizes.
        if (json.peek() != JsonToken.BEGIN_OBJECT) {
            json.skipValue();
            return;
        }
        json.beginObject();
        while (json.hasNext()) {
            if (json.nextName().equals("sizes") && json.peek() == JsonToken.BEGIN_ARRAY) {
                json.beginArray();
                while (json.hasNext()) {
                    // Entries of sizes that are not arrays are skipped, so [[300,250],"x"] adds
                    // only 300x250.
                    if (json.peek() != JsonToken.BEGIN_ARRAY) {
                        json.skipValue();
                        continue;
                    }
                    json.beginArray();
                    // A short pair is padded with 0: [320] gives 320x0 and [] gives 0x0, and
                    // entries after the second are skipped below.
                    int width = json.hasNext() ? json.nextInt() : 0;
                    int height = json.hasNext() ? json.nextInt() : 0;
                    while (json.hasNext()) {
                        json.skipValue();
                    }
                    json.endArray();
                    adInfo.addAdUnitSize(productName, new AdInfo.AdSize(width, height));
                }
                json.endArray();
            } else {
                json.skipValue();
            }
        }
        json.endObject();
    }
}
