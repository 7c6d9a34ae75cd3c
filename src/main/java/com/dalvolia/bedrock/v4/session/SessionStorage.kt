package com.dalvolia.bedrock.v4.session

import kotlinx.coroutines.sync.Mutex

/**
 * File-level, so one lock is shared by all code in this file.
 */
private val settingsMutex = Mutex()
