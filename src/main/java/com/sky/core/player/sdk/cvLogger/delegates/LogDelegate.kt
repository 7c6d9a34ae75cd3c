/*
 * Defines a hook that runs on every logging call with a priority, a tag and a lazily built
 * message.
 */
package com.sky.core.player.sdk.cvLogger.delegates

import com.sky.core.player.sdk.cvLogger.CvLogPriority

/**
 * A LogDelegate is a mechanism whereby you can get a callback at every logging call, and put it
 * to some use.
 */
public interface LogDelegate {

    public fun log(
        priority: CvLogPriority,
        tag: String,
        message: () -> Any?,
    )

    /**
     * By default the tag passes through unchanged.
     */
    public fun trimLogTag(tag: String): String = tag

    public companion object
}
