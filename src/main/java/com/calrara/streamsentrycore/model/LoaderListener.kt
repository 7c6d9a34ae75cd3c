package com.calrara.streamsentrycore.model

/**
 * onSuccess may still carry a non-fatal ConfigError, defaulting to null when loading went cleanly.
 */
interface LoaderListener {
    /**
     * called when config loader has completed
     */
    fun onSuccess(withError: ConfigError? = null)

    /**
     * called when there's an error with the config loader
     */
    fun onError(configError: ConfigError)
}
