/*
 * Checks that HlsManifestParser and DashManifestParser read the analytics and pause URLs, the
 * stream location and the inter-segment timeout from a master manifest. Each parser returns null
 * when a required part is missing.
 */
package com.velnodex.android.xml

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ManifestParserTest {

    private fun resource(name: String) = javaClass.getResource("/player/$name")!!.readText()

    @Test
    fun hlsMasterPlaylistWithAnalyticsTags() {
        val payload = HlsManifestParser.parse("http://stream.test/live/master.m3u8", resource("master.m3u8"))!!

        assertEquals("http://stream.test/csm/analytics;jsessionid=SID42", payload.analyticUrl)
        assertEquals("http://stream.test/csm/pause;jsessionid=SID42", payload.pauseUrl)
        // first variant: path cut at the last '/', session id from the analytics URL
        assertEquals("http://stream.test/csm/live/1234.m3u8;jsessionid=SID42?yo.x=1", payload.location)
        assertEquals(2600, payload.intersegmentTimeout)
        // blank lines are dropped from the re-served playlist
        assertEquals(7, payload.raw.lines().size)
    }

    @Test
    fun hlsWithoutStreamInfoIsRejected() {
        // A playlist with segments but no EXT-X-STREAM-INF variant gives null.
        assertNull(HlsManifestParser.parse("http://stream.test/live/x.m3u8", "#EXTM3U\n#EXTINF:6,\nseg1.ts"))
    }

    @Test
    fun dashManifestWithLocation() {
        val payload = DashManifestParser.parse(resource("live.mpd").toByteArray())!!

        assertEquals("http://stream.test/csm/analytics;jsessionid=SID7", payload.analyticUrl)
        assertEquals("http://stream.test/csm/pause;jsessionid=SID7", payload.pauseUrl)
        // The DASH location has the same ;jsessionid-then-query form as the HLS one, here with a
        // port kept in the host.
        assertEquals("http://stream.test:8080/csm/live/5678/manifest.mpd;jsessionid=SID7?yo.y=2", payload.location)
        assertEquals(2000, payload.intersegmentTimeout)
    }

    @Test
    fun dashLocationWithoutSessionIsRejected() {
        val mpd = "<MPD analytics=\"http://stream.test/a\"><Location>http://stream.test/other/manifest.mpd</Location></MPD>"
        // A Location without a jsessionid gives null even though the analytics attribute is
        // present.
        assertNull(DashManifestParser.parse(mpd.toByteArray()))
    }
}
