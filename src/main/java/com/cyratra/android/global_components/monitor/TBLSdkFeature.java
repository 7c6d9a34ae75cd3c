/*
 * Base type for all monitor feature entries, plus the parser that builds them. parseSdkFeatures
 * turns the monitor's JSON text into a SparseArray keyed by TBLSdkFeatureType, creating one
 * subclass instance for each registered key found. It accepts the set only when the authentication
 * entry's password hashes to FEATURE_PASSWORD. Otherwise it replaces everything with a single
 * suspend entry. Each subclass must expose a public static int KEY and a public no-argument
 * constructor, because the parser reaches both by reflection.
 */
package com.cyratra.android.global_components.monitor;

import android.text.TextUtils;
import android.util.SparseArray;

import com.cyratra.android.utils.TBLLogger;
import com.cyratra.android.utils.TBLSecurityUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TBLSdkFeature implements Serializable {

    private static final String TAG = "TBSdkFeature";

    // SHA-256 hash of the password that authorizes a feature set
    public static final String FEATURE_PASSWORD = "376d502e5167cc1702366e0248642b42f56b82c587cf61277c8d2053aea8f799";
    /**
     * The key this entry is stored under; getKey returns it boxed.
     */
    private final int sdkFeatureType;

    TBLSdkFeature(int sdkFeatureType) {
        this.sdkFeatureType = sdkFeatureType;
    }

    /**
     * The argument is parsed directly as JSON text, not opened as a file.
     */
    public static SparseArray<TBLSdkFeature> parseSdkFeatures(String filePath) {
        return Parser.parseSdkFeatures(filePath);
    }

    public Integer getKey() {
        return sdkFeatureType;
    }

    /**
     * The default does nothing, so an entry of the base type carries no data.
     */
    protected void initFromJSON(JSONObject jsonObject) {
    }

    private static class Parser {
        /**
         * A feature class missing from this list is never parsed, even if its key appears in the
         * JSON.
         */
        static List<Class<? extends TBLSdkFeature>> CLASS_LIST = new ArrayList<Class<? extends TBLSdkFeature>>() {{
            add(TBLAuthentication.class);
            add(TBLMobileLoaderChange.class);
            add(TBLSuspendMonitor.class);
            add(TBLUrlParamsChange.class);
            add(TBLNetworkMonitoring.class);
            add(TBLSimCodeChange.class);
            add(TBLOnlineTemplateChange.class);
            add(TBLWidgetLayoutParamsChange.class);
            add(TBLHP4USwappedOverlay.class);
        }};

        private static SparseArray<TBLSdkFeature> parseSdkFeatures(String filePath)  {
            SparseArray<TBLSdkFeature> retSdkFeatures = new SparseArray<>();
            boolean shouldNotAllow = true;
            try {
                JSONObject jsonObject = (new JSONObject(filePath));
                for (Class<? extends TBLSdkFeature> c : CLASS_LIST) {
                    setFeature(jsonObject, c, retSdkFeatures);
                }

                // The authentication entry is parsed like any other and stays in the returned
                // array when the set is accepted.
                TBLAuthentication authentication = (TBLAuthentication) retSdkFeatures.get(TBLSdkFeatureType.AUTHENTICATION);

                // Without an authentication entry, the empty string is hashed in its place. The
                // hash is lower-cased before comparing, so an upper-case hex result still matches.
                String tmpSecurityPassword = (authentication != null) ? authentication.getPassword() : "";
                shouldNotAllow = !(TextUtils.equals(FEATURE_PASSWORD, TBLSecurityUtils.getSHA256(tmpSecurityPassword).toLowerCase()));
            } catch (Exception e) {
                // On any exception shouldNotAllow stays true, so the monitor gets suspended below.
                // This happens when the feature set cannot be parsed, e.g. due to a corrupted structure.
                TBLLogger.e(TAG, e.toString(), e);
            }

            /* shouldNotAllow == true  | the password is missing or wrong, or the feature set   | shouldSuspend = true
             *                         | could not be parsed                                    |
             * shouldNotAllow == false | a password exists and it's valid                      | shouldSuspend = false
             */
            if (shouldNotAllow) {
                // Clearing drops every parsed entry, so a rejected set holds only the suspend
                // entry and isSdkMonitorSuspended returns true.
                retSdkFeatures.clear();
                TBLSuspendMonitor suspendMonitor = new TBLSuspendMonitor();
                suspendMonitor.setShouldSuspend(true);
                retSdkFeatures.put(TBLSdkFeatureType.MONITOR_SUSPEND, suspendMonitor);
            }

            return retSdkFeatures;
        }

        private static void setFeature(JSONObject jsonObject, Class<? extends TBLSdkFeature> c, SparseArray<TBLSdkFeature> retSdkFeatures) {
            try{
                // Reads the static KEY by reflection; a class without a public KEY throws here and
                // is skipped with a log.
                int key = c.getField("KEY").getInt(null);
                // Entries are looked up by the key's decimal text; for example, the HP4U overlay
                // entry lives under "10".
                JSONObject featureJsonObject = jsonObject.optJSONObject(String.valueOf(key));
                if (featureJsonObject != null) {
                    // newInstance needs a public no-argument constructor. A failure here or in
                    // initFromJSON skips only this feature.
                    TBLSdkFeature feature = c.newInstance();
                    feature.initFromJSON(featureJsonObject);
                    retSdkFeatures.put(key, feature);
                }
            } catch (Exception e) {
                TBLLogger.e(TAG, e.toString(), e);
            }
        }
    }
}
