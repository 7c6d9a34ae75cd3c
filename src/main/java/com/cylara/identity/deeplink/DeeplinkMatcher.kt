package com.cylara.identity.deeplink

import io.ktor.http.Url

/** Tells whether a link is one kind of deeplink, and reads it. */
public interface DeeplinkMatcher {
    public fun matches(url: Url): Boolean
    public fun parse(url: Url): Deeplink
}
