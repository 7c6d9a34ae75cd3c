/*
 * Reports network byte counters from Android `TrafficStats`, giving device-wide received and sent
 * totals and the same counts limited to this app's own uid, taken from `Process.myUid()`.
 */
package com.sky.core.player.sdk.debug.stats;

import android.net.TrafficStats;

final class DefaultTrafficStatsProvider implements TrafficStatsProvider {
    public DefaultTrafficStatsProvider() {}

    @Override
    public long getTotalRxBytes() {
        return TrafficStats.getTotalRxBytes();
    }

    @Override
    public long getTotalTxBytes() {
        return TrafficStats.getTotalTxBytes();
    }

    @Override
    public long getUidRxBytes() {
        return TrafficStats.getUidRxBytes(android.os.Process.myUid());
    }

    @Override
    public long getUidTxBytes() {
        return TrafficStats.getUidTxBytes(android.os.Process.myUid());
    }
}
