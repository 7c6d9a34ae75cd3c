/*
 * Builds the JSON body of a report that sends an unhandled exception to Kibana, with package name,
 * device id and stack trace. The SDK version and timestamp go to the TBLKibanaRequest constructor
 * and are read back as the inherited sdkVer and timestamp fields when getJsonBody assembles the
 * body.
 */
package com.cyratra.android.global_components.network.requests.kibana;

import com.cyratra.android.utils.TBLJSONUtils;
import com.cyratra.android.utils.TBLLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request reporting an unhandled exception to Kibana.
 */
public class TBLGlobalExceptionTBLKibanaReport extends TBLKibanaRequest {

    private final static String TAG = TBLGlobalExceptionTBLKibanaReport.class.getSimpleName();

    private static final String KIBANA_KEY_EXCEPTION = "exception";
    private static final String KIBANA_KEY_PACKAGE_NAME = "packageName";
    private static final String KIBANA_KEY_DEVICE_ID = "deviceId";
    private static final String KIBANA_KEY_STACK_TRACE = "stackTrace";

    private final String packageName;
    private final String exception;
    private final String deviceId;
    private final String stackTrace;

    public TBLGlobalExceptionTBLKibanaReport(String packageName, String exception, String sdkVer, String timestamp, String deviceId, String stackTrace) {
        super(sdkVer, timestamp);
        this.packageName = packageName;
        this.exception = exception;
        this.deviceId = deviceId;
        this.stackTrace = stackTrace;
    }

    @Override
    public JSONObject getJsonBody() {
        // Create body json for server
        JSONObject jsonObject = new JSONObject();
        try {

            jsonObject.put(KIBANA_KEY_PACKAGE_NAME, packageName);
            // exception, deviceId and stackTrace pass through getJsonNullIfNeeded, while
            // packageName is put as is; in org.json a raw null value removes the key instead of
            // storing it.
            jsonObject.put(KIBANA_KEY_EXCEPTION, TBLJSONUtils.getJsonNullIfNeeded(exception));
            jsonObject.put("sdk_version", sdkVer);
            jsonObject.put("timestamp", timestamp);
            jsonObject.put(KIBANA_KEY_DEVICE_ID, TBLJSONUtils.getJsonNullIfNeeded(deviceId));
            jsonObject.put(KIBANA_KEY_STACK_TRACE, TBLJSONUtils.getJsonNullIfNeeded(stackTrace));

        } catch (JSONException e) {
            // On failure the object is still returned, holding whichever keys were put before the
            // exception.
            TBLLogger.e(TAG, "GlobalExceptionReport | getJsonBody | Failed to extract Json from object.");
        }

        return jsonObject;
    }
}
