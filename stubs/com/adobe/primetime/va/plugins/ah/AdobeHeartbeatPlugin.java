// Stand-in for the Adobe video heartbeat SDK (not served by Maven Central): only what the app calls.
package com.adobe.primetime.va.plugins.ah;

import com.adobe.primetime.core.plugin.IPlugin;

public class AdobeHeartbeatPlugin implements IPlugin {
    private AdobeHeartbeatPluginConfig config;

    public AdobeHeartbeatPlugin(AdobeHeartbeatPluginDelegate delegate) {
    }

    public void configure(AdobeHeartbeatPluginConfig config) { this.config = config; }
}
