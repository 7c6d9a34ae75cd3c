/*
 * Gives internal coroutine work the IO dispatcher, read again on each access.
 */
package com.sky.core.player.addon.common.internal

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

internal val coroutineDispatcher get(): CoroutineDispatcher = Dispatchers.IO
