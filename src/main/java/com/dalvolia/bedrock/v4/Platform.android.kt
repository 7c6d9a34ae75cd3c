/*
 * Android bindings of the platform value and the I/O dispatcher.
 */
package com.dalvolia.bedrock.v4

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/**
 * Builds a new AndroidPlatform on each read.
 */
val platform: Platform
    get() = AndroidPlatform()

val bedrockDispatcher: CoroutineDispatcher = Dispatchers.IO
