/*
 * Main-thread handler that receives the monitor's replies through the Messenger created by
 * TBLMonitorHelper. It parses the feature set JSON carried in the message bundle and stores the
 * result in the helper.
 */
package com.cyratra.android.global_components.monitor;

import android.os.BaseBundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;

class TBLSdkMonitorHandler extends Handler {

    private TBLMonitorHelper mTBLMonitorHelper;

    public TBLSdkMonitorHandler(Looper looper, TBLMonitorHelper tblMonitorHelper) {
        super(looper);
        mTBLMonitorHelper = tblMonitorHelper;
    }

    @Override
    public void handleMessage(Message msg) {
        BaseBundle data = msg.getData();
        // Messages with any other what value are ignored.
        switch (msg.what) {
            // feature set reply from the monitor
            case 232: {
                try {
                    String filePath = data.getString("MONITOR_FEATURE_SET_LIST");
                    // An empty or absent payload leaves the helper's current feature set
                    // unchanged; any exception ends handling of this message with no further
                    // effect.
                    if (!TextUtils.isEmpty(filePath)) {
                        SparseArray<TBLSdkFeature> sdkFeatures = TBLSdkFeature.parseSdkFeatures(filePath);
                        mTBLMonitorHelper.setSdkFeatures(sdkFeatures);
                    }
                } catch (Exception e) {

                }
            }
        }
    }
}
