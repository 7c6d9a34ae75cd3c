package com.dalvolia.bedrock.v4.client.profile

import com.dalvolia.bedrock.v4.client.Route
import com.dalvolia.bedrock.v4.client.authentication.model.Permission
import com.dalvolia.bedrock.v4.config.ClientUrl
import com.dalvolia.bedrock.v4.core.Service
import io.ktor.http.URLBuilder
import io.ktor.http.appendEncodedPathSegments

/**
 * Each builder below fills a caller-supplied URLBuilder in place. It copies only the protocol and
 * host from ClientUrl, so any port or base path the builder already holds is left as it is.
 */
internal class ProfileServiceImpl(
    private val supplyClient: TokenClientSupply,
) : Service(),
    ProfileService {
    private fun buildGetUserProfileUrl(
        url: ClientUrl,
        id: String,
        descriptor: String,
        it: URLBuilder,
    ) {
        it.apply {
            protocol = url.protocol
            host = url.host

            // Each part is appended with appendEncodedPathSegments, which does not percent-encode.
            // An id or descriptor holding '/', '?' or '#' would change the path or end it early.
            getPathParts(Route.PROFILE, id, descriptor).forEach { path ->
                appendEncodedPathSegments(path)
            }
        }
    }

    private fun buildUpdateProfileUrl(
        url: ClientUrl,
        id: String,
        descriptor: String,
        it: URLBuilder,
    ) {
        it.apply {
            protocol = url.protocol
            host = url.host

            getPathParts(Route.PROFILE, id, descriptor).forEach { path ->
                appendEncodedPathSegments(path)
            }
        }
    }

    private fun buildSearchProfileUrl(
        url: ClientUrl,
        email: String,
        it: URLBuilder,
    ) {
        it.apply {
            protocol = url.protocol
            host = url.host

            // The email becomes a raw path segment after Route.SEARCH_PROFILE. Characters such as
            // '+' or '@' go out unescaped.
            getPathParts(Route.SEARCH_PROFILE, email).forEach { path ->
                appendEncodedPathSegments(path)
            }
        }
    }

    private fun buildDeleteProfileWithOneTimeCodeUrl(
        url: ClientUrl,
        id: String,
        email: String,
        it: URLBuilder,
    ) {
        it.apply {
            protocol = url.protocol
            host = url.host

            // This uses the same Route.PROFILE layout as get and update, with the email in the
            // third slot where the others put the descriptor.
            getPathParts(Route.PROFILE, id, email).forEach { path ->
                appendEncodedPathSegments(path)
            }
        }
    }

    private fun buildGetPreferencesUrl(
        url: ClientUrl,
        id: String,
        descriptor: String,
        it: URLBuilder,
    ) {
        it.apply {
            protocol = url.protocol
            host = url.host

            getPathParts(Route.PREFERENCE_PROFILE, id, descriptor).forEach { path ->
                appendEncodedPathSegments(path)
            }
        }
    }

    private fun buildUpdatePreferencesUrl(
        url: ClientUrl,
        id: String,
        descriptor: String,
        it: URLBuilder,
    ) {
        it.apply {
            protocol = url.protocol
            host = url.host

            getPathParts(Route.PREFERENCE_PROFILE, id, descriptor).forEach { path ->
                appendEncodedPathSegments(path)
            }
        }
    }

    /**
     * Asks for a read-write refresh token. The meaning of the true flag is not shown here, so keep
     * it as it is.
     */
    override suspend fun refreshEntitlements(): Result<RefreshToken> =
        getRefreshToken(
            Permission.READ_WRITE,
            true,
        )

    private fun buildUpdateEmailUrl(
        url: ClientUrl,
        id: String,
        descriptor: String,
        urlBuilder: URLBuilder,
    ) {
        urlBuilder.apply {
            protocol = url.protocol
            host = url.host

            getPathParts(Route.UPDATE_EMAIL, id, descriptor).forEach { path ->
                appendEncodedPathSegments(path)
            }
        }
    }

    private fun buildUpdateEmailWithCodeUrl(
        url: ClientUrl,
        id: String,
        descriptor: String,
        urlBuilder: URLBuilder,
    ) {
        urlBuilder.apply {
            protocol = url.protocol
            host = url.host

            // This is the same path as buildUpdateEmailUrl. The two calls can differ only in the
            // request that uses the URL, not in the URL itself.
            getPathParts(Route.UPDATE_EMAIL, id, descriptor).forEach { path ->
                appendEncodedPathSegments(path)
            }
        }
    }
}
