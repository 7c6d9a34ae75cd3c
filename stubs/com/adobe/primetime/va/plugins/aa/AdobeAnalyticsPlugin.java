// Stand-in for the Adobe video heartbeat SDK (not served by Maven Central): only what the app calls.
package com.adobe.primetime.va.plugins.aa;

import com.adobe.primetime.core.plugin.IPlugin;

import java.util.Map;

public class AdobeAnalyticsPlugin implements IPlugin {
    private AdobeAnalyticsPluginConfig config;
    private Map<String, String> videoMetadata, adMetadata;

    public AdobeAnalyticsPlugin(AdobeAnalyticsPluginDelegate delegate) {
    }

    public void configure(AdobeAnalyticsPluginConfig config) { this.config = config; }

    public void setVideoMetadata(Map<String, String> data) { videoMetadata = data; }

    public void setAdMetadata(Map<String, String> data) { adMetadata = data; }
}
