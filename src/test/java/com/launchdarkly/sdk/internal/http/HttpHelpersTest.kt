/*
 * Checks that concatenateUriPath joins a base URI and a path one segment at a time, dropping empty
 * segments.
 */
package com.launchdarkly.sdk.internal.http

import org.junit.Assert.assertEquals
import org.junit.Test
import java.net.URI

class HttpHelpersTest {
    @Test fun pathIsJoinedAsSegmentsWithoutEmptyOnes() {
        assertEquals(URI("https://flags.example/sdk/evalx/contexts"),
            HttpHelpers.concatenateUriPath(URI("https://flags.example/sdk/"), "/evalx//contexts/"))
    }
}
