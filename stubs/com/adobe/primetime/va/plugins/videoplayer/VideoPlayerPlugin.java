// Stand-in for the Adobe video heartbeat SDK (not served by Maven Central): only what the app calls.
package com.adobe.primetime.va.plugins.videoplayer;

import com.adobe.primetime.core.ICallback;
import com.adobe.primetime.core.plugin.IPlugin;

public class VideoPlayerPlugin implements IPlugin {
    private final VideoPlayerPluginDelegate delegate;
    private VideoPlayerPluginConfig config;

    public VideoPlayerPlugin(VideoPlayerPluginDelegate delegate) { this.delegate = delegate; }

    public void configure(VideoPlayerPluginConfig config) { this.config = config; }

    public void trackVideoLoad() { }

    public void trackVideoUnload() { }

    public void trackSessionStart() { }

    public void trackPlay() { }

    public void trackPause() { }

    /**
     * Tracks nothing and runs the callback at once, where the SDK first processes the complete
     * event.
     */
    public void trackComplete(ICallback callback) { if (callback != null) callback.call(null); }

    public void trackAdStart() { }

    public void trackAdComplete() { }

    public void trackSeekStart() { }

    public void trackSeekComplete() { }
}
