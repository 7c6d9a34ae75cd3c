// Stand-in for the Urban Airship push SDK (not served by Maven Central): channel registration callbacks.
package com.urbanairship.channel;

public interface AirshipChannelListener {
    void onChannelCreated(String channelId);
}
