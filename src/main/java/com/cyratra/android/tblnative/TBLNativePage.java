/*
 * Builds TBLNativeUnit objects that share one TBLNativePageNetworkOrchestrator and inherit
 * page-wide settings. The fluent setters only record values; build copies them onto each new unit
 * at that moment, so settings must be made before build to reach a unit. Extra properties are
 * split: the fetch-policy key is resolved through the config manager and applied to the shared
 * orchestrator, and every other key is kept and handed to each unit. Created units are tracked
 * through soft references in the inherited mCreatedWidgets list until clear drops them and clears
 * the orchestrator.
 */
package com.cyratra.android.tblnative;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.cyratra.android.TBLPage;
import com.cyratra.android.TBLPublisherInfo;
import com.cyratra.android.global_components.advertisingid.TBLAdvertisingIdInfo;
import com.cyratra.android.global_components.configuration.TBLConfigManager;
import com.cyratra.android.global_components.monitor.TBLMonitorHelper;
import com.cyratra.android.global_components.network.TBLNetworkManager;
import com.cyratra.android.global_components.session.TBLSessionHolder;
import com.cyratra.android.listeners.TBLNativeListener;
import com.cyratra.android.utils.TBLExtraProperty;
import com.cyratra.android.utils.TBLLogger;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class TBLNativePage extends TBLPage {
    private final static String TAG = TBLNativePage.class.getSimpleName();

    private String mSourceType;
    private String mPageUrl;
    private Drawable mImagePlaceholderDrawable;
    /**
     * Boxed so that null can mean never set, in which case build leaves the unit's own value
     * alone.
     */
    private Integer mOnClickIgnoreTimeMs = null;
    private TBLPublisherInfo mTBLPublisherInfo;
    private TBLSessionHolder mTBLSessionHolder;

    /**
     * Created in the constructor and never reassigned, so it is never null; the same map object is
     * passed to every unit built.
     */
    private HashMap<String, String> mUnrecognizedExtraProperties;

    private TBLNativePageNetworkOrchestrator mTBLNativePageNetworkOrchestrator;

    public TBLNativePage(TBLNetworkManager tblNetworkManager, TBLConfigManager tblConfigManager,
                  TBLMonitorHelper tblMonitorHelper, TBLPublisherInfo tblPublisherInfo,
                  TBLAdvertisingIdInfo tblAdvertisingIdInfo, TBLSessionHolder tblSessionHolder) {
        super(tblNetworkManager, tblConfigManager, tblAdvertisingIdInfo, tblMonitorHelper);

        mTBLPublisherInfo = tblPublisherInfo;
        mUnrecognizedExtraProperties = new HashMap<>();
        // One orchestrator per page, built from the page-level publisher name and API key even
        // when build is given another publisher info.
        mTBLNativePageNetworkOrchestrator = new TBLNativePageNetworkOrchestrator(tblAdvertisingIdInfo,
                tblConfigManager, tblNetworkManager, tblMonitorHelper, tblPublisherInfo.getPublisherName(),
                tblPublisherInfo.getApiKey(), tblSessionHolder);
        mTBLSessionHolder = tblSessionHolder;
    }

    public TBLNativePage setImagePlaceholder(Drawable drawable) {
        mImagePlaceholderDrawable = drawable;
        return this;
    }

    public TBLNativePage setOnClickIgnoreTimeMs(int timeMs) {
        mOnClickIgnoreTimeMs = timeMs;
        return this;
    }

    public TBLNativePage setPageExtraProperties(Map<String, String> pageExtraProperties) {
        if (pageExtraProperties != null && pageExtraProperties.isEmpty() == false) {
            for (String key : pageExtraProperties.keySet()) {
                String value = pageExtraProperties.get(key);
                TBLExtraProperty tblExtraProperty = TBLExtraProperty.getExtraProperty(key);
                switch (tblExtraProperty) {
                    case SET_FETCH_POLICY:
                        // The caller's value goes to getConfigValue as its second argument, and
                        // whatever comes back is both saved in the config manager and applied to
                        // the orchestrator.
                        value = mTBLConfigManager.getConfigValue(key, value);
                        mTBLConfigManager.set(key, value);
                        mTBLNativePageNetworkOrchestrator.setFetchQueuePolicy(value);
                        break;
                    default:
                        // Keys that are not handled above are stored as-is; a repeated key
                        // overwrites the earlier value.
                        mUnrecognizedExtraProperties.put(key, value);
                }
            }
        }
        return this;
    }

    HashMap<String, String> getUnrecognizedExtraProperties() {
        return mUnrecognizedExtraProperties;
    }

    public TBLNativePage setSourceType(String type) {
        mSourceType = type;
        return this;
    }

    public TBLNativePage setPageUrl(String url) {
        mPageUrl = url;
        return this;
    }

    /**
     * @param _unitName          placement name of the unit, ignored when empty
     * @param _tblPublisherInfo  can be null, in which case the page's publisher info is used
     * @param params             request data for the unit
     * @param _tblNativeListener listener of the unit
     * @return TBLNativeUnit
     */
    public TBLNativeUnit build(String _unitName, TBLPublisherInfo _tblPublisherInfo, TBLRequestData params, TBLNativeListener _tblNativeListener) {
        // A missing listener is only logged; the unit is still built.
        if (_tblNativeListener == null) {
            TBLLogger.e(TAG, "tblNativeListener is null, did you forget");
        }


        // A null per-unit publisher info falls back to the one given to the page constructor.
        TBLPublisherInfo publisherInfo = _tblPublisherInfo == null ? mTBLPublisherInfo : _tblPublisherInfo;
        TBLNativeUnit unit = new TBLNativeUnit(_tblNativeListener, mTBLNetworkManager, mTBLConfigManager,
                mTBLMonitorHelper, publisherInfo, mTBLAdvertisingIdInfo, params, mTBLNativePageNetworkOrchestrator);

        if (!TextUtils.isEmpty(mSourceType)) {
            unit.setSourceType(mSourceType);
        }
        if (!TextUtils.isEmpty(mPageUrl)) {
            unit.setPageUrl(mPageUrl);
        }
        // An empty name leaves the unit's placement name unset instead of setting it to an empty
        // string.
        if (!TextUtils.isEmpty(_unitName)) {
            unit.setPlacementName(_unitName);
        }
        if (mImagePlaceholderDrawable != null) {
            unit.setImagePlaceholder(mImagePlaceholderDrawable);
        }
        if (mOnClickIgnoreTimeMs != null) {
            unit.setOnClickIgnoreTimeMs(mOnClickIgnoreTimeMs);
        }
        // Always true, because the map is created in the constructor.
        if (mUnrecognizedExtraProperties != null) {
            unit.setUnitExtraProperties(mUnrecognizedExtraProperties);
        }

        // keep reference to created widget until the page is cleared
        mCreatedWidgets.add(new SoftReference<>(unit));

        return unit;
    }

    public void clear() {
        // The orchestrator is cleared before the unit references, and it stays attached to the
        // page, so later build calls reuse it.
        if (mTBLNativePageNetworkOrchestrator != null) {
            mTBLNativePageNetworkOrchestrator.clear();
        }

        //we clear the references to the widgets the page currently manages.
        mCreatedWidgets.clear();
    }

    /**
     * Replaces the orchestrator for later builds and fetch-policy updates; units built earlier
     * keep the one they were given.
     */
    void setTaboolaNativePageNetworkOrchestratorMock(TBLNativePageNetworkOrchestrator tblNativePageNetworkOrchestrator) {
        mTBLNativePageNetworkOrchestrator = tblNativePageNetworkOrchestrator;
    }

}
