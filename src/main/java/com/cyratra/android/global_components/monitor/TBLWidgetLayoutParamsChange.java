/*
 * Feature entry giving a widget size; TBLMonitorHelper.getWidgetMonitorSize turns it into a Point
 * of width and height.
 */
package com.cyratra.android.global_components.monitor;

import com.cyratra.android.utils.TBLMonitorUtils;

import org.json.JSONObject;

public class TBLWidgetLayoutParamsChange extends TBLSdkFeature {

    public static final int KEY = TBLSdkFeatureType.WIDGET_LAYOUT_PARAMS;

    private static final String HEIGHT = "height";
    private static final String WIDTH = "width";

    /**
     * Change the Widget LayoutParams
     */

    private int height;
    private int width;

    public TBLWidgetLayoutParamsChange() {
        super(KEY);
    }

    @Override
    protected void initFromJSON(JSONObject jsonObject) {
        // Sizes arrive as strings and are converted by TBLMonitorUtils.stringToSize; a missing key
        // passes an empty string to it.
        height = TBLMonitorUtils.stringToSize(jsonObject.optString(HEIGHT));
        width = TBLMonitorUtils.stringToSize(jsonObject.optString(WIDTH));

    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }
}
