/*
 * Keeps a pool of invisible preloaded TBLWebViews, keyed by each WebView's hashCode, so that a
 * placement can take one that has already loaded a template page. Preloading waits for both the
 * configuration (onReady, which also sets the pool size) and a publisher name, and is skipped for
 * users in the preload-disabled A/B group; whichever of the two arrives second starts it. A caller
 * takes a view through getPreloadedWebView, which adds a replacement, then can look up its manager
 * by hash and push placement parameters to the page. Resource-load failures are counted, and once
 * they reach the configured amount the pool is emptied and a report is sent.
 */
package com.cyratra.android.tblweb;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.cyratra.android.TBLABTestAllocator;
import com.cyratra.android.TBLARAHandler;
import com.cyratra.android.TBLPreloadedWebViewCallbacks;
import com.cyratra.android.TBLWebView;
import com.cyratra.android.global_components.TBLOnReadyListener;
import com.cyratra.android.global_components.advertisingid.TBLAdvertisingIdInfo;
import com.cyratra.android.global_components.configuration.TBLConfigManager;
import com.cyratra.android.global_components.monitor.TBLMonitorHelper;
import com.cyratra.android.global_components.network.TBLNetworkManager;
import com.cyratra.android.global_components.network.requests.kusto.TBLGlobalMessageKustoReport;
import com.cyratra.android.global_components.session.TBLSessionHolder;
import com.cyratra.android.tblweb.ml_events.MLEventsManager;
import com.cyratra.android.utils.TBLLogger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TBLWebViewPreloader implements TBLOnReadyListener, TBLPreloadedWebViewCallbacks {

    private static final String TAG = TBLWebViewPreloader.class.getSimpleName();
    private static final String PRELOAD_TEMPLATE_URL = "https://cdn.cyratra.com/shared/preload_template.html?";
    private static final String MOBILE_LOADER_PUSH_PLACEMENT_PARAMETERS_MESSAGE = "preloadWebViewFlow";
    private static final String CONFIGURATION_KEY_FOR_AMOUNT_OF_PRELOADED_WEBVIEWS = "numberOfPreloadedWebViews";
    private static final String TARGET_TYPE_KEY = "targetType";
    private static final String CONTAINER_KEY = "container";
    private static final String PLACEMENT_KEY = "placement";
    private static final String MODE_KEY = "mode";
    private static final String PAGE_TYPE_KEY = "pageType";
    private static final String PAGE_ID_KEY = "pageId";
    private static final String PAGE_URL_KEY = "pageUrl";
    private static final String CONTAINER_VALUE = "taboola";
    private static final String PUBLISHER_KEY = "publisher=";

    private final TBLARAHandler araHandler;
    private final TBLABTestAllocator abTestAllocator;
    private final TBLConfigManager configManager;
    private final TBLAdvertisingIdInfo advertisingIdInfo;
    private final TBLMonitorHelper monitorHelper;
    private final TBLNetworkManager networkManager;
    private final TBLSessionHolder sessionHolder;
    private final Context applicationContext;

    /**
     * Set only by onReady from the configuration, with a default of 0. While it is 0,
     * preloadWebViews creates nothing.
     */
    private int amountOfPreloadedWebViews = 0;
    /**
     * Incremented in preloadedWebViewFailedToLoadResources and reset to 0 only when it reaches
     * amountOfPreloadedWebViews.
     */
    private int amountOfFailedPreloadedWebViews = 0;
    /**
     * Each key is the hashCode of the entry's TBLWebView, the same value that
     * removePreloadedWebView, getTBLWebViewManager and the failure callback use to find the entry.
     */
    private final HashMap<Integer, TBLPreloadedWebView> preloadedWebViewPool = new HashMap<>();
    private String publisherName;
    private boolean wasConfigurationInitialized = false;

    public TBLWebViewPreloader(@NonNull Context applicationContext, @NonNull TBLMonitorHelper monitorHelper,
                               @NonNull TBLAdvertisingIdInfo advertisingIdInfo,
                               @NonNull TBLConfigManager configManager, @NonNull TBLSessionHolder sessionHolder,
                               @NonNull TBLNetworkManager networkManager, @NonNull TBLARAHandler araHandler,
                               @NonNull TBLABTestAllocator abTestAllocator) {
        this.applicationContext = applicationContext;
        this.monitorHelper = monitorHelper;
        this.advertisingIdInfo = advertisingIdInfo;
        this.configManager = configManager;
        this.sessionHolder = sessionHolder;
        this.networkManager = networkManager;
        this.araHandler = araHandler;
        this.abTestAllocator = abTestAllocator;
        // The subscription lets onReady or onError run once the configuration is available. Both
        // of them unsubscribe.
        configManager.subscribeToConfigurationChanges(this);
    }

    public void setPublisherName(String publisherName) {
        this.publisherName = publisherName;
        // Calling this again with a new name reruns preloading, which rebuilds the pool for that
        // publisher when the other conditions hold.
        preloadWebViews();
    }

    void preloadWebViews() {
        if (!wasConfigurationInitialized || TextUtils.isEmpty(publisherName) ||
                abTestAllocator.isUserAllocatedToPreloadDisabledGroup()){
            TBLLogger.d(TAG, "Unable to preload webviews because either: " +
                            "configured initialized -> " + wasConfigurationInitialized + " " +
                            "publisher name is empty -> " + TextUtils.isEmpty(publisherName) + " " +
                            "user is allocated to the disabled group " + abTestAllocator.
                            isUserAllocatedToPreloadDisabledGroup());
            return;
        }
        // If the pool already holds at least the configured count (for example 2 views with an
        // amount of 2), each view is destroyed and the pool cleared, so it ends with exactly the
        // configured count. If it holds fewer, the existing entries are kept and the new ones are
        // added on top of them.
        if (preloadedWebViewPool.size() >= amountOfPreloadedWebViews) {
            for (Map.Entry<Integer, TBLPreloadedWebView> preloadedWebView : preloadedWebViewPool.entrySet()) {
                TBLPreloadedWebView preloadedWebViewObject = preloadedWebView.getValue();
                if (preloadedWebViewObject != null) {
                    preloadedWebViewObject.getPreloadedWebView().destroy();
                }
            }
            preloadedWebViewPool.clear();
        }
        // Each new view starts loading its template page right away, inside
        // createPreloadedWebView.
        for (int i = 0; i < amountOfPreloadedWebViews; i++) {
            TBLPreloadedWebView preloadedWebView = createPreloadedWebView(publisherName);
            preloadedWebViewPool.put(preloadedWebView.getPreloadedWebView().hashCode(), preloadedWebView);
        }
    }

    public TBLWebView getPreloadedWebView() {
        TBLPreloadedWebView chosenPreloadedWebView = null;
        // A null return means no view is available. Callers must also handle null when every entry
        // is marked as failed.
        if (preloadedWebViewPool.isEmpty()) {
            TBLLogger.d(TAG, "preloaded webview pool is empty");
            return null;
        }
        // Takes the first entry in HashMap iteration order that has not failed, so the choice is
        // not tied to creation order.
        for (Map.Entry<Integer, TBLPreloadedWebView> preloadedWebView : preloadedWebViewPool.entrySet()) {
            if (preloadedWebView.getValue() != null && !preloadedWebView.getValue().getDidWebViewFailToLoadResources()) {
                chosenPreloadedWebView = preloadedWebView.getValue();
                break;
            }
        }
        if (chosenPreloadedWebView != null) {
            // A replacement is created and added so that the pool refills at once. The chosen
            // entry itself stays in the pool here; removePreloadedWebView is the method that drops
            // a single entry by hash.
            TBLPreloadedWebView newPreloadedWebView = createPreloadedWebView(publisherName);
            preloadedWebViewPool.put(newPreloadedWebView.getPreloadedWebView().hashCode(), newPreloadedWebView);
            return chosenPreloadedWebView.getPreloadedWebView();
        } else {
            return null;
        }
    }

    private TBLPreloadedWebView createPreloadedWebView(String publisherName) {
        final TBLWebView preloadedWebView = new TBLWebView(applicationContext, this);
        preloadedWebView.setVisibility(View.INVISIBLE);
        final TBLWebViewManager webViewManager = createPreloadedWebViewManager(preloadedWebView);
        // Registration happens before loadUrl, so the manager is in place when the template page
        // begins loading.
        webViewManager.registerWebView();
        preloadedWebView.loadUrl(getTemplateUrl(publisherName));
        return new TBLPreloadedWebView(preloadedWebView, webViewManager);
    }

    private TBLWebViewManager createPreloadedWebViewManager(TBLWebView webView) {
        // Each preloaded view gets its own manager and its own MLEventsManager. The null and false
        // arguments fill slots that this flow does not supply.
        return new TBLWebViewManager(null, webView,
                networkManager, null, advertisingIdInfo,
                configManager, new MLEventsManager("sendABTestEvents"),
                monitorHelper, null, sessionHolder,
                null, araHandler, abTestAllocator, false);
    }

    /**
     * Example: publisher "demo" with allocation enabled and group value G gives the template
     * address followed by "publisher=demo&trc_evi=G". With allocation off, only the publisher
     * parameter is added. The name is appended as given, with no encoding.
     */
    private String getTemplateUrl(String publisherName) {
        StringBuilder url = new StringBuilder();
        url.append(PRELOAD_TEMPLATE_URL);
        url.append(PUBLISHER_KEY).append(publisherName);
        if (abTestAllocator.getIsAllocationEnabled()) {
            url.append("&trc_evi=").append(abTestAllocator.getAllocatedUserGroup());
        }
        return url.toString();
    }

    void removePreloadedWebView(int hash) {
        preloadedWebViewPool.remove(hash);
    }

    /**
     * Returns null both for an unknown hash and for a key mapped to null.
     */
    TBLWebViewManager getTBLWebViewManager(int hash) {
        if (preloadedWebViewPool.containsKey(hash)) {
            TBLPreloadedWebView preloadedWebView = preloadedWebViewPool.get(hash);
            if (preloadedWebView != null) {
                return preloadedWebView.getWebViewManager();
            }
        }
        return null;
    }

    public void sendPushCommandsToPreloadedWebView(TBLWebViewManager webViewManager, String pageType, String pageId,
                                                   String pageUrl, String mode, String placementName,
                                                   String targetType, String cseg) {
        // A null manager, such as one returned by getTBLWebViewManager for an unknown hash, makes
        // this call do nothing.
        if (webViewManager == null) {
            return;
        }
        final JSONObject placementProperties = new JSONObject();
        try {
            placementProperties.put(PAGE_TYPE_KEY, pageType);
            placementProperties.put(PAGE_ID_KEY, pageId);
            placementProperties.put(PAGE_URL_KEY, pageUrl);
            placementProperties.put(MODE_KEY, mode);
            placementProperties.put(CONTAINER_KEY, CONTAINER_VALUE);
            placementProperties.put(PLACEMENT_KEY, placementName);
            placementProperties.put(TARGET_TYPE_KEY, targetType);
            // cseg is optional and its key is left out when it is null. Any other null value
            // passed to put removes that key instead of storing it.
            if (cseg != null) {
                placementProperties.put("cseg", cseg);
            }
            // The whole property set is sent as one JSON string under the "preloadWebViewFlow"
            // event name. An exception anywhere above skips the send and is only logged.
            webViewManager.emitTaboolaBridgeEventForPreloadFlow(MOBILE_LOADER_PUSH_PLACEMENT_PARAMETERS_MESSAGE, placementProperties.toString());
        } catch (Exception exception) {
            TBLLogger.e(TAG, "Error creating placementProperties JSON object", exception);
        }
    }

    @Override
    public void onReady() {
        wasConfigurationInitialized = true;
        // A missing key falls back to 0, which turns preloading off.
        amountOfPreloadedWebViews = configManager.getConfigValue(CONFIGURATION_KEY_FOR_AMOUNT_OF_PRELOADED_WEBVIEWS, 0);
        preloadWebViews();
        // Unsubscribing makes this a one-time setup, so later configuration changes do not resize
        // the pool.
        configManager.unsubscribeFromConfigurationChanges(this);
    }

    @Override
    public void onError(String errorReason) {
        if (!TextUtils.isEmpty(errorReason)) {
            TBLLogger.d(TAG, "There was an error getting the configuration " + errorReason);
        }
        // wasConfigurationInitialized stays false after an error, so preloadWebViews returns early
        // from then on.
        configManager.unsubscribeFromConfigurationChanges(this);
    }

    @Override
    public void preloadedWebViewFailedToLoadResources(WebView preloadedWebView) {
        // The pool uses this same hashCode as its key, so a view that is not in the pool is not
        // counted.
        int webViewHash = preloadedWebView.hashCode();
        if (preloadedWebViewPool.containsKey(webViewHash)) {
            TBLPreloadedWebView preloadedWebViewObj = preloadedWebViewPool.get(webViewHash);
            if (preloadedWebViewObj != null) {
                preloadedWebViewObj.setDidWebViewFailToLoadResources(true);
                amountOfFailedPreloadedWebViews++;
            }
        }
        // Example: with 3 configured views, the third counted failure clears the pool, resets the
        // counter and sends one report, and getPreloadedWebView then returns null. With a
        // configured amount of 0, any call clears the pool and sends the report.
        if (amountOfFailedPreloadedWebViews >= amountOfPreloadedWebViews) {
            preloadedWebViewPool.clear();
            amountOfFailedPreloadedWebViews = 0;
            networkManager.getKustoHandler().sendEventToKusto(new TBLGlobalMessageKustoReport(TAG + " all preloaded webviews failed to load"), null);
        }
    }
}
