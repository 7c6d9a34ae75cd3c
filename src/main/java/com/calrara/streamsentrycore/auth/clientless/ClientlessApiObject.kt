package com.calrara.streamsentrycore.auth.clientless

/**
 * Keys the clientless (no SDK) sign-in calls are signed with, and the device type they report.
 */
class ClientlessApiObject(val requestorId: String, val publicKey: String, val privateKey: String, val deviceType: String)
