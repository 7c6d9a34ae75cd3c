/*
 * Holds shared app settings, including a fixed Chromecast receiver id, and is open for
 * subclassing.
 */
package com.brarelia.newsappcommon.application

open class BaseConfig {

    /**
     * The Insights URL
     */
    var insightsUrl: String? = null
        private set

    /**
     * Receiver application id used for Chromecast
     */
    val castApplicationId: String? = "CC1AD845"

}
