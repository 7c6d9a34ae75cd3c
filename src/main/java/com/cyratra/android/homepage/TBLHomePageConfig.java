/*
 * Holds the homePage section of the remote SDK configuration and answers questions about it: a
 * status code, per-placement swap item positions, blacklists, retry limits and flags. The
 * constructor subscribes to the config manager once. When the manager reports ready or failing,
 * the section is cached, a ready flag is set and registered listeners are told; listeners added
 * later are told when they subscribe. The status comes from debug mode, a latched value of 0, or
 * the first conditional override matching this SDK version and app package, then the default. A
 * status of 0, from the config or from updateHomeConfig, is latched and pushed to listeners.
 */
package com.cyratra.android.homepage;

import android.content.pm.PackageInfo;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyratra.android.Taboola;
import com.cyratra.android.global_components.TBLOnReadyListener;
import com.cyratra.android.global_components.configuration.TBLConfigManager;
import com.cyratra.android.utils.TBLLogger;

import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TBLHomePageConfig {

    private static final String TAG = "TBLHomePageConfig";
    /**
     * Null when no PackageInfo was given, in which case any condition naming an appid never
     * matches.
     */
    private final String mPublisherPackageName;
    private final String mSDKVersion;

    private JSONObject mHomePageConfig;
    /**
     * Set on both success and error, so it only says the config manager has answered;
     * mHomePageConfig may still be null.
     */
    private boolean mHomePageConfigIsReady = false;

    /**
     * A concurrent queue lets listeners be added or removed while a notification loop iterates,
     * without ConcurrentModificationException.
     */
    private final ConcurrentLinkedQueue<TBLOnHomePageConfigListener> mTBLOnHomePageConfigListeners;
    /**
     * -1 means no latched status. The shown code only ever sets it to 0, after which
     * getHomePageStatus returns 0 without reading the config again.
     */
    private int mShouldKillHomePageFeature = -1;
    private final int DEFAULT_MAX_FETCHING_RETRY_ATTEMPTS = 2;

    public TBLHomePageConfig(@NonNull final TBLConfigManager tblConfigManager,
                             @Nullable PackageInfo packageInfo) {
        mSDKVersion = "3.8.17";
        mPublisherPackageName = packageInfo != null ? packageInfo.packageName : null;

        mTBLOnHomePageConfigListeners = new ConcurrentLinkedQueue<>();

        tblConfigManager.subscribeToConfigurationChanges(new TBLOnReadyListener() {
            @Override
            public void onReady() {
                TBLLogger.d(TAG, "Config manager is ready, we can retrieve config from cache.");
                // The listener removes itself first, so the cache is filled from one configuration
                // snapshot and later config changes are not picked up.
                tblConfigManager.unsubscribeFromConfigurationChanges(this);
                mHomePageConfig = extractHomePageConfigurationFromConfig(tblConfigManager.getConfiguration());
                // The flag is set before notifying so a listener that subscribes afterwards still
                // gets the result through subscribeOnHomePageConfigListener.
                mHomePageConfigIsReady = true;
                notifyHomePageConfigIsReady();
            }

            @Override
            public void onError(final String errorMessage) {
                // Marking ready with a null config makes later subscribers receive the "Unable to
                // extract HomePage config" error instead of waiting.
                mHomePageConfigIsReady = true;
                notifyError(errorMessage);
                tblConfigManager.unsubscribeFromConfigurationChanges(this);
            }

        });
    }

    @Nullable
    private JSONObject extractHomePageConfigurationFromConfig(@Nullable JSONObject config) {
        JSONObject homepageConfig = null;
        // A null config throws inside the try and is logged, so the method returns null rather
        // than propagating; a missing homePage key also gives null.
        try {
            homepageConfig = config.optJSONObject(TBLHomePageConfigConst.HOMEPAGE);
        } catch (Exception e) {
            TBLLogger.e(TAG, "remoteConfig | " + e.getMessage());
        }
        return homepageConfig;
    }

    @Nullable
    public JSONObject getPlacement(String placementId) {
        // Returns null when no config is cached, when it has no placementsList object, or when
        // that object has no entry under placementId.
        if (mHomePageConfig == null) {
            TBLLogger.d(TAG, "Swap config is null, can't extract placement data");
            return null;
        }

        JSONObject placementsList = getAllUnitsList();
        if (placementsList == null) {
            TBLLogger.d(TAG, "Swap config isn't null, but there isn't any placements list to work with");
            return null;
        }

        return placementsList.optJSONObject(placementId);
    }

    /**
     * Precedence: debug mode 0 forces 2; a latched 0 wins next; otherwise the status comes from
     * the config. It returns -1 when no config is cached or no usable status is found. A computed
     * 0 is latched here, so it persists even if a later call would find a different value.
     */
    public int getHomePageStatus() {
        int currentHomePageStatus = -1;

        if (Taboola.getTaboolaImpl().getDebugController().isModeExists(0)) {
            currentHomePageStatus = 2;
        } else if (mShouldKillHomePageFeature == 0) {
            currentHomePageStatus = mShouldKillHomePageFeature;
        } else if (mHomePageConfig != null) {
            Object objectHomePageStatus = findConditionWhichMatchesSDKVersionAndAppId();
            currentHomePageStatus = getHomePageStatusFromObject(objectHomePageStatus);
            if (currentHomePageStatus == 0) {
                mShouldKillHomePageFeature = currentHomePageStatus;
            }
        }
        return currentHomePageStatus;
    }

    /**
     * Accepts a String or Integer: "5" gives 5 and 5 gives 5, while "abc", a Double such as 5.0, a
     * Boolean or null all give -1.
     */
    private int getHomePageStatusFromObject(Object objectHomePageStatus) {
        int currentHomePageStatus;
        if (objectHomePageStatus == null) {
            return -1;
        }
        if (objectHomePageStatus instanceof String) {
            try {
                currentHomePageStatus = Integer.parseInt((String) objectHomePageStatus);
            } catch (Throwable ignore) {
                currentHomePageStatus = -1;
            }
        } else if (objectHomePageStatus instanceof Integer) {
            currentHomePageStatus = (int) objectHomePageStatus;
        } else {
            currentHomePageStatus = -1;
        }
        return currentHomePageStatus;
    }

    /**
     * Conditions are checked in array order and the first match wins. If that condition has no
     * homePageStatus, the result is null and so the status is -1. Entries that are not objects are
     * logged and skipped. With no conditionalOverride key, an empty or non-array value, or no
     * match, the top-level homePageStatus is returned.
     */
    private Object findConditionWhichMatchesSDKVersionAndAppId() {
        Object objectHomePageStatus;
        if (mHomePageConfig.opt(TBLHomePageConfigConst.CONDITIONAL_OVERRIDE) != null) {
            JSONArray conditionsArr = mHomePageConfig.optJSONArray(TBLHomePageConfigConst.CONDITIONAL_OVERRIDE);
            if (conditionsArr == null || conditionsArr.length() == 0) {
                TBLLogger.w(TAG, "Conditionals are empty, returning default status");
                objectHomePageStatus = mHomePageConfig.opt(TBLHomePageConfigConst.HOME_PAGE_STATUS);
            } else {
                for (int i = 0; i < conditionsArr.length(); i++) {
                    try {
                        JSONObject currentCondition = conditionsArr.getJSONObject(i);
                        if (conditionalMatchesCurrentVersion(currentCondition)) {
                            TBLLogger.d(TAG, "Found matching condition, override default state");
                            objectHomePageStatus = currentCondition.opt(TBLHomePageConfigConst.HOME_PAGE_STATUS);
                            return objectHomePageStatus;
                        }
                    } catch (Throwable ignore) {
                        TBLLogger.w(TAG, "Unable to get conditional checking next one");
                    }
                }
                TBLLogger.d(TAG, "unable to get conditional, returning default status");
                objectHomePageStatus = mHomePageConfig.opt(TBLHomePageConfigConst.HOME_PAGE_STATUS);
            }
        } else {
            TBLLogger.d(TAG, "unable to get conditional, returning default status");
            objectHomePageStatus = mHomePageConfig.opt(TBLHomePageConfigConst.HOME_PAGE_STATUS);
        }
        return objectHomePageStatus;
    }

    /**
     * Empty or missing fields act as wildcards, but a condition with both empty matches nothing.
     * For example {"appid": pkg} matches any SDK version, while {"sdkv": v, "appid": pkg} needs
     * both to equal this build's values.
     */
    private boolean conditionalMatchesCurrentVersion(JSONObject conditional) {
        String conditionalSDKVersion = conditional.optString("sdkv");
        String conditionalAppId = conditional.optString("appid");
        if (TextUtils.isEmpty(conditionalAppId) && TextUtils.isEmpty(conditionalSDKVersion)) {
            return false;
        } else if (!TextUtils.isEmpty(conditionalAppId) && !TextUtils.isEmpty(conditionalSDKVersion)) {
            return conditionalSDKVersion.equals(mSDKVersion) && conditionalAppId.equals(mPublisherPackageName);
        } else if (!TextUtils.isEmpty(conditionalAppId)) {
            return conditionalAppId.equals(mPublisherPackageName);
        } else {
            return conditionalSDKVersion.equals(mSDKVersion);
        }
    }

    public JSONObject getAllUnitsList() {
        return mHomePageConfig.optJSONObject(TBLHomePageConfigConst.PLACEMENTS_LIST);
    }

    private void notifyReady() {
        for (TBLOnHomePageConfigListener listener : mTBLOnHomePageConfigListeners) {
            listener.onReady();
        }
    }

    private void notifyError(@NonNull String errorMessage) {
        for (TBLOnHomePageConfigListener listener : mTBLOnHomePageConfigListeners) {
            listener.onError(errorMessage);
        }
    }

    /**
     * Adding an already registered listener does nothing. On a new add, if the config manager has
     * answered, every registered listener, not only the new one, is told of ready or error again.
     * A latched status is then pushed to all of them.
     */
    public void subscribeOnHomePageConfigListener(@NonNull final TBLOnHomePageConfigListener configListener) {
        if (!mTBLOnHomePageConfigListeners.contains(configListener)) {
            mTBLOnHomePageConfigListeners.add(configListener);
            if (mHomePageConfigIsReady) {
                notifyHomePageConfigIsReady();
            }
            notifyShouldKillHomePageFeatureUpdate();
        }
    }

    public void unsubscribeOnHomePageConfigListener(@NonNull final TBLOnHomePageConfigListener configListener) {
        mTBLOnHomePageConfigListeners.remove(configListener);
    }

    /**
     * Fires only once a status of 0 has been latched; until then listeners hear nothing about the
     * feature status.
     */
    private void notifyShouldKillHomePageFeatureUpdate() {
        if (mShouldKillHomePageFeature != -1) {
            for (TBLOnHomePageConfigListener listener : mTBLOnHomePageConfigListeners) {
                listener.onHomePageFeatureStatusUpdated(mShouldKillHomePageFeature);
            }
        }
    }

    private void notifyHomePageConfigIsReady() {
        if (mHomePageConfig != null) {
            notifyReady();
        } else {
            notifyError("Unable to extract HomePage config");
        }
    }

    /**
     * Defaults to false when the key is absent; getShouldSendSwapEvents below defaults to true.
     */
    public boolean getShouldSwapWaitForImageDownload() {
        return mHomePageConfig.optBoolean(TBLHomePageConfigConst.SWAP_WAITS_FOR_IMAGE_DOWNLOAD_KEY, false);
    }

    public boolean getShouldSendSwapEvents() {
        return mHomePageConfig.optBoolean(TBLHomePageConfigConst.SHOULD_SEND_SWAP_EVENTS, true);
    }

    /**
     * Reads only homePageStatus from the payload and leaves the cached homePage config unchanged.
     * Only a status of 0 is acted on: it is latched and pushed to listeners. Other values, a
     * missing field or malformed JSON are logged or ignored.
     */
    public void updateHomeConfig(@NonNull String payload) {
        try {
            JSONObject payloadConfig = new JSONObject(payload);

            Object copiedObjectHomePageStatus = payloadConfig.opt(TBLHomePageConfigConst.HOME_PAGE_STATUS);

            if (copiedObjectHomePageStatus == null) {
                TBLLogger.d(TAG, "Unable to update missing homePageStatus in the object");
                return;
            }

            int homePageStatus = getHomePageStatusFromObject(copiedObjectHomePageStatus);

            if (homePageStatus == 0) {
                TBLLogger.d(TAG, "Received new homePageStatus and the status is 0 (killSwitch homePage is on)");
                mShouldKillHomePageFeature = homePageStatus;
                notifyShouldKillHomePageFeatureUpdate();
            }
        } catch (JSONException e) {
            TBLLogger.e(TAG, String.format("Failed to create JSONObject for homePageStatus attribute. received message %s", e.getLocalizedMessage()), e);
        }

    }

    /**
     * Expects {"blackList": [{placement: [...]}, ...]} and returns the array of the first object
     * holding currentPlacement. For {"blackList":[{"a":[1,2]},{"b":[3]}]} and "b" the result is
     * [3]. A non-object entry throws and ends the search with null, as do bad JSON and no match.
     */
    @Nullable
    public JSONArray getBlackListForPlacement(@NonNull String json, @NonNull String currentPlacement) {
        try {
            JSONObject hpBlacklistJsonObject = new JSONObject(json);
            JSONArray blackList = hpBlacklistJsonObject.optJSONArray(TBLHomePageConfigConst.HOME_PAGE_PLACEMENTS_BLACK_LIST);
            if (blackList != null) {
                for (int i = 0; i < blackList.length(); i++) {
                    JSONObject placementBlacklist = blackList.getJSONObject(i);
                    if (placementBlacklist.opt(currentPlacement) != null) {
                        return placementBlacklist.optJSONArray(currentPlacement);
                    }
                }
            }
        } catch (JSONException e) {
            TBLLogger.e(TAG, String.format("Failed to get blackList for placement %s. received message %s", currentPlacement, e.getLocalizedMessage()), e);
        }
        return null;
    }

    public JSONArray getItemsForPlacement(String currentPlacement) {
        JSONObject placementData = getPlacement(currentPlacement);
        return placementData == null ? null : placementData.optJSONArray(TBLHomePageConfigConst.ITEMS);
    }

    /**
     * Items with no "i" read as -1, which is below any non-negative position, so the scan passes
     * over them. With positions [1,4,7], position 4 returns true, and position 5 stops at 7 and
     * returns false.
     */
    public boolean shouldWeSwapPosition(@NonNull String currentPlacement, int currentPosition) {
        JSONArray items = getItemsForPlacement(currentPlacement);
        if (items == null) {
            return false;
        }
        for (int i = 0; i < items.length(); i++) {
            try {
                int shiftedItemIndexPosition = items.getJSONObject(i).optInt(TBLHomePageConfigConst.INDEX_POSITION, -1);
                if (shiftedItemIndexPosition == currentPosition) {
                    return true;
                } else if (shiftedItemIndexPosition > currentPosition) {
                    // item's position is sorted in ascending order,
                    // so if we already surpassed the current position, there is no reason to continue looping the items
                    return false;
                }
            } catch (JSONException e) {
                TBLLogger.e(TAG, "Exception occurred when trying to get index of item to be swapped", e);
            }

        }
        return false;
    }

    /**
     * Falls back to 2 when no config is cached or when the key is missing or not numeric.
     */
    public int getMaxFetchingRetryAttempts() {
        if (mHomePageConfig == null) {
            TBLLogger.d(TAG, "Unable to get max fetching from homePageConfig, homePageConfig is null, returning default");
            return DEFAULT_MAX_FETCHING_RETRY_ATTEMPTS;
        } else {
            return mHomePageConfig.optInt(TBLHomePageConfigConst.MAX_FETCHING_RETRY_ATTEMPTS, DEFAULT_MAX_FETCHING_RETRY_ATTEMPTS);
        }
    }


}
