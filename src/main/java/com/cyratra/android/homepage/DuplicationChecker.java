/*
 * Matches recommendation page paths against publisher page paths in both directions, so whichever
 * side arrives second triggers the check. Publisher paths sit in one set shared by all units.
 * Recommendation paths are kept per unit name, each with a flag marking whether its duplication
 * was reported, so a path is reported at most once per unit. The add and check methods are
 * synchronized on the instance, and reports go to the listener while that lock is held.
 */
package com.cyratra.android.homepage;

import com.cyratra.android.utils.TBLLogger;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Checks recommendation page paths against publisher page paths for duplication
 */
public class DuplicationChecker {

    private static final String TAG = "DuplicationChecker";

    /**
     * Every distinct publisher path seen since the last clearData. The set is not kept per unit,
     * so one publisher path can match recommendations in several units.
     */
    private final HashSet<String> mPublisherPagePaths;
    /**
     * Maps unit name to its recommendation paths. A path's flag is false while unmatched and
     * becomes true once its duplicate has been reported for that unit.
     */
    private final ConcurrentHashMap<String, HashMap<String, Boolean>> mRecommendationPagePathsPerUnitName;
    private DuplicationAnalyzerListener mDuplicationAnalyzerListener;

    public DuplicationChecker(DuplicationAnalyzerListener duplicationAnalyzerListener) {
        mPublisherPagePaths = new HashSet<>();
        mRecommendationPagePathsPerUnitName = new ConcurrentHashMap<>();
        mDuplicationAnalyzerListener = duplicationAnalyzerListener;
    }

    /**
     * @param publisherPagePathToItem - a publisher page path to check against local recommendation collection
     */
    public synchronized void addPublisherPagePathForDuplicationCheck(String publisherPagePathToItem) {
        // Only a newly added publisher path is checked, because a repeat makes add return false.
        // For example, if units A and B both hold "/news/1" as false, adding "/news/1" flips both
        // flags to true and reports twice, once per unit.
        if (mPublisherPagePaths.add(publisherPagePathToItem)) {
            for (Map.Entry<String, HashMap<String, Boolean>> entry : mRecommendationPagePathsPerUnitName.entrySet()) {
                HashMap<String, Boolean> pagePathForCurrentUnitName = entry.getValue();
                if (pagePathForCurrentUnitName == null) {
                    continue;
                }
                if (pagePathForCurrentUnitName.containsKey(publisherPagePathToItem)) {
                    // Flags are only ever set to Boolean.TRUE or FALSE, so unboxing here never
                    // meets null.
                    boolean wasAlreadyConsumed = pagePathForCurrentUnitName.get(publisherPagePathToItem);
                    String currentUnitName = entry.getKey();
                    if (!wasAlreadyConsumed) {
                        pagePathForCurrentUnitName.put(publisherPagePathToItem, Boolean.TRUE);
                        notifyUponNewDuplicationFound(publisherPagePathToItem, currentUnitName);
                    } else {
                        TBLLogger.d(TAG, String.format("Duplication already consumed for %s on unitName %s", publisherPagePathToItem, currentUnitName));
                    }
                }
            }
        }
    }

    public synchronized void addRecommendationPagePathForDuplicationCheck(String recommendationPagePath, String unitName) {
        HashMap<String, Boolean> collection;
        // The first path for a unit creates that unit's map. A path already known for the unit is
        // dropped before any check, so re-adding a recommendation never reports it again.
        if (!mRecommendationPagePathsPerUnitName.containsKey(unitName)) {
            collection = new HashMap<>();
            collection.put(recommendationPagePath, Boolean.FALSE);
            mRecommendationPagePathsPerUnitName.put(unitName, collection);
        } else {
            collection = mRecommendationPagePathsPerUnitName.get(unitName);
            if (collection == null || collection.containsKey(recommendationPagePath)) {
                TBLLogger.d(TAG, String.format("Publisher pagePath %s already been checked for duplication", recommendationPagePath));
                return;
            }
            collection.put(recommendationPagePath, Boolean.FALSE);
        }

        // A new recommendation path is checked against the publisher paths seen so far. A matching
        // publisher path that arrives later is caught by addPublisherPagePathForDuplicationCheck
        // instead.
        performDuplicationCheckForRecommendationPagePath(recommendationPagePath, unitName, collection);
    }

    private synchronized void performDuplicationCheckForRecommendationPagePath(String recommendationPagePath, String unitName, HashMap<String, Boolean> collection) {
        if (mPublisherPagePaths.contains(recommendationPagePath)) {
            // The caller has just stored this flag as false, so a match normally reports here. The
            // other branch only covers a flag that is already true.
            if (collection.get(recommendationPagePath) != null && !collection.get(recommendationPagePath)) {
                collection.put(recommendationPagePath, Boolean.TRUE);
                notifyUponNewDuplicationFound(recommendationPagePath, unitName);
            } else {
                TBLLogger.d(TAG, String.format("Duplication already consumed for %s on unitName %s", recommendationPagePath, unitName));
            }
        } else {
            TBLLogger.d(TAG, String.format("No duplication found for page path %s on unitName %s", recommendationPagePath, unitName));
        }
    }

    /**
     * Once clear has detached the listener, matches still flip flags but are only logged here.
     */
    private synchronized void notifyUponNewDuplicationFound(String publisherPagePathToItem, String currentUnitName) {
        if (mDuplicationAnalyzerListener != null) {
            mDuplicationAnalyzerListener.foundDuplication(publisherPagePathToItem, currentUnitName);
        } else {
            TBLLogger.d(TAG, "Unable to notify duplication, mDuplicationAnalyzerListener");
        }
    }

    /**
     * Forgets every path and flag while keeping the listener, so a path reported before can be
     * reported again once both sides are re-added.
     */
    public synchronized void clearData() {
        mPublisherPagePaths.clear();
        mRecommendationPagePathsPerUnitName.clear();
    }

    /**
     * Drops the listener after clearing, so later matches are never delivered.
     */
    public synchronized void clear() {
        clearData();
        mDuplicationAnalyzerListener = null;
    }

    public interface DuplicationAnalyzerListener {
        void foundDuplication(String recPagePath, String unitName);
    }
}
