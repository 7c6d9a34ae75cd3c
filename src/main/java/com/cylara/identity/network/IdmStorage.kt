/*
 * Keeps the IDM session token and profile in shared settings: IdmStorageImpl passes every get and
 * set straight to SharedSettingsHelper and holds no state of its own.
 */
package com.cylara.identity.network

import com.cylara.identity.SharedSettingsHelper
import com.cylara.identity.network.responses.Profile

interface IdmStorage {
    var sessionToken: String?
    var profile: Profile?
    val shouldBypassVPPA: Boolean
}

internal class IdmStorageImpl(private val settings: SharedSettingsHelper) : IdmStorage {
    override var sessionToken: String?
        get() = settings.getToken()
        set(value) = settings.setToken(value)
    override var profile: Profile?
        get() = settings.getProfile()
        set(value) = settings.setProfile(value)
    override val shouldBypassVPPA: Boolean get() = settings.shouldBypassVPPA
}

/**
 * A new random UUID string on each call.
 */
fun makeUUID(): String = java.util.UUID.randomUUID().toString()
