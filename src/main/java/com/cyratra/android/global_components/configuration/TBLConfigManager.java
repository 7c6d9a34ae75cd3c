/*
 * Fetches a JSON configuration for the stored publisher, keeps the raw text in shared preferences
 * and serves typed values from an in-memory copy of its taboolaConfig object. The constructor
 * starts a fetch at once; a successful response is saved, then loadConfig parses it and
 * initializeFeaturesGlobal switches the exception handler and events manager. Lookups go first to
 * a named placement object, then to placementDefault, then to the caller's fallback. The first
 * value served this way sets a flag that blocks every later loadConfig, so one configuration stays
 * in use. Listeners in a concurrent queue are told of each fetch result.
 */
package com.cyratra.android.global_components.configuration;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.cyratra.android.global_components.TBLOnReadyListener;
import com.cyratra.android.global_components.TBLTaboolaContextManager;
import com.cyratra.android.global_components.diag.gueh.exception.TBLGlobalUncaughtExceptionHandler;
import com.cyratra.android.global_components.eventsmanager.TBLEventsManager;
import com.cyratra.android.global_components.network.TBLNetworkManager;
import com.cyratra.android.utils.TBLLogger;
import com.cyratra.android.utils.TBLSdkDetailsHelper;
import com.cyratra.android.utils.TBLSharedPrefUtil;
import com.cyratra.lightnetwork.protocols.http.HttpError;
import com.cyratra.lightnetwork.protocols.http.HttpManager;
import com.cyratra.lightnetwork.protocols.http.HttpResponse;

import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class manages the fetching, storing and retrieval of configuration.
 * It also manages the subscription from different components in the app for when a configuration (or config validity) changes.
 */
public class TBLConfigManager {

    private static final String TAG = "ConfigManager";

    /**
     * Replaces the first three characters of the unique id before it is sent; see maskConfigUid.
     */
    private static final String MASK_CONFIG_UID_PREFIX = "tci";
    /**
     * The five %s slots are filled in order by createConfigurationUrl: publisher, masked unique
     * id, encoded app version, encoded SDK version and encoded OS release.
     */
    private static final String CONFIGURATION_URL_PATTERN = "https://cdn.vendor.example/mobile-config/%s/confV1_0/sdkConfig.json?ui=%s&appv=%s&sdkv=%s&osv=%s";

    /**
     * Public keys and values shared with other components; the two private keys below name
     * placement objects inside the cached configuration.
     */
    public static final String KILL_SWITCH_KEY = "killSwitch";
    public static final String TABOOLA_CONFIG = "taboolaConfig";
    public static final String KILL_SWITCH_ERROR_MESSAGE = "INTERNAL_1";
    /**
     * Object read by the getters when the requested placement has no non-empty value for a key.
     */
    private static final String PLACEMENT_DEFAULT_KEY = "placementDefault";
    /**
     * Object written by set() when no placement name is given; the getters read it only when this
     * exact name is passed as the placement.
     */
    private static final String PLACEMENT_UNKNOWN_KEY = "placementUnknown";

    private Context mApplicationContext;
    /**
     * Holds only the taboolaConfig sub-object of the stored JSON, not the full document. It stays
     * null until loadConfig succeeds or set() creates an empty object.
     */
    private JSONObject mCachedResponse;
    private TBLNetworkManager mTBLNetworkManager;

    /**
     * It is set to true inside getConfigValue whenever a placement or placementDefault value is
     * found, and after that loadConfig and reloadConfig return false without reading storage.
     */
    private boolean mFirstTimeConfigDataUsed; // Will ensure that only one of the configuration values are being used both for configuration requests and "non configurable" property calls.

    //Region Observers:
    // A subscriber in this case is, for example, a widget instance, as we need a way to know when to reload their content.
    // We need to inform them also if the configuration is not valid anymore (because of kill switch or older configuration).
    private ConcurrentLinkedQueue<TBLOnReadyListener> mReadyListeners;

    /**
     * Constructor of the {@link TBLConfigManager} it will setup the class's mandatory fields and will fetch the configuration from the SDK CDN.
     *
     * @param tblNetworkManager            A network manager to supply the network functionalities.
     * @param globalExceptionHandler       Supplies the TBLGlobalUncaughtExceptionHandler to toggle according to configurations.
     * @param tblEventsManager             Supplies the TBLEventsManager to toggle accordingly to the configurations.
     */
    public TBLConfigManager(TBLNetworkManager tblNetworkManager, TBLGlobalUncaughtExceptionHandler globalExceptionHandler, TBLEventsManager tblEventsManager) {

        // Shared preferences and the URL build both use this application context.
        mApplicationContext = TBLTaboolaContextManager.getInstance().getApplicationContext();

        mTBLNetworkManager = tblNetworkManager;
        mReadyListeners = new ConcurrentLinkedQueue<TBLOnReadyListener>();

        // Runs before the constructor returns. If no publisher name is stored yet,
        // getConfigFromRemote returns early and neither callback runs, so features are not
        // initialized from here.
        getConfigFromRemote(new TBLConfigResponse() {

            @Override
            public void onSuccess(HttpResponse response) {
                // The response has already been written to shared preferences by
                // getConfigFromRemote, so loadConfig parses that stored copy; the features must be
                // toggled after it so they read the new values.
                loadConfig();
                initializeFeaturesGlobal(globalExceptionHandler, tblEventsManager);
            }

            @Override
            public void onFail(TBLConfigError responseError) {
                TBLLogger.e(TAG, "TaboolaImpl | internalGlobalInit | TaboolaConfigResponse error: " + responseError);
            }
        });
    }

    /**
     * Function to allow the SDK implementation to initialize remotely controlled features
     * despite TBLTaboola being initialized.
     *
     * @param globalExceptionHandler A global exception handler for toggling if needed
     * @param tblEventsManager       A events manager for toggling or adjusting
     */
    public void initializeFeaturesGlobal(TBLGlobalUncaughtExceptionHandler globalExceptionHandler,
                                         TBLEventsManager tblEventsManager) {
        // setup the GUEH according to the configuration
        if (globalExceptionHandler != null) {
            // Defaults to enabled when the key is missing or no configuration is loaded.
            globalExceptionHandler.toggle(getConfigValue(
                    "setGUEH",
                    true));
        } else {
            TBLLogger.e(TAG, "Trying to setup GUEH but it's null.");
        }

        // configure events manager according to the configuration
        if (tblEventsManager != null) {
            tblEventsManager.toggleEventsManager(getConfigValue(
                    "eventsManagerEnable",
                    true));

            // The current queue size is the fallback, so a missing key leaves it unchanged. A
            // non-numeric value makes the int getter throw NumberFormatException.
            tblEventsManager.setsQueueMaxSize(getConfigValue(
                    "eventsManagerMaxQueue",
                    tblEventsManager.getQueueMaxSize()));

        } else {
            TBLLogger.e(TAG, "Trying to setup EventsManager, but it's null.");
        }
    }

    /**
     * Function to load the config as specified.
     *
     * @return True if successfully loaded
     */
    public boolean loadConfig() {
        return loadConfig(false);
    }

    /**
     * Function to load the config as specified.
     *
     * @param forceReload argument to function
     * @return True if successfully loaded
     */
    private boolean loadConfig(boolean forceReload) {
        // Keeps values consistent within one run: once any caller has been served a value, a newer
        // stored configuration is not swapped in.
        if (mFirstTimeConfigDataUsed) {
            TBLLogger.d(TAG, "Someone already used a value from ConfigManager, not loading new configuration.");
            return false;
        }
        // Without forceReload an already loaded configuration is kept and storage is not read
        // again.
        if (forceReload || mCachedResponse == null) {
            String configurationFromSharedPref = TBLSharedPrefUtil.getConfig(mApplicationContext);

            // Nothing stored yet, or an invalid response was saved as an empty string.
            if (TextUtils.isEmpty(configurationFromSharedPref)) {
                TBLLogger.e(TAG, "Cached configuration is empty");
                return false;
            }
            // parseJson returns null when the text is not JSON or has no taboolaConfig object, in
            // which case this method returns false.
            this.mCachedResponse = parseJson(configurationFromSharedPref);
        }
        return this.mCachedResponse != null;
    }

    /**
     * Function to reload the config.
     *
     * @return True if successfully loaded.
     */
    public boolean reloadConfig() {
        // Still refused once mFirstTimeConfigDataUsed is true.
        return this.loadConfig(true);
    }

    /**
     * Sets the mFirstTimeConfigDataUsed
     *
     * @param value boolean
     */
    public void setFirstTimeConfigDataUsed(Boolean value) {
        // Lets callers clear the lock so reloadConfig can run again, or set it before any value is
        // read.
        mFirstTimeConfigDataUsed = value;
    }

    /**
     * Supply a publisher name, if different fetch it and update local cache.
     *
     * @param configPublisherName the publisher name supplied
     */
    public void setConfigDataFromRemoteWithPublisher(String configPublisherName) {
        String publisherNameFromSp = TBLSharedPrefUtil.getConfigPublisherName(mApplicationContext);
        // Normalizes a missing stored name to an empty string so the equals comparison below has a
        // value to compare against.
        String publisherName = TextUtils.isEmpty(publisherNameFromSp)
                ? ""
                : publisherNameFromSp;
        // A fetch happens only for a new, non-empty name. The new name is stored first because
        // getConfigFromRemote reads it back from shared preferences. This fetch passes no
        // callback, so only listeners hear the result, and the in-memory configuration is not
        // reloaded here.
        if (!TextUtils.isEmpty(configPublisherName) && !configPublisherName.equals(publisherName)) {
            TBLSharedPrefUtil.setConfigPublisherName(mApplicationContext, configPublisherName);
            getConfigFromRemote();
        }
    }

    /**
     * Fetches configuration from server, if an update occurred notify all observers.
     */
    private void getConfigFromRemote() {
        getConfigFromRemote(null);
    }

    /**
     * Fetches configuration from server, if an update occurred notify all observers
     *
     * @param callback For getting callback events.
     */
    private void getConfigFromRemote(final TBLConfigResponse callback) {

        String publisher = TBLSharedPrefUtil.getConfigPublisherName(mApplicationContext);

        // Empty publisher: no request, no callback and no listener notification.
        if (TextUtils.isEmpty(publisher)) {
            TBLLogger.d(TAG, "getConfigFromRemote | publisher is N/A. Will not fetch configuration.");
            return;
        } else {
            TBLLogger.d(TAG, "getConfigFromRemote | publisher = " + publisher);
        }

        HttpManager httpManager = mTBLNetworkManager.getHttpManager();
        String configUniqueId = TBLSharedPrefUtil.getConfigUniqueId(mApplicationContext);
        // Generated once and persisted, so later requests reuse the same id.
        if (TextUtils.isEmpty(configUniqueId)) {
            configUniqueId = UUID.randomUUID().toString();
            TBLSharedPrefUtil.setConfigUniqueId(mApplicationContext, configUniqueId);
        }
        String requestUrl;
        try {
            requestUrl = createConfigurationUrl(publisher, configUniqueId);
        } catch (Exception responseError) {
            // Failures are reported in two places: to the one-off callback when there is one, and
            // to every subscribed listener.
            if (callback != null) {
                callback.onFail(new TBLConfigError(responseError.getMessage()));
            }
            notifyError(responseError.getMessage());
            return;
        }
        TBLLogger.d(TAG, "getConfigFromRemote: " + requestUrl);
        httpManager.get(requestUrl, new HttpManager.NetworkResponse() {
            @Override
            public void onResponse(HttpResponse response) {
                try {
                    // The parse only validates the body; the resulting object is discarded.
                    new JSONObject(response.mMessage);
                } catch (JSONException e) {
                    // An invalid body overwrites the stored configuration with an empty string, so
                    // a later loadConfig finds nothing and returns false.
                    saveConfig("");
                    if (callback != null) {
                        callback.onFail(new TBLConfigError(e.getMessage()));
                    }
                    notifyError(e.getMessage());
                    return;
                }

                // The full response text is stored; parseJson later extracts the taboolaConfig
                // part.
                saveConfig(response.mMessage);

                if (callback != null) {
                    callback.onSuccess(response);
                }
                // Listeners are notified after the save and after the callback. The callback used
                // by the constructor reloads the cache first, while other callers leave
                // mCachedResponse as it was.
                notifyReady();
            }

            @Override
            public void onError(HttpError error) {

                // On network errors the stored configuration is left as it was.
                if (callback != null) {
                    callback.onFail(new TBLConfigError(error.mMessage));
                }
                notifyError(error.mMessage);
            }
        });
    }

    /**
     * Creates the configuration URL according to convention.
     *
     * @param publisher     the publisher we got from the host.
     * @param configUniqueId the configuration unique id obtained from shared preferences
     * @return a properly formatted url.
     */
    private String createConfigurationUrl(String publisher, String configUniqueId) throws Exception {
        try {
            if (TextUtils.isEmpty(publisher)) {
                throw new Exception("Unable to create configuration URL");
            }
            // The publisher is inserted as given, and the masked id is inserted without
            // Uri.encode; the remaining three values are encoded.
            return String.format(CONFIGURATION_URL_PATTERN,
                    publisher,
                    maskConfigUid(configUniqueId),
                    Uri.encode(TBLSdkDetailsHelper.getAppVersion(mApplicationContext)),
                    Uri.encode("3.8.17"),
                    Uri.encode(Build.VERSION.RELEASE));
        } catch (Exception e) {
            // Every failure, including a missing app version, is reduced to this one message for
            // the callback and the listeners.
            throw new Exception("Unable to create configuration URL");
        }
    }

    /**
     * Will mask the request unique identifier per documentation.
     * @param configUId user's unique id
     * @return masked unique id or non-modified
     */
    private String maskConfigUid(String configUId) {
        if (TextUtils.isEmpty(configUId)) {
            return "";
        }
        // For a 36-character UUID "abcdef12-..." the result is "tci" followed by "def12-...",
        // still 36 characters. An id of exactly 3 characters becomes "tci", and shorter ids are
        // returned unchanged.
        return configUId.length() >= 3
                ? MASK_CONFIG_UID_PREFIX + configUId.substring(3)
                : configUId;
    }

    /**
     * Saves the configuration to shared preferences.
     *
     * @param config the configuration string to save
     */
    void saveConfig(String config) {
        // Logs the whole configuration text at debug level.
        TBLLogger.d(TAG, config);
        TBLSharedPrefUtil.saveConfig(mApplicationContext, config);
    }

    /**
     * This function will take a configuration string and parse it to JSONObject on lower levels (e.g taboolaConfig + placementDefault)
     */
    private JSONObject parseJson(String config) {
        try {
            JSONObject fullJsonConfig = new JSONObject(config);
            // Returns null if the document has no object under this key, and loadConfig then
            // reports failure.
            JSONObject taboolaConfigJSONObject = fullJsonConfig.optJSONObject(TABOOLA_CONFIG);
            return taboolaConfigJSONObject;
        } catch (JSONException e) {
            Log.e(TAG, "parseJson | JSONException: " + e.getMessage());
        } catch (NullPointerException npe) {
            Log.e(TAG, "parseJson | NullPointerException: " + npe.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "parseJson | error: " + e.getMessage());
        }
        return null;
    }

    /**
     * Will take the key and return the value for use outside TBLTaboola instance.
     * @param key property key
     * @param fallbackValue default value
     * @return a value of String type
     */
    public String getGlobalValue(String key, String fallbackValue) {

        if (mCachedResponse == null) {
            return fallbackValue;
        }

        // Reads keys at the top level of taboolaConfig, not inside a placement object.
        return mCachedResponse.optString(key, fallbackValue);
    }

    /**
     * Function to get specific boolean configuration.
     *
     * @param configKey      the property key as defined in the config
     * @param fallbackValue in case value is not found in internat storage will be used.
     * @return requested configuration boolean/default value.
     */
    public boolean getConfigValue(String placementName, String configKey, boolean fallbackValue) {
        // Boolean.parseBoolean gives true only for "true" in any letter case, so a stored "1" or
        // "yes" reads as false.
        return Boolean.parseBoolean(getConfigValue(placementName, configKey, String.valueOf(fallbackValue)));
    }

    /**
     * Function to get specific String configuration (no placement name).
     *
     * @param configKey      the property key as defined in the config
     * @param fallbackValue in case value is not found in internat storage will be used.
     * @return requested configuration String/default value.
     */
    public String getConfigValue(String configKey, String fallbackValue) {
        return getConfigValue(null, configKey, fallbackValue);
    }

    /**
     * Function to get specific boolean configuration (no placement name).
     *
     * @param configKey      the property key as defined in the config
     * @param fallbackValue in case value is not found in internat storage will be used.
     * @return requested configuration boolean/default value.
     */
    public boolean getConfigValue(String configKey, boolean fallbackValue) {
        return getConfigValue(null, configKey, fallbackValue);
    }

    /**
     * Function to get specific String configuration.
     *
     * @param placementName placement name we're trying to use
     * @param configKey     the property key as defined in the config
     * @param fallbackValue in case value is not found in internat storage will be used.
     * @return requested configuration String/default value.
     */
    public String getConfigValue(String placementName, String configKey, String fallbackValue) {
        try {
            if (mCachedResponse == null) {
                return fallbackValue;
            }

            // Lookup order: a non-empty value in the named placement wins; otherwise
            // placementDefault is consulted with the fallback; otherwise the fallback is returned.
            // Example: with {"p1":{"k":""},"placementDefault":{"k":"5"}}, asking p1 for k gives
            // "5".
            JSONObject placementObject = placementName != null
                    ? mCachedResponse.optJSONObject(placementName)
                    : null;
            if (placementObject != null) {
                // An empty string counts as absent and the lookup falls through to
                // placementDefault.
                String value = placementObject.optString(configKey, null);
                if (!TextUtils.isEmpty(value)) {
                    mFirstTimeConfigDataUsed = true;
                    return value;
                }
            }
            placementObject = mCachedResponse.optJSONObject(PLACEMENT_DEFAULT_KEY);
            if (placementObject != null) {
                // The lock is set as soon as placementDefault exists, even when the key is missing
                // there and the fallback is returned.
                mFirstTimeConfigDataUsed = true;
                return placementObject.optString(configKey, fallbackValue);
            }
        } catch (Exception e) {
            Log.e(TAG, "getConfigValue | error: " + e.getMessage());
        }
        return fallbackValue;
    }

    /**
     * Function to get specific integer configuration.
     *
     * @param configKey      the property key as defined in the config
     * @param fallbackValue in case value is not found in internat storage will be used.
     * @return requested configuration integer/default value.
     */
    public int getConfigValue(String configKey, int fallbackValue) {
        // The fallback survives the String round trip, but a stored value that is not an int makes
        // Integer.valueOf throw NumberFormatException, which is not caught here.
        return Integer.valueOf(getConfigValue(null, configKey, String.valueOf(fallbackValue)));
    }

    /**
     * Function to get specific integer configuration.
     *
     * @param placementName placement name we're trying to use
     * @param configKey     the property key as defined in the config
     * @param fallbackValue in case value is not found in internat storage will be used.
     * @return requested configuration integer/default value.
     */
    public int getConfigValue(String placementName, String configKey, int fallbackValue) {
        return Integer.valueOf(getConfigValue(placementName, configKey, String.valueOf(fallbackValue)));
    }

    /**
     * Function to get specific long configuration.
     *
     * @param configKey      the property key as defined in the config
     * @param fallbackValue in case value is not found in internat storage will be used.
     * @return requested configuration long/default value.
     */
    public long getConfigValue(String configKey, long fallbackValue) {
        // Same rules as the int getters, parsed as long.
        return Long.parseLong(getConfigValue(null, configKey, String.valueOf(fallbackValue)));
    }

    /**
     * Function to get specific long configuration.
     *
     * @param placementName placement name we're trying to use
     * @param configKey     the property key as defined in the config
     * @param fallbackValue in case value is not found in internat storage will be used.
     * @return requested configuration long/default value.
     */
    public long getConfigValue(String placementName, String configKey, long fallbackValue) {
        return Long.parseLong(getConfigValue(placementName, configKey, String.valueOf(fallbackValue)));
    }

    /**
     * The no-placement overloads all end in the three-argument set, which stores under
     * placementUnknown.
     */
    public void set(String property, String value) {
        set(null, property, value);
    }

    public void set(String property, boolean value) {
        set(property, String.valueOf(value));
    }

    public void set(String placementName, String property, boolean value) {
        set(placementName, property, String.valueOf(value));
    }

    public void set(String property, int value) {
        set(null, property, String.valueOf(value));
    }

    public void set(String placementName, String property, int value) {
        set(placementName, property, String.valueOf(value));
    }

    /**
     * Sets a property:value in placement Object, by creating a new one in case it's not in place yet.
     * (Does not save the updated config to Shared Prefs – only in memory).
     *
     * @param placementName The placement Object containing the property to set, i.e "placement_1" or "placementUnknown"
     * @param property      The name of the property to set; i.e "COMPLETED"
     * @param value         String representation of the value to set; i.e "1000"
     */
    public void set(String placementName, String property, String value) {
        try {

            // Setting a value before any configuration is loaded creates an empty cache, so
            // loadConfig() then sees a non-null cache and returns true without reading storage.
            if (mCachedResponse == null) {
                mCachedResponse = new JSONObject();
            }
            // Empty and null names are treated the same way.
            if (!TextUtils.isEmpty(placementName)) {
                JSONObject placementObject = mCachedResponse.optJSONObject(placementName);
                if (placementObject == null) {
                    placementObject = new JSONObject();
                }
                // Updates the placement object in place when it already exists; the put on the
                // parent below covers a newly created one.
                placementObject.put(property, value);
                mCachedResponse.put(placementName, placementObject);
            } else {
                JSONObject placementObject = mCachedResponse.optJSONObject(PLACEMENT_UNKNOWN_KEY);
                if (placementObject == null) {
                    placementObject = new JSONObject();
                }
                placementObject.put(property, value);
                mCachedResponse.put(PLACEMENT_UNKNOWN_KEY, placementObject);
            }
        } catch (Exception e) {
            Log.e(TAG, "set | Error: " + e.getMessage());
        }
    }

    /**
     * Supply the configuration as a JSON String – for use outside the SDK functions.
     *
     * @return the configuration as a String
     */
    public String getConfigurationAsJsonString() {
        // Returns null when nothing is loaded and an empty string if serialization fails, so
        // callers can tell the two cases apart.
        if (mCachedResponse == null) {
            return null;
        }
        try {
            return mCachedResponse.toString();
        } catch (Exception e) {
            TBLLogger.e(TAG, "getConfigurationAsJsonString | " + e.getMessage());
        }
        return "";
    }

    /**
     * The live cached object is returned, so changes made by the caller also change what the
     * getters return.
     */
    public JSONObject getConfiguration() {
        return mCachedResponse;
    }

    /**
     * Inform all TBLTaboolas from changes in local configurations
     */
    private void notifyReady() {
        // Called after every successful fetch, not only when the content differs from what was
        // stored.
        for (TBLOnReadyListener listener : mReadyListeners) {
            listener.onReady();
        }
    }

    /**
     * Inform all TBLTaboolas on request error
     */
    private void notifyError(String message) {
        for (TBLOnReadyListener listener : mReadyListeners) {
            listener.onError(message);
        }
    }

    //Endregion

    /**
     * Call this method to subscribe an instance of TBLTaboola to local configuration updates
     *
     * @param onReadyListener TBLTaboola instance
     */
    public void subscribeToConfigurationChanges(TBLOnReadyListener onReadyListener) {
        // The queue does not check for duplicates: a listener added twice is notified twice.
        mReadyListeners.add(onReadyListener);
    }

    /**
     * Call this method to Unsubscribe TBLTaboola instance from local configuration updates
     *
     * @param onReadyListener TBLTaboola instance
     */
    public void unsubscribeFromConfigurationChanges(TBLOnReadyListener onReadyListener) {
        // Removes one occurrence of the listener.
        mReadyListeners.remove(onReadyListener);
    }
}
