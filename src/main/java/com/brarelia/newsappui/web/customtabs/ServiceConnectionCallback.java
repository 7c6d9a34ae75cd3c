package com.brarelia.newsappui.web.customtabs;

import android.support.customtabs.CustomTabsClient;

/**
 * Receives connect and disconnect events for the Custom Tabs service; the client is only handed
 * over on connect.
 */
public interface ServiceConnectionCallback {
    /**
     * Called when the service is connected.
     * @param client a CustomTabsClient
     */
    void onServiceConnected(CustomTabsClient client);

    /**
     * Called when the service is disconnected.
     */
    void onServiceDisconnected();
}
