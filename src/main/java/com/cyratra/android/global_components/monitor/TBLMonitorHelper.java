/*
 * Connects the SDK to an installed monitor app and applies the feature set that app returns. start
 * checks for the monitor once, binds TBLMonitorManager and asks for the feature set through a
 * Messenger. TBLSdkMonitorHandler parses the reply on the main thread and hands it to
 * setSdkFeatures. The query methods then read the stored SparseArray by TBLSdkFeatureType key, and
 * the send methods forward URLs and fetch parameters to the manager, mostly by posting to a
 * main-looper Handler. stop unbinds and resets this state, so a later start checks again.
 */
package com.cyratra.android.global_components.monitor;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;
import android.util.SparseArray;

import com.cyratra.android.TBLMonitorManager;
import com.cyratra.android.tblweb.TBLWebViewManager;
import com.cyratra.android.utils.TBLLogger;
import com.cyratra.android.utils.TBLMonitorUtils;
import com.cyratra.android.utils.TBLSdkDetailsHelper;

import java.net.URLDecoder;
import java.util.Date;
import java.util.HashMap;

public class TBLMonitorHelper {

    private static final String TAG = "TBLMonitorHelper";
    /**
     * Tri-state: null means not yet checked, so the installation check and binding run only while
     * this is null.
     */
    private Boolean mIsSdkMonitorInstalled;
    private TBLMonitorManager mTBLMonitorManager = null;
    private Handler mHandler;
    private Messenger mMonitorMessenger;
    /**
     * Replaced wholesale by setSdkFeatures; null or empty makes every getFeature call return null.
     */
    private SparseArray<TBLSdkFeature> mSdkFeatures;

    public TBLMonitorHelper() {
    }

    public void start(Context context, String filePathToRead) {
        // Only the first call after construction, or after a stop that reset the flag, binds the
        // service; later calls just request the feature set again.
        if (mIsSdkMonitorInstalled == null) {
            mIsSdkMonitorInstalled = TBLMonitorUtils.isSdkMonitorInstalled(context);
            if (mIsSdkMonitorInstalled) {
                mTBLMonitorManager = TBLMonitorManager.getInstance(TBLSdkDetailsHelper.getApplicationName(context));
                mTBLMonitorManager.bindService(context);
                TBLLogger.setSdkMonitorManager(mTBLMonitorManager);
                if (mHandler == null) {
                    mHandler = new Handler(Looper.getMainLooper());
                }
                if (mMonitorMessenger == null) {
                    // The monitor replies through this Messenger, so its messages reach
                    // TBLSdkMonitorHandler on the main thread and are routed back into this
                    // helper.
                    mMonitorMessenger = new Messenger(new TBLSdkMonitorHandler(Looper.getMainLooper(), this));
                }
            }
        }

        // The flag is non-null here because the block above assigns it whenever it was null.
        if (mIsSdkMonitorInstalled) {
            mTBLMonitorManager.sendGetFeatureSet(mMonitorMessenger, filePathToRead);
        }
    }

    public void stop(Context context) {
        if (context == null) {
            TBLLogger.e(TAG, "Monitor cannot work with null contexet.");
        } else {
            // Pending posted sends are dropped before the manager is unbound and set to null
            // below, so none of them runs afterwards.
            if (mHandler != null) {
                mHandler.removeCallbacksAndMessages(null);
                mHandler = null;
            }
            // When the monitor was found absent the flag stays false rather than null, so later
            // start calls neither check again nor send anything.
            if (mIsSdkMonitorInstalled != null && mIsSdkMonitorInstalled &&
                    mTBLMonitorManager != null) {
                mIsSdkMonitorInstalled = null;
                mTBLMonitorManager.unbindService(context);
                TBLLogger.setSdkMonitorManager(null);
                mTBLMonitorManager = null;
                mMonitorMessenger = null;
                if (mSdkFeatures != null) {
                    mSdkFeatures.clear();
                }
            }
        }
    }

    public Boolean isSdkMonitorEnabled() {
        // False before start, when the monitor is absent, and when the feature set holds a suspend
        // entry set to true, which includes every set that failed the password check.
        return mIsSdkMonitorInstalled != null && mIsSdkMonitorInstalled && !isSdkMonitorSuspended();
    }

    public TBLMonitorManager getSdkMonitorManager() {
        return mTBLMonitorManager;
    }

    /**
     * Must run after start has set the installed flag; otherwise isSdkMonitorEnabled is false and
     * the logger level is left unchanged.
     */
    public void setSdkFeatures(SparseArray<TBLSdkFeature> sdkFeatures) {
        mSdkFeatures = sdkFeatures;

        // Pass any sim code change on to TBLSdkDetailsHelper
        TBLSimCodeChange tblSimCodeChange = getFeature(TBLSdkFeatureType.SIM_CODE);
        TBLSdkDetailsHelper.verifyIfNeededToChangeSimCode(tblSimCodeChange);

        if (isSdkMonitorEnabled()) {
            TBLLogger.setSdkMonitorLevelActive();
        }
    }

    public boolean isSdkMonitorSuspended() {
        TBLSuspendMonitor suspendMonitor = getFeature(TBLSdkFeatureType.MONITOR_SUSPEND);
        return (suspendMonitor != null) && suspendMonitor.isShouldSuspend();
    }

    public boolean isShouldMonitorNetwork() {
        TBLNetworkMonitoring networkMonitoring = getFeature(TBLSdkFeatureType.NETWORK_MONITORING);
        // A missing entry means network monitoring is on; only an entry whose shouldMonitor is
        // false turns it off.
        return (networkMonitoring == null) || networkMonitoring.isShouldMonitor();
    }

    public boolean shouldAddOverlayToSwappedItems() {
        TBLHP4USwappedOverlay tblHP4USwappedOverlay = getFeature(TBLSdkFeatureType.HP4U_SWAPPED_OVERLAY);
        return (tblHP4USwappedOverlay != null) && tblHP4USwappedOverlay.shouldShowOverlay();
    }

    private boolean isMissingSdkFeatures() {
        return mSdkFeatures == null || mSdkFeatures.size() == 0;
    }

    public <T extends TBLSdkFeature> T getFeature(Integer key) {
        // Unchecked cast: the caller's target type must match the class registered under that key,
        // for example TBLSimCodeChange for SIM_CODE, or a ClassCastException is thrown at the
        // assignment.
        return isMissingSdkFeatures() ? null : (T) mSdkFeatures.get(key);
    }

    /**
     * Sends only when monitoring is enabled and network monitoring is not turned off. The decoding
     * and sending then run on the caller's handler thread.
     */
    public void sendUrlToMonitor(Handler handler, final String url) {
        if (isSdkMonitorEnabled() && isShouldMonitorNetwork()) {
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        sendUrlToMonitor(url);
                    }
                });
            } else {
                TBLLogger.d(TAG, "Can't send url to monitor, provided handler is null");
            }
        }
    }

    private void sendUrlToMonitor(String url) {
        try {
            // Percent escapes are turned back into characters, for example "a%20b" becomes "a b".
            // A malformed escape throws, and the error is logged instead of sent.
            String decoded = URLDecoder.decode(url, "UTF-8");
            TBLMonitorManager monitorManager = mTBLMonitorManager;
            if (monitorManager == null) {
                TBLLogger.d(TAG, "Can't send url to monitor, monitor manager is null");
                return;
            }
            // The timestamp is taken when the posted task runs, not when the public method was
            // called.
            monitorManager.sendNetworkCall(new Date().getTime(), decoded);
        } catch (Exception e) {
            TBLLogger.e(TAG, e.getMessage());
        }
    }

    /**
     * Returns null when no layout-params entry exists; the width and height arrive already
     * converted by TBLMonitorUtils.stringToSize.
     */
    public Point getWidgetMonitorSize() {
        TBLWidgetLayoutParamsChange widgetLayoutParamsChange = getFeature(TBLSdkFeatureType.WIDGET_LAYOUT_PARAMS);
        if (widgetLayoutParamsChange != null) {
            return new Point(widgetLayoutParamsChange.getWidth(), widgetLayoutParamsChange.getHeight());
        }

        return null;
    }

    /**
     * Unlike the other overload, this one checks neither isSdkMonitorEnabled nor the network
     * setting. It uses the helper's own handler, which exists only between a successful start and
     * stop.
     */
    public void sendUrlToMonitor(final long timestamp, final String url) {
        if (mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mTBLMonitorManager.sendNetworkCall(timestamp, url);
                }
            });
        } else {
            TBLLogger.d(TAG, "Can't send url and timestamp to monitor, handler is null");
        }
    }

    /**
     * Formatting and sending are left to the web view manager; nothing happens when monitoring is
     * off or no manager is given.
     */
    public void sendFetchContentParamsToMonitor(TBLWebViewManager webViewManager, String fetchContentType, HashMap<String, String> fetchContentParams) {
        if (isSdkMonitorEnabled() && webViewManager != null) {
            webViewManager.prepareAndSendParamsToMonitor(fetchContentType, fetchContentParams);
        }
    }

    public void sendWebPlacementFetchContent(final String placementId,
                                             final String placementType,
                                             final String placementName,
                                             final HashMap<String, String> parameters) {
        // Posting to the helper's handler makes the manager call run on the main thread; after
        // stop the handler is null and the call is only logged.
        if (isSdkMonitorEnabled()) {
            if (mHandler != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mTBLMonitorManager.sendWebPlacementFetchContent(placementId, placementType, placementName, parameters);
                    }
                });
            } else {
                TBLLogger.d(TAG, "Can't send web placement to monitor, handler is null");
            }
        }
    }

    /**
     * Requests the feature set again; the reply comes back through the same Messenger path as in
     * start.
     */
    public void reportDeviceDataToMonitor(String filePath) {
        if (isSdkMonitorEnabled()) {
            mTBLMonitorManager.sendGetFeatureSet(mMonitorMessenger, filePath);
        }
    }
}
