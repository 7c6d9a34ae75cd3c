/*
 * Holds nullable session fields that all default to null and can mostly be set one at a time.
 * userAccessTokenExp, appAccess and features are read-only, so they can only be set when the
 * object is constructed.
 */
package com.dalvolia.bedrock.v4.session

import kotlinx.datetime.Instant

internal data class SessionMutator(
    var authToken: String? = null,
    var authTokenExp: Instant? = null,
    var cookie: String? = null,
    var userId: String? = null,
    var email: String? = null,
    var platform: String? = null,
    var firstname: String? = null,
    var lastname: String? = null,
    var userReadAccessToken: String? = null,
    val userAccessTokenExp: Instant? = null,
    var isEmailVerified: Boolean? = null,
    private val appAccess: Set<*> = emptySet<TenantConfiguration>(),
    private val features: Set<*> = emptySet<TenantConfiguration>(),
    var userSession: UserSession? = null,
)
