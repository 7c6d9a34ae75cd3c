package com.cylara.identity.deeplink

import io.ktor.http.Url
import io.ktor.http.fullPath

/**
 * DEEPLINK
 *
 * Supported Deeplinks:
 *
 * - [CreateNewPassword] - For creating a new password from a reset password flow.
 * - [None] - A none deeplink, can be used to inform the app there's no deeplink available as a state.
 */
public sealed class Deeplink {

    /**
     * An empty deeplink instance. Used for telling the app that there is no Deeplink available as a
     * given state, instead of using null.
     */
    public object None : Deeplink()

    /**
     * Both values come from query parameters of a reset-password link.
     */
    public data class CreateNewPassword(val token: String, val code: String) : Deeplink() {

        public companion object : DeeplinkMatcher {

            /**
             * The path check is a substring match, so any path containing "reset-password"
             * qualifies; both parameters must also be present, even if empty.
             */
            override fun matches(url: Url): Boolean = url.fullPath.contains("reset-password") &&
                url.parameters.contains("token") &&
                url.parameters.contains("code")


            /**
             * Called only after matches, so both parameters exist; orEmpty only satisfies the
             * nullable lookup.
             */
            override fun parse(url: Url): Deeplink = CreateNewPassword(
                url.parameters["token"].orEmpty(),
                url.parameters["code"].orEmpty()
            )

        }

    }

}
