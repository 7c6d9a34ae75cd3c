/*
 * Reduces click URLs to URL paths and feeds them to a DuplicationChecker, which flags
 * recommendations linking to a page the publisher also shows. A publisher URL contributes its own
 * path. A recommendation URL contributes the path of the URL carried in its "url" query parameter.
 * Both kinds are parsed on one TBLSerialExecutor, so the work runs off the caller's thread in
 * submission order. Each duplicate found is recorded per unit name and forwarded to the optional
 * DuplicationFoundListener.
 */
package com.cyratra.android.homepage;

import android.net.Uri;
import android.text.TextUtils;

import com.cyratra.android.threading.TBLSerialExecutor;
import com.cyratra.android.utils.TBLLogger;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class DuplicationAggregator {

    private static final String TAG = "DuplicationAggregator";

    /**
     * One serial executor for both add methods, so publisher and recommendation paths reach the
     * checker in the order they were submitted.
     */
    private final TBLSerialExecutor mTBLSerialExecutor = new TBLSerialExecutor();
    /**
     * Maps each unit name to the recommendation page paths found duplicated on it, appended in the
     * order the checker reports them.
     */
    private final ConcurrentHashMap<String, ArrayList<String>> mDuplication = new ConcurrentHashMap<>();
    private final DuplicationChecker mDuplicationChecker;
    private final DuplicationFoundListener mDuplicationFoundListener;

    public DuplicationAggregator(DuplicationFoundListener duplicationFoundListener) {
        mDuplicationFoundListener = duplicationFoundListener;
        // The checker reports through this callback, which updates mDuplication and then notifies
        // the outer listener.
        mDuplicationChecker = new DuplicationChecker(new DuplicationChecker.DuplicationAnalyzerListener() {
            @Override
            public void foundDuplication(String recPagePath, String unitName) {
                TBLLogger.d(TAG, "Duplication found !!! - Page path " + recPagePath + " on unitName " + unitName);

                // Callbacks arrive while the checker holds its own lock, so two of them never
                // interleave here. A path is either appended to the unit's existing list or starts
                // a new list.
                if (mDuplication.containsKey(unitName)) {
                    ArrayList<String> pagePathOnUnit = mDuplication.get(unitName);
                    if (pagePathOnUnit != null) {
                        pagePathOnUnit.add(recPagePath);
                    }
                } else {
                    ArrayList<String> pagePathOnUnit = new ArrayList<>();
                    pagePathOnUnit.add(recPagePath);
                    mDuplication.put(unitName, pagePathOnUnit);
                }
                if (mDuplicationFoundListener != null) {
                    mDuplicationFoundListener.onDuplicationFound(unitName);
                }
            }
        });
    }

    /**
     * Null or empty URLs are rejected on the caller's thread, and everything else is queued.
     */
    public void addPublisherClickUrlForDuplicationCheck(final String publisherClickUrl) {
        if (TextUtils.isEmpty(publisherClickUrl)) {
            TBLLogger.d(TAG, "Publisher click url is empty, nothing to add");
            return;
        }
        mTBLSerialExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // A URL without an http or https scheme is only logged, and parsing continues.
                    if (!doesUrlContainsProtocol(publisherClickUrl)) {
                        TBLLogger.e(TAG, String.format("Url provided to addPublisherClickUrlForDuplicationCheck doesn't contain protocol, url is %s", publisherClickUrl));
                    }
                    Uri uri = Uri.parse(publisherClickUrl);
                    String encodedItemPath = uri.getEncodedPath();
                    if (TextUtils.isEmpty(encodedItemPath)) {
                        TBLLogger.e(TAG, "Unable to add click url because item path is empty");
                        return;
                    }
                    mDuplicationChecker.addPublisherPagePathForDuplicationCheck(encodedItemPath);
                } catch (Throwable throwable) {
                    TBLLogger.e(TAG, String.format("Failed to addPublisherClickUrlForDuplicationCheck on clickUrl %s with message - %s", publisherClickUrl, throwable.getLocalizedMessage()));
                }
            }
        });
    }

    private boolean doesUrlContainsProtocol(String url) {
        return url.startsWith("https://") || url.startsWith("http://");
    }

    /**
     * unitName is passed through unchecked. A null unit name makes the checker's ConcurrentHashMap
     * lookup throw, and the catch below logs that.
     */
    public void addRecommendationClickUrlForDuplicationCheck(final String recommendationClickUrl, final String unitName) {
        if (TextUtils.isEmpty(recommendationClickUrl)) {
            TBLLogger.e(TAG, "Recommendation click url is empty");
            return;
        }
        mTBLSerialExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Uri uri = Uri.parse(recommendationClickUrl);
                    String publisherUrl = uri.getQueryParameter("url");
                    if (TextUtils.isEmpty(publisherUrl)) {
                        TBLLogger.d(TAG, String.format("Unable to check for duplication, recommendation click url doesn't hold key \"url\", See url - %s", recommendationClickUrl));
                        return;
                    }
                    Uri publisherUrlUri = Uri.parse(publisherUrl);
                    String encodedItemPath = publisherUrlUri.getEncodedPath();
                    if (TextUtils.isEmpty(encodedItemPath)) {
                        TBLLogger.e(TAG, String.format("Unable to check for duplication, item path is empty, See url - %s", recommendationClickUrl));
                        return;
                    }
                    mDuplicationChecker.addRecommendationPagePathForDuplicationCheck(encodedItemPath, unitName);
                } catch (Throwable throwable) {
                    TBLLogger.e(TAG, String.format("Failed to addRecommendationClickUrlForDuplicationCheck on recommendationClickUrl %s with message - %s", recommendationClickUrl, throwable.getLocalizedMessage()));
                }
            }
        });
    }

    /**
     * Empties the checker's publisher and recommendation paths and leaves its listener attached.
     * It runs on the calling thread, not the executor, so URLs queued earlier may still be added
     * after it returns.
     */
    public void clearData() {
        mDuplicationChecker.clearData();
    }

    /**
     * Also detaches the checker's listener. Matches are still tracked afterwards, but no longer
     * reach this aggregator.
     */
    public void clear() {
        clearData();
        mDuplicationChecker.clear();
    }

    public interface DuplicationFoundListener {
        void onDuplicationFound(String unitName);
    }

}
