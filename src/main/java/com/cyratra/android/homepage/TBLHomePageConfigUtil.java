/*
 * Static helpers that turn a placement's items into the list of swap positions for a request and
 * put them in order. getValidRequestPositionList gathers each item's "i" value and drops
 * negatives, missing values and any position in the optional blacklist. A set removes duplicates
 * but loses order, so callers wanting ascending positions pass the result to sortByPositions.
 */
package com.cyratra.android.homepage;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyratra.android.utils.TBLLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TBLHomePageConfigUtil {

    private static final String TAG = "TBLHomePageConfigUtil";

    /**
     * @see #getValidRequestPositionList(JSONObject, JSONArray) for more info
     */
    public static List<Integer> getValidRequestPositionList(JSONObject placementJsonObject) {
        return getValidRequestPositionList(placementJsonObject, null);
    }

    /**
     * @return Valid items position for swapping for the HomePage request (each position is JSONObject "i" attribute).
     * valid position = position in blackList is removed
     */
    public static List<Integer> getValidRequestPositionList(@Nullable JSONObject placementJsonObject,
                                                            @Nullable JSONArray positionBlackList) {

        // A HashSet removes repeated positions. For items with i = 3, 1, 3, -1 and blacklist [1],
        // the result holds only 3.
        Set<Integer> requestPositionList = new HashSet<>();

        JSONArray items = placementJsonObject == null ? null : placementJsonObject.optJSONArray(TBLHomePageConfigConst.ITEMS);
        if (items != null) {
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.optJSONObject(i);
                if (item != null) {
                    // A missing or non-numeric "i" reads as -1 and is logged as invalid below, the
                    // same as a real negative.
                    final int pos = item.optInt(TBLHomePageConfigConst.INDEX_POSITION, -1);
                    if (pos >= 0) {
                        if (!isPositionBlacklisted(positionBlackList, pos)) {
                            requestPositionList.add(pos);
                        } else {
                            TBLLogger.w(TAG, String.format("Position is blacklisted , on items for swapping homepage. item= %s for region= %s",
                                    item, placementJsonObject.optString(TBLHomePageConfigConst.REGION, "NotFound")));
                        }
                    } else {
                        TBLLogger.w(TAG, String.format("Found negative/not a number position, on items for swapping homepage. item= %s for region= %s",
                                item, placementJsonObject.optString(TBLHomePageConfigConst.REGION, "NotFound")));
                    }
                }
            }
        }
        return new ArrayList<>(requestPositionList);
    }

    private static boolean isPositionBlacklisted(@Nullable JSONArray positionBlackList,
                                                 int currentPos) {
        // A null blacklist blocks nothing. Entries that cannot be read as an int are logged and
        // skipped, so the remaining entries still count.
        if (positionBlackList == null) {
            return false;
        }

        for (int i = 0; i < positionBlackList.length(); i++) {
            try {
                int itemInBList = positionBlackList.getInt(i);
                if (itemInBList == currentPos) {
                    return true;
                }

            } catch (JSONException e) {
                TBLLogger.e(TAG, String.format("Found invalid position. message - %s, continue" +
                        " to next position", e.getLocalizedMessage()), e);
            }
        }
        return false;
    }

    /**
     * Sorts the given list in place into ascending order and returns that same list; null or empty
     * input returns a new empty list instead. For [7,2,5] the result is [2,5,7].
     */
    @NonNull
    public static List<Integer> sortByPositions(List<Integer> listOfPositions) {
        if (listOfPositions == null || listOfPositions.size() == 0) {
            return new ArrayList<>();
        }

        Collections.sort(listOfPositions, new Comparator<Integer>() {
            @Override
            public int compare(Integer i1, Integer i2) {
                // The reference check is a shortcut; the intValue comparison decides equality for
                // distinct Integer objects holding the same value.
                if (i1 == i2 || i1.intValue() == i2.intValue()){
                    return 0;
                }else if (i1 > i2){
                    return 1;
                } else {
                    return -1;
                }
            }
        });

        return listOfPositions;
    }
}
