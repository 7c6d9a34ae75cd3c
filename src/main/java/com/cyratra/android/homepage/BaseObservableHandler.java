/*
 * Base for handlers that need a visibility test. A view counts as visible when TBLVisibilityUtil
 * reports at least 50 percent of it showing, so 50 passes and 49 fails.
 */
package com.cyratra.android.homepage;

import android.view.View;

import com.cyratra.android.utils.TBLVisibilityUtil;

public abstract class BaseObservableHandler {
    @SuppressWarnings("WeakerAccess")
    protected boolean isVisible(View itemView) {
        int visibilityPercents = TBLVisibilityUtil.getVisiblePercent(itemView);
        return visibilityPercents >= 50;
    }
}
