package com.calrara.streamsentrycore.config

/**
 * The user's privacy choices (CCPA and GPP strings) that go with ad requests.
 */
data class AppDataProtection(val ccpa: String, val ccpaCaLspa: String, val gpp: String, val gppSid: String)
