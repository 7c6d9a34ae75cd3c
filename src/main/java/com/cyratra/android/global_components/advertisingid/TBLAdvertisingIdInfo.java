/*
 * Fetches the advertising id and the limit-ad-tracking flag from Google Play services on a new
 * background thread. Both are stored in volatile fields that any thread can read, and the outcome
 * is posted to an optional callback on the main thread.
 */
package com.cyratra.android.global_components.advertisingid;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cyratra.android.utils.TBLLogger;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/** The device's advertising id, fetched once in the background and kept. */
public class TBLAdvertisingIdInfo {
    private static final String TAG = TBLAdvertisingIdInfo.class.getSimpleName();
    private volatile String mAdvertisingId;
    private volatile boolean mLimitedAdTrackingEnabled;

    public interface AdvertisingIdCallback {
        void onIdRetrieved(String adId);

        void onIdUnavailable();
    }

    public String getAdvertisingId() {
        return mAdvertisingId;
    }

    public boolean isLimitedAdTrackingEnabled() {
        return mLimitedAdTrackingEnabled;
    }

    public void updateAdvertisingIdAsync(final Context context, final AdvertisingIdCallback callback) {
        // Bound to the main looper, so the callback runs on the main thread whichever thread
        // called.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String id = null;
                try {
                    // This call blocks and is refused on the main thread, hence the worker thread.
                    AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    id = info.getId();
                    mLimitedAdTrackingEnabled = info.isLimitAdTrackingEnabled();
                    // The fields change only on success; a failure leaves any earlier id and flag
                    // in place.
                    mAdvertisingId = id;
                } catch (Throwable e) {
                    TBLLogger.d(TAG, "advertising id unavailable: " + e);
                }
                final String result = id;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null callback, as passed by init, means the result is only stored. A
                        // null id, whether from failure or from getId, is reported as unavailable.
                        if (callback == null) return;
                        if (result != null) callback.onIdRetrieved(result);
                        else callback.onIdUnavailable();
                    }
                });
            }
        }).start();
    }
}
