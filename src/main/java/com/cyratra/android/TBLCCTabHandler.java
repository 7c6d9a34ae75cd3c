/*
 * Opens URLs either in a Chrome Custom Tab or in a browser through an ACTION_VIEW intent. The
 * constructor decides whether custom tabs are supported and whether the context is an Activity,
 * and every other method does nothing when support is off. `bindCustomTabsService` connects to
 * Chrome's service, warms it up and keeps the client, `getSession` lazily creates one session from
 * that client, and `unbindCustomTabsService` drops all three. `mIsChromeTabLaunched` blocks a
 * second tab until a caller resets it.
 */
package com.cyratra.android;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.customtabs.CustomTabsSession;

import com.cyratra.android.utils.TBLLogger;
import com.cyratra.android.utils.TBLOnClickHelper;

public class TBLCCTabHandler {

    private static final String TAG = "TBLCCTabHandler";

    /**
     * Package of the browser whose custom tabs service is bound.
     */
    private static final String CUSTOM_TAB_PACKAGE_NAME = "com.android.chrome";

    /**
     * Set only when custom tabs are supported, which is why the methods check
     * `mIsCustomTabsSupported` before touching it.
     */
    private Context mContext;
    private boolean mIsCustomTabsSupported;

    //Regular Chrome tab
    private boolean mIsChromeTabLaunched = false;

    // Whether the context is an Activity or not.
    private boolean mIsContextActivity = false;

    //Custom Chrome tabs
    private CustomTabsClient mCustomTabsClient = null;
    private CustomTabsSession mCustomTabsSession = null;
    private CustomTabsServiceConnection mCustomTabsServiceConnection = null;

    public TBLCCTabHandler(Context context) {
        if (!TBLOnClickHelper.areChromeCustomTabsSupported(context)) {
            mIsCustomTabsSupported = false;
            TBLLogger.d(TAG, "CCTabHelper cannot be activated without CCTab code compiled with app.");
        } else {
            mIsCustomTabsSupported = true;
            mContext = context;
            // This flag decides three things: custom tab versus plain browser, whether unbinding
            // is attempted, and whether the browser intent needs `FLAG_ACTIVITY_NEW_TASK`.
            mIsContextActivity = context instanceof Activity;

            if (!mIsContextActivity) {
                TBLLogger.w(TAG, "Widget should be created using Activity context if possible");
            }
        }
    }

    public void bindCustomTabsService() {
        if (!mIsCustomTabsSupported) return;

        try {
            mCustomTabsServiceConnection = new CustomTabsServiceConnection() {
                @Override
                public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient customTabsClient) {
                    mCustomTabsClient = customTabsClient;
                    if (mCustomTabsClient != null) {
                        try {
                            // A warmup failure is only logged, and the client is still kept for
                            // sessions.
                            mCustomTabsClient.warmup(0);
                        } catch (Exception e) {
                            TBLLogger.e(TAG, "CustomTabs warmup issue: " + e.getMessage());
                        }
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    // Clearing the client makes the next `getSession` drop the cached session.
                    mCustomTabsClient = null;
                }
            };

            // A bind failure only produces a log entry, and the client then stays null.
            CustomTabsClient.bindCustomTabsService(mContext, CUSTOM_TAB_PACKAGE_NAME, mCustomTabsServiceConnection);
        } catch (Exception e) {
            TBLLogger.e(TAG, "bindCustomTabsService :: failed bind custom tab service : " + e.toString());
        }
    }

    public void unbindCustomTabsService() {
        if (!mIsCustomTabsSupported) return;

        if (mCustomTabsServiceConnection != null) {
            // The service is unbound for any context. The fields are reset either way, so
            // `getSession` returns null afterwards.
            if (mContext != null) {
                try {
                    mContext.unbindService(mCustomTabsServiceConnection);
                } catch (Exception e) {
                    TBLLogger.e(TAG, "unbindCustomTabsService :: failed to unbind custom tab service : " + e.toString());
                }
            }
            mCustomTabsServiceConnection = null;
            mCustomTabsSession = null;
            mCustomTabsClient = null;
        }
    }

    private CustomTabsSession getSession() {
        if (!mIsCustomTabsSupported) return null;

        // A session is created once per connected client and reused, and it is discarded as soon
        // as the client is gone.
        if (mCustomTabsClient == null) {
            mCustomTabsSession = null;
        } else if (mCustomTabsSession == null) {
            mCustomTabsSession = mCustomTabsClient.newSession(null);
        }
        return mCustomTabsSession;
    }

    public void openUrlInTabsOrBrowser(String url) {
        if (!mIsCustomTabsSupported) return;

        try {
            if (mIsCustomTabsSupported && mIsContextActivity) {
                openChromeTab(url);
            } else {
                openNativeBrowser(url);
            }
        } catch (Exception e) {
            // Launch failures are logged here instead of reaching the caller.
            TBLLogger.e(TAG, "openUrlInTabsOrBrowser :: failed to open url " + e.toString());
        }
    }

    private void openChromeTab(String url) {
        // After one launch, later calls do nothing until `setChromeTabLaunched(false)` is called.
        if (mIsCustomTabsSupported && !mIsChromeTabLaunched) {
            TBLLogger.d(TAG, "openChromeTab :: opening ad in a ChromeTab");
            mIsChromeTabLaunched = true;

            // `getSession` returns null when no client is connected, so the tab is then built
            // without a session.
            new CustomTabsIntent.Builder(getSession())
                    .build()
                    .launchUrl(mContext, Uri.parse(url));
        }
    }

    private void openNativeBrowser(String url) {
        if (mIsCustomTabsSupported) {
            TBLLogger.d(TAG, "openNativeBrowser :: opening add");

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (!mIsContextActivity) {
                // Starting an activity from a non-Activity context requires
                // `FLAG_ACTIVITY_NEW_TASK`.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                TBLLogger.d(TAG, "Widget is not using Activity context, so browser will be opened with Intent.FLAG_ACTIVITY_NEW_TASK flag");
            }
            mContext.startActivity(intent);
        }
    }

    public boolean isCustomTabsSupported() {
        return mIsCustomTabsSupported;
    }

    public boolean isChromeTabLaunched() {
        return mIsChromeTabLaunched;
    }

    public void setChromeTabLaunched(boolean chromeTabLaunched) {
        mIsChromeTabLaunched = chromeTabLaunched;
    }
}
