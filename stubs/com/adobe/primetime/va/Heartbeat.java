// Stand-in for the Adobe video heartbeat SDK (not served by Maven Central): only what the app calls.
package com.adobe.primetime.va;

import com.adobe.primetime.core.plugin.IPlugin;

import java.util.List;

public class Heartbeat {
    private final List<IPlugin> plugins;
    private HeartbeatConfig config;

    public Heartbeat(HeartbeatDelegate delegate, List<IPlugin> plugins) {
        this.plugins = plugins;
    }

    public void configure(HeartbeatConfig config) {
        this.config = config;
    }

    public void destroy() {
        plugins.clear();
    }
}
