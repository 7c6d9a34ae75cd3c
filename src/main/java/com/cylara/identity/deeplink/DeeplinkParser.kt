package com.cylara.identity.deeplink

import io.ktor.http.Url

/**
 * DEEP LINK PARSER
 *
 * Some deeplinks (such as change password) are specific to our mobile apps.
 *
 * In these cases, we use this parser to convert the url into a [Deeplink] and return it to the app.
 */
public object DeeplinkParser {

    /**
     * Checked in order and the first match wins, so more specific matchers must come before
     * broader ones.
     */
    private val ALL_DEEPLINKS: List<DeeplinkMatcher> = listOf(
        Deeplink.CreateNewPassword
    )

    /**
     * Return a [Deeplink] instance based on the given [url]
     * @param url - A string representing the deeplink url
     * @return [Deeplink] - can be one of [Deeplink.None], [Deeplink.CreateNewPassword]
     */
    public fun parse(url: String?): Deeplink {
        // A null url yields None, as does a url that no matcher accepts.
        return url?.let {
            val parsed = Url(it)
            ALL_DEEPLINKS.firstOrNull { it.matches(parsed) }?.parse(parsed) ?: Deeplink.None
        } ?: Deeplink.None
    }

}
