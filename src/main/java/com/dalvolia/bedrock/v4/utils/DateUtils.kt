package com.dalvolia.bedrock.v4.utils

import kotlinx.datetime.Clock

/**
 * The current time as an ISO-8601 text, for the time stamp of errors raised on the client.
 */
internal fun formattedDate(): String = Clock.System.now().toString()
