/*
 * Measures how much of a view is on screen and reports view and screen bounds as JSON rectangles
 * in CSS pixels, where one CSS pixel equals one physical pixel at 160 dpi. getViewJsonRect and
 * getScreenJsonRect convert raw pixels with convertToCssPixel and pass the resulting Rect to
 * createRectJSON, which adds width, height, x and y. The remaining methods help decide which child
 * views to hide: anything except the three views passed in or a debug overlay.
 */
package com.cyratra.android.utils;

import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyratra.android.R;
import com.cyratra.android.TBLRectangleOverlayText;

import org.json.JSONException;
import org.json.JSONObject;

public class TBLVisibilityUtil {

    private static final String TAG = TBLVisibilityUtil.class.getSimpleName();

    public static int getVisiblePercent(View targetView) {

        // -1 signals that no percentage could be measured: the view or an ancestor is not shown,
        // or no part of it is visible on screen.
        if (!targetView.isShown()) {
            return -1;
        }

        Rect currentViewRect = new Rect();
        final boolean totallyVisible = targetView.getGlobalVisibleRect(currentViewRect);

        if (!totallyVisible) {
            return -1;
        }

        final int visibleArea = currentViewRect.width() * currentViewRect.height();
        final int totalViewArea = targetView.getWidth() * targetView.getHeight();

        // Visible clipped area over full size: a 200×100 view with a 200×50 visible rect gives
        // 10,000 × 100 / 20,000 = 50, and the cast truncates any fraction.
        final int visiblePercents = (int) (visibleArea * 100.0 / totalViewArea);
        TBLLogger.d(TAG, "getVisiblePercent :: " + visiblePercents);
        return visiblePercents;
    }

    public static JSONObject getViewJsonRect(View targetView) {
        Rect viewRect = new Rect();
        int[] pos = new int[2];

        targetView.getLocationOnScreen(pos);
        // Screen-absolute edges are computed in pixels first and each is converted separately, so
        // width and height come from the converted edges.
        viewRect.right = convertToCssPixel(targetView.getWidth() + pos[0]);
        viewRect.left = convertToCssPixel(pos[0]);
        viewRect.top = convertToCssPixel(pos[1]);
        viewRect.bottom = convertToCssPixel(targetView.getHeight() + pos[1]);

        return createRectJSON(viewRect);
    }

    public static JSONObject getScreenJsonRect() {
        // Uses the system display metrics; left and top stay 0, so the rect covers the whole
        // display.
        int bottom = convertToCssPixel(Resources.getSystem().getDisplayMetrics().heightPixels);
        int right = convertToCssPixel(Resources.getSystem().getDisplayMetrics().widthPixels);

        Rect screenRect = new Rect();
        screenRect.bottom = bottom;
        screenRect.right = right;

        return createRectJSON(screenRect);
    }

    private static JSONObject createRectJSON(Rect screenRect) {
        JSONObject object = null;

        try {
            object = new JSONObject();
            object.put("bottom", screenRect.bottom);
            object.put("height", screenRect.height());
            object.put("left", screenRect.left);
            object.put("right", screenRect.right);
            object.put("top", screenRect.top);
            object.put("width", screenRect.width());

            object.put("x", screenRect.left);
            object.put("y", screenRect.top);

        } catch (JSONException ex) {
            // On a JSONException an empty object replaces any partial one, so callers always get a
            // non-null object.
            object = new JSONObject();
            TBLLogger.e(TAG, "createRectJSON :: " + ex.toString());
        }

        return object;
    }

    public static int convertToCssPixel(int size) {
        int dpi = Resources.getSystem().getDisplayMetrics().densityDpi;
        // Integer division truncates: 301 px at 480 dpi gives 48,160 / 480 = 100, and converting
        // 100 back gives 300, so a round trip can lose pixels.
        return (size * 160) / dpi;
    }

    public static int convertCssPixelToPixel(int size) {
        int dpi = Resources.getSystem().getDisplayMetrics().densityDpi;
        return (size * dpi) / 160;
    }

    public static boolean shouldHandleUnswappableView(View v,
                                                      TextView mLeftTextView,
                                                      TextView mRightTextView,
                                                      ImageView mThumbnailImageView) {
        // True for every view except the three passed in and debug overlays.
        return v != mLeftTextView &&
                v != mRightTextView &&
                v != mThumbnailImageView &&
                !isDebugOverlay(v);
    }

    public static void makeViewInvisibleAndNotClickable(View view) {
        // INVISIBLE keeps the view's layout space, unlike GONE.
        view.setVisibility(View.INVISIBLE);
        view.setClickable(false);
    }

    private static boolean isDebugOverlay(View v) {
        // A view counts as an overlay if it has either of the two overlay ids or is a
        // TBLRectangleOverlayText.
        return v.getId() == R.id.rectangle_overlay_region_tv ||
                v.getId() == R.id.rectangle_overlay_relative_position_tv ||
                v instanceof TBLRectangleOverlayText;
    }
}
