/*
 * Fires tracking pixels: each non-empty URL in a list gets its own GET through the shared
 * HttpManager. Every completion, success or failure, is forwarded to the monitor helper together
 * with the pixel URL and the caller's Handler. Requests are independent, so one failing pixel does
 * not stop the others, and nothing is returned to the caller.
 */
package com.cyratra.android.global_components.network.handlers;

import android.os.Handler;
import android.text.TextUtils;

import com.cyratra.android.global_components.monitor.TBLMonitorHelper;
import com.cyratra.android.utils.TBLLogger;
import com.cyratra.lightnetwork.protocols.http.HttpError;
import com.cyratra.lightnetwork.protocols.http.HttpManager;
import com.cyratra.lightnetwork.protocols.http.HttpResponse;

import java.util.List;

public class TBLPixelHandler {

    private static final String TAG = TBLPixelHandler.class.getSimpleName();

    /**
     * Short type codes that callers pass as pixelType; here the type only appears in the success
     * log line.
     */
    public static final String PIXEL_EVENT_AVAILABLE = "i";
    public static final String PIXEL_EVENT_VISIBLE = "vi";
    public static final String PIXEL_EVENT_CLICK = "c";

    private HttpManager mHttpManager;

    public void setHttpManager(HttpManager httpManager) {mHttpManager = httpManager;}

    public void sendTrackingPixel(final Handler originalHandler, final TBLMonitorHelper tblMonitorHelper, final List<String> pixels, final String pixelType) {

        // A null list sends nothing, and empty or null entries are skipped one by one, so a list
        // of "" and one URL fires a single request. tblMonitorHelper must be non-null because both
        // callbacks use it.
        if(pixels != null) {
            for(final String pixel : pixels) {

                if(TextUtils.isEmpty(pixel)) {
                    continue;
                }

                // The loop does not wait for earlier pixels to finish before issuing the next.
                mHttpManager.get(
                        pixel,
                        new HttpManager.NetworkResponse() {
                            @Override
                            public void onResponse(HttpResponse response) {
                                tblMonitorHelper.sendUrlToMonitor(originalHandler, pixel);
                                TBLLogger.d(TAG, pixelType + " Pixel fired on: " + pixel);
                            }

                            @Override
                            public void onError(HttpError error) {
                                // Failure is reported to the monitor the same way as success, just
                                // without the log line.
                                tblMonitorHelper.sendUrlToMonitor(originalHandler, pixel);
                            }
                        }
                );
            }
        }
    }
}
