/*
 * Default timeouts that AdvertisingConfiguration uses when a caller supplies none.
 */
package com.sky.core.player.sdk.addon

public class DefaultAdvertisingConfigurationTimeOuts {
    public companion object {
        public val VAC_DEFAULT_TIMEOUT: Long = 2_000L
        public val FW_BOOTSTRAP_DEFAULT_TIMEOUT: Long = 2_000L
        public val FW_IMPRESSION_DEFAULT_TIMEOUT: Long = 10_000L
    }
}
