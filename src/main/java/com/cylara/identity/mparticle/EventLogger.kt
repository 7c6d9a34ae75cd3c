package com.cylara.identity.mparticle

import com.cylara.identity.network.responses.Profile

/**
 * Where the SDK sends its analytics; the host app passes one in when it starts the SDK.
 */
interface EventLogger {
    fun login(identity: UserIdentity)
    fun logout()
    fun updateIdentity(identity: UserIdentity)
    fun updateUserAttributes(attributes: Map<String, Any?>)
    fun logEvent(name: String, attributes: Map<String, Any?>)
}

fun Profile.asUserIdentity(): UserIdentity = UserIdentity(_id.orEmpty())
