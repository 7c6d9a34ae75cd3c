/*
 * Caches placeholder home-page items keyed by unit and relative position, starts a recommendation
 * fetch for a unit when a position misses the cache, and hands the fetched recommendations out to
 * those placeholders. Nothing runs until the config reports ready: only then, and only if the
 * feature is allowed, are the LruCache allocated and mIsActive set, so earlier getHomePageItem
 * calls return null. Each fetch result is processed on a new HandlerThread. There, positions are
 * filled from the recommendation list in sorted order, blacklisted positions are marked
 * unswappable, and weakly held listeners are told that new data arrived. Cache keys join unit name
 * and position, so "feed" and 3 give "feed_3".
 */
package com.cyratra.android.homepage;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.LruCache;

import com.cyratra.android.Taboola;
import com.cyratra.android.global_components.CacheSize;
import com.cyratra.android.tblnative.TBLPlacement;
import com.cyratra.android.tblnative.TBLRecommendationItem;
import com.cyratra.android.tblnative.TBLRecommendationsResponse;
import com.cyratra.android.utils.TBLLogger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TBLHomePageDataProvider {

    private static final String CACHE_KEY_DELIMITER = "_";
    private static final String TAG = TBLHomePageDataProvider.class.getSimpleName();

    /**
     * Stays null until onReady allocates it, and is never allocated if the config errors or the
     * feature is not allowed. Every method except getHomePageItem null-checks it; getHomePageItem
     * relies on mIsActive, which is set only after allocation.
     */
    private LruCache<String, TBLHomePageItem> mUnitCache;
    /**
     * One-way flag: once shouldSendAvailable() sets it, it is passed as true to every later
     * fetchContent call.
     */
    private boolean mShouldSendAvailable;
    private final TBLHomePageConfig mTBLHomePageConfig;
    /**
     * Gates getHomePageItem only, and is never set back to false, not even by clear().
     */
    private boolean mIsActive = false;


    //******************************************************
    // [START]  - OnGlobalDataProviderListener interface declaration
    //*****************************************************
    public interface OnGlobalDataProviderListener {
        /**
         * Invoked when new recommendation data arrived for a unit
         *
         * @param unitName             - unit
         * @param tblRecommendationList - recommendation data
         * @param sessionId            -session Id
         */
        void onNewDataArrived(String unitName, List<TBLRecommendationItem> tblRecommendationList, String sessionId);

        /**
         * Invoked when unit failed to retrieve new data
         *
         * @param unitName - unit
         */
        void onFailedToRetrieveNewData(String unitName);
    }
    //******************************************************
    // [END] - OnGlobalDataProviderListener
    //*****************************************************


    private final HashSet<WeakReference<OnGlobalDataProviderListener>> mOnGlobalDataProviderListeners = new HashSet<>();
    /**
     * Fraction passed to CacheSize.getOptimalCacheSize when onReady sizes the LruCache.
     */
    private static final float MEMORY_PERCENTAGE = .05f;

    /**
     * Constructor
     *
     * @param tblHomePageConfig a TBLHomePageConfig instance
     */
    public TBLHomePageDataProvider(final TBLHomePageConfig tblHomePageConfig) {
        this.mTBLHomePageConfig = tblHomePageConfig;

        // Both onReady and onError unsubscribe this listener, so setup runs at most once. On an
        // error the cache is never allocated and the provider stays inactive for its whole life.
        tblHomePageConfig.subscribeOnHomePageConfigListener(new TBLOnHomePageConfigListener() {
            @Override
            public void onReady() {
                TBLLogger.d(TAG, "Config manager is ready, we can retrieve config from cache.");
                // Unsubscribing before the allowance check means a later change in feature status
                // cannot allocate the cache through this listener.
                tblHomePageConfig.unsubscribeOnHomePageConfigListener(this);
                if (isHomePageAllowedToWork()) {
                    int optimalCacheSize = CacheSize.getOptimalCacheSize(MEMORY_PERCENTAGE);
                    mUnitCache = new LruCache<>(optimalCacheSize);
                    mIsActive = true;
                } else {
                    TBLLogger.d(TAG, "HomePage isn't allowed to work, no cache allocation is performed");
                }
            }

            @Override
            public void onError(String errorMessage) {
                tblHomePageConfig.unsubscribeOnHomePageConfigListener(this);
            }

            @Override
            public void onHomePageFeatureStatusUpdated(int status) {

            }
        });
    }

    private boolean isHomePageAllowedToWork() {
        // Both conditions must hold: the feature status must be positive and the kill switch must
        // be off. For example, a status of 0 or a kill switch that is on leaves the provider
        // inactive with no cache.
        int homePageStatus = mTBLHomePageConfig.getHomePageStatus();
        boolean isKillSwitchEnabled = Taboola.getTaboolaImpl().isKillSwitchEnabled(null);
        boolean doPassCriteria = !isKillSwitchEnabled && (homePageStatus > 0);
        return doPassCriteria;
    }

    /**
     * Each call wraps the listener in a new WeakReference, and WeakReference compares by identity.
     * Adding the same listener twice therefore stores two entries, and it is notified twice. A
     * listener reachable only through this set can be collected and is then skipped during
     * notification.
     */
    public synchronized void addOnGlobalDataProviderListener(OnGlobalDataProviderListener onGlobalDataProviderListener) {
        mOnGlobalDataProviderListeners.add(new WeakReference<>(onGlobalDataProviderListener));
    }

    public synchronized void removeOnGlobalDataProviderListener(OnGlobalDataProviderListener onGlobalDataProviderListener) {
        // Listeners are stored wrapped in weak references, so match on the referenced listener
        Iterator<WeakReference<OnGlobalDataProviderListener>> iterator = mOnGlobalDataProviderListeners.iterator();
        while (iterator.hasNext()) {
            // Every entry pointing at the listener is removed, duplicates included. Passing null
            // also removes entries whose listener has already been collected.
            if (iterator.next().get() == onGlobalDataProviderListener) {
                iterator.remove();
            }
        }
    }

    /**
     * @param relativePosition relative position in the unit this view currently occupies
     * @param tblHomePageUnit  tblHomePageUnit instance for this TBLHomePageItem
     * @return a TBLHomePageItem for a given relative position
     */
    public TBLHomePageItem getHomePageItem(final Integer relativePosition, final TBLHomePageUnit tblHomePageUnit) {
        // Stays null when the provider is not active yet, so callers must handle a null result.
        TBLHomePageItem tblHomePageItem = null;
        if (mIsActive) {
            final String unitName = tblHomePageUnit.getUnitName();
            final String cacheKey = createDataCacheKey(unitName, relativePosition);
            tblHomePageItem = mUnitCache.get(cacheKey);
            if (tblHomePageItem != null) {
                TBLLogger.d(TAG, "Return tblHomePageItem from cache, unitName = " + unitName);
            } else {
                TBLLogger.d(TAG, "tblHomePageItem not found on db nor cache, so return empty tblHomePageItem and try to fetch from network, unitName = " + unitName);
                // The empty item is cached before the fetch starts, so
                // attachRecommendationToTBLHomePageUnit can later find it under the same key and
                // fill it in place. Every miss calls downloadDataForUnit, so several uncached
                // positions in one unit each trigger a fetchContent call.
                tblHomePageItem = createTBLHomePageItemAndSaveToCache(cacheKey, unitName, relativePosition);
                if (tblHomePageUnit.getTBLNativeUnit() != null) {
                    TBLLogger.d(TAG, "fetch recommendation for unitName " + unitName + " Thread " + Thread.currentThread().getName());
                    downloadDataForUnit(tblHomePageUnit);
                } else {
                    TBLLogger.d(TAG, "No TBLNativeUnit to fetch exist on tblHomePageUnit");
                }
            }
        } else {
            TBLLogger.d(TAG, "Unable to retrieve homePageItem, DataProvider isn't active yet");
        }
        return tblHomePageItem;
    }

    private String createDataCacheKey(String unitName, int relativePosition) {
        // Position is the relative position within the unit, e.g. unit "feed" at position 3 gives
        // "feed_3"; the same format is rebuilt by every lookup, blacklist and removal.
        return unitName.concat(CACHE_KEY_DELIMITER).concat(String.valueOf(relativePosition));
    }

    /**
     * Pairs the sorted valid positions with recommendations one to one, in order, and creates a
     * cache entry for any position that has none. Must only run on lists already sorted by
     * updateHomePageItemsWithCorrespondingRecommendations.
     */
    private void attachRecommendationToTBLHomePageUnit(List<Integer> validRequestPositionList, List<TBLRecommendationItem> tblRecommendationItems, String callerUnitName) {
        if (mUnitCache == null) {
            TBLLogger.d(TAG, "Cache is not allocated, can't attach recommendation to tblHomePageUnit");
            return;
        }

        //This recommendation index is a running index in validRequestPositionList, so it can't be mixed with the relative position at the onscreen unit.
        int recommendationIndex = 0;

        TBLHomePageItem tblHomePageItem;
        // Example: positions [2, 5, 7] with two recommendations give feed_2 recommendation 0 and
        // feed_5 recommendation 1. feed_7 finds the recommendations used up.
        for (int index = 0; index < validRequestPositionList.size(); index++) {
            int validRequestPosition = validRequestPositionList.get(index);
            String cacheKey = createDataCacheKey(callerUnitName, validRequestPosition);
            tblHomePageItem = mUnitCache.get(cacheKey);
            //Check if we run out of recommendations to give to home page item
            if (recommendationIndex >= tblRecommendationItems.size()) {
                if (tblHomePageItem != null) {
                    tblHomePageItem.setItemToUnSwappable();
                }
                continue;
            }

            TBLRecommendationItem recommendationItem = tblRecommendationItems.get(recommendationIndex);

            // A missing entry means the position was evicted or never requested. The
            // recommendation is still stored, so a later getHomePageItem hit finds it ready and
            // does not fetch again.
            if (tblHomePageItem == null) {
                tblHomePageItem = createTBLHomePageItemAndSaveToCache(cacheKey, callerUnitName, validRequestPosition);
            }
            tblHomePageItem.setTBLRecommendationItem(recommendationItem);
            // The item fires its available event only once, so a second response for the same
            // position does not resend it.
            tblHomePageItem.notifyItemAvailable();
            recommendationIndex++;
        }
    }

    /**
     * Without a cache, the item is still returned and used but is not kept, so the next lookup for
     * that key misses again.
     */
    private TBLHomePageItem createTBLHomePageItemAndSaveToCache(String cacheKey, String unitName, int relativePosition) {
        TBLHomePageItem tblHomePageItem = new TBLHomePageItem(unitName, relativePosition);
        if (mUnitCache != null) {
            mUnitCache.put(cacheKey, tblHomePageItem);
        } else {
            TBLLogger.w(TAG, "Unable to save created HomePageItem to cache, cache is null");
        }
        return tblHomePageItem;
    }

    /**
     * Only empties the cache and drops listeners. The cache stays allocated and mIsActive stays
     * true, so later getHomePageItem calls create fresh items and fetch again.
     */
    public synchronized void clear() {
        if (mUnitCache != null) {
            mUnitCache.evictAll();
        }
        mOnGlobalDataProviderListeners.clear();
    }

    public void shouldSendAvailable() {
        mShouldSendAvailable = true;
    }


    /**
     * Download recommendation for a specific unit
     */
    public void downloadDataForUnit(final TBLHomePageUnit tblHomePageUnit) {
        final String unitName = tblHomePageUnit.getUnitName();

        // Cancellation and failure are only logged. Only onRecommendationsFetched changes cache
        // state.
        tblHomePageUnit.fetchContent(mShouldSendAvailable, new TBLHomePageRecommendationRequestCallback() {
            @Override
            public void onRequestCanceled() {
                TBLLogger.d(TAG, String.format("Download recommendation of unit %s was canceled", tblHomePageUnit.getUnitName()));
            }

            @Override
            public void onRecommendationsFetched(final TBLRecommendationsResponse tblRecommendationsResponse) {
                // Each response gets its own thread named after the unit, and all cache updates
                // and listener callbacks for it run there, not on the caller's thread.
                HandlerThread handlerThread = new HandlerThread("handlerThreadFor" + unitName);
                handlerThread.start();

                Handler handler = new Handler(handlerThread.getLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Each placement in the response is applied in turn to the same unit's
                        // positions, so with several placements the later one overwrites
                        // recommendations that the earlier one attached.
                        for (Map.Entry<String, TBLPlacement> entry : tblRecommendationsResponse.getPlacementsMap().entrySet()) {
                            // Looked up by unitName, not by the entry key, so every placement uses
                            // the same config. A null result returns from run(), which skips all
                            // remaining placements and the listener notification.
                            JSONObject placementConfig = mTBLHomePageConfig.getPlacement(unitName);
                            if (placementConfig == null) {
                                TBLLogger.d(TAG, "No unit in the response to get recommendation from.");
                                return;
                            }
                            TBLPlacement tblPlacement = tblRecommendationsResponse.getPlacementsMap().get(entry.getKey());
                            if (tblPlacement == null) {
                                TBLLogger.d(TAG, "No tblPlacement in the response to get recommendation from.");
                                return;
                            }

                            // The config is updated before the blacklist is read, so the blacklist
                            // comes from the newly received home-page data.
                            if (!TextUtils.isEmpty(tblPlacement.getHomePage())) {
                                mTBLHomePageConfig.updateHomeConfig(tblPlacement.getHomePage());
                            }
                            List<TBLRecommendationItem> tblRecommendationItemList = tblPlacement.getItems();
                            JSONArray placementBlackList = mTBLHomePageConfig.getBlackListForPlacement(tblPlacement.getHomePage(), unitName);
                            // Valid positions are derived from both the placement config and the
                            // blacklist of this placement.
                            List<Integer> validRequestPositionList = TBLHomePageConfigUtil.getValidRequestPositionList(placementConfig, placementBlackList);
                            updateHomePageItemsWithCorrespondingRecommendations(validRequestPositionList, tblRecommendationItemList, unitName);

                            // The black list is per tblPlacement, so it is applied for each tblPlacement
                            updateBlackListedHomePageItems(placementBlackList, unitName);
                            // Listeners get the full recommendation list, including items that did
                            // not fit any valid position, and they are called on the background
                            // HandlerThread.
                            notifyUnitDataArrived(unitName, tblRecommendationItemList, tblRecommendationsResponse.getSessionId());
                        }
                    }
                });
                handlerThread.quitSafely();
            }

            @Override
            public void onRecommendationsFailed(Throwable throwable) {
                // Only logs; listeners are not notified from this path.
                TBLLogger.e(TAG, String.format("onRecommendationsFailed on unit %s, with message \"%s\"", unitName, throwable.getLocalizedMessage()), throwable);
            }
        });
    }

    /**
     * Runs after the recommendations are attached, so a blacklisted position ends with status 0
     * even if it just received a recommendation. Positions with no cached item are skipped.
     */
    private void updateBlackListedHomePageItems(JSONArray placementBlackList, String currentUnitName) {
        if (placementBlackList == null) {
            TBLLogger.d(TAG, "placementBlackList is null, can't updateBlackListedHomePageItems");
            return;
        }

        int indexCounter;

        if (mUnitCache == null) {
            TBLLogger.d(TAG, "Cache is not allocated, can't updateBlackListedHomePageItems");
            return;
        }

        for (indexCounter = 0; indexCounter < placementBlackList.length(); indexCounter++) {
            int blackListedPosition;
            try {
                // Each entry has its own try, so one entry that is not an integer is logged and
                // the rest of the blacklist is still applied.
                blackListedPosition = placementBlackList.getInt(indexCounter);
                String cacheKey = createDataCacheKey(currentUnitName, blackListedPosition);
                TBLHomePageItem blackListedHomePageItem = mUnitCache.get(cacheKey);
                if (blackListedHomePageItem != null) {
                    blackListedHomePageItem.setItemToUnSwappable();
                }
            } catch (Throwable e) {
                TBLLogger.e(TAG, "unable to get blacklisted position", e);
            }
        }
    }

    private void updateHomePageItemsWithCorrespondingRecommendations(final List<Integer> validPositionList, final List<TBLRecommendationItem> tblRecommendationList, final String callerUnitName) {
        // Sorting first makes recommendation i land on the i-th smallest valid position, whatever
        // order the config listed them in.
        List<Integer> sortedValidPositionList = TBLHomePageConfigUtil.sortByPositions(validPositionList);
        attachRecommendationToTBLHomePageUnit(sortedValidPositionList, tblRecommendationList, callerUnitName);
    }


    //******************************************************
    // [START]  - Notifying listeners
    //*****************************************************
    private synchronized List<WeakReference<OnGlobalDataProviderListener>> copyListeners() {
        return new ArrayList<>(mOnGlobalDataProviderListeners);
    }

    private void notifyUnitDataArrived(String unitName, List<TBLRecommendationItem> tblRecommendationItemList, String sessionId) {
        // Entries whose listener has been collected are logged and left in the set; they are
        // removed only through removeOnGlobalDataProviderListener.
        if (!mOnGlobalDataProviderListeners.isEmpty()) {
            Iterator iterator = copyListeners().iterator();
            while (iterator.hasNext()) {
                WeakReference<OnGlobalDataProviderListener> onGlobalDataProviderListenerReference = (WeakReference<OnGlobalDataProviderListener>) iterator.next();
                if (onGlobalDataProviderListenerReference.get() != null) {
                    onGlobalDataProviderListenerReference.get().onNewDataArrived(unitName, tblRecommendationItemList, sessionId);
                } else {
                    TBLLogger.d(TAG, "Unable to call onNewDataArrived, onGlobalDataProviderListener is null");
                }
            }
        }
    }

    /**
     * Public and not called by the fetch-failure path in this class. It notifies live listeners in
     * the same way as notifyUnitDataArrived.
     */
    public void notifyFailedToRetrieveNewData(String unitName) {
        if (!mOnGlobalDataProviderListeners.isEmpty()) {
            Iterator iterator = copyListeners().iterator();
            while (iterator.hasNext()) {
                WeakReference<OnGlobalDataProviderListener> onGlobalDataProviderListenerReference = (WeakReference<OnGlobalDataProviderListener>) iterator.next();
                if (onGlobalDataProviderListenerReference.get() != null) {
                    onGlobalDataProviderListenerReference.get().onFailedToRetrieveNewData(unitName);
                } else {
                    TBLLogger.d(TAG, "Unable to call onFailedToRetrieveNewData, onGlobalDataProviderListener is null");
                }
            }
        }
    }
    //******************************************************
    // [END]  - Notifying listeners
    //*****************************************************

    public ArrayList<TBLHomePageItem> getAllHomePageItemsForPageUnit(TBLHomePageUnit tblHomePageUnit) {
        ArrayList<TBLHomePageItem> tblHomePageItemArrayList = new ArrayList<>();
        if (mUnitCache != null) {
            // Iterates over a snapshot copy, so fetch threads may put into the cache meanwhile
            // without disturbing this loop.
            Map<String, TBLHomePageItem> currentSnapShot = mUnitCache.snapshot();
            for (Map.Entry<String, TBLHomePageItem> entry : currentSnapShot.entrySet()) {
                String key = entry.getKey();
                // Matches keys rebuilt from the unit name and item position, then returns the
                // items in whatever order the snapshot yields.
                if (key.equals(createDataCacheKey(tblHomePageUnit.getUnitName(), entry.getValue().getRelativePosition()))) {
                    tblHomePageItemArrayList.add(entry.getValue());
                }
            }
        } else {
            TBLLogger.d(TAG, "Unable to retrieve HomePageItems cache is null");
        }
        return tblHomePageItemArrayList;
    }

    /**
     * Rebuilds each key from the given unit name and the item's own relative position, so the list
     * from getAllHomePageItemsForPageUnit can be passed straight in. Items of another unit miss
     * and are left alone.
     */
    public void clearHomePageItemsForUnitFromCache(String unitName, ArrayList<TBLHomePageItem> tblHomePageItemArrayList) {
        String cacheKey;
        for (TBLHomePageItem tblHomePageItem : tblHomePageItemArrayList) {
            cacheKey = createDataCacheKey(unitName, tblHomePageItem.getRelativePosition());
            if (mUnitCache != null) {
                mUnitCache.remove(cacheKey);
            } else {
                TBLLogger.d(TAG, "Unable to remove HomePageItems cache is null");
            }
        }
    }

    public int getMaxFetchingRetryAttempts() {
        return mTBLHomePageConfig.getMaxFetchingRetryAttempts();
    }
}
