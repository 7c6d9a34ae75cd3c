package com.brarelia.tv

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.brarelia.newsappcommon.model.sync.FeedsService
import com.brarelia.tv.app.NewsTVApplication
import com.brarelia.tv.app.TVAppVals
import com.brarelia.tv.injection.D
import com.brarelia.tv.util.TVChangeReceiver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.StandInServer
import start.OldTvProgramApplication
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = OldTvProgramApplication::class)
class NewsTVAppTest {

    @Test
    fun startRegistersTheTvModule() {
        val app = ApplicationProvider.getApplicationContext<NewsTVApplication>()
        // The application's module, the TV injector and the common injector must be one object, so
        // code reaching D.I() from either package gets the TV module.
        assertSame(app.appModule, D.I())
        assertSame(D.I(), com.brarelia.newsappcommon.injection.D.I())
        assertTrue(D.I().appVals is TVAppVals)
    }

    @Test
    fun feedSyncLoadsTheConfigAndStoresTheTopPriorityFeed() = StandInServer(File("data/oldtv"), 18080).use { server ->
        assertEquals(FeedsService::class.java, D.I().appVals.feedsServiceClass)
        Robolectric.buildService(FeedsService::class.java, Intent().putExtra("EXTRA_REFRESH_IS_MANUAL", true))
                .create().startCommand(0, 1)
        val stories = { D.I().nbcModelStore.storiesForSectionid("cover").toBlocking().first() }
        // Waits up to 10 s, advancing the main looper 50 ms and sleeping 50 ms each round; the
        // assertions after it then report a sync that did not finish.
        val end = System.currentTimeMillis() + 10000
        while (stories().isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(50)
        }

        assertTrue(server.requests.contains("GET /config/brarelia-android/prod/1.0"))
        assertEquals(listOf("Storm moves up the coast", "Council votes on new park"), stories().map { it.title })
    }

    @Test
    fun tvChangeBroadcastIsPostedOnTheBus() {
        var got: Bundle? = null
        // Only the event bus calls onEvent, hence the unused suppression; the listener is
        // unregistered right after the broadcast.
        val listener = object {
            @Suppress("unused")
            fun onEvent(event: TVChangeReceiver.TVChangeEvent) { got = event.bundle }
        }
        D.I().eventBus.register(listener)
        TVChangeReceiver().onReceive(D.I().context, Intent("android.media.action.HDMI_AUDIO_PLUG").putExtra("android.media.extra.AUDIO_PLUG_STATE", 1))
        D.I().eventBus.unregister(listener)

        assertEquals(1, got!!.getInt("android.media.extra.AUDIO_PLUG_STATE"))
    }

    @Test
    fun captionStylerAppliesStoredSizeColourAndOpacity() {
        D.I().sharedPreferences.edit().putFloat("captions_size", 1.5f)
                .putInt("captions_color", 0xFF00FF00.toInt()).putInt("captions_opacity", 128).commit()
        val view = TextView(D.I().context)
        D.I().captionStyler.setupCaptionStyle(view)

        // Opacity 128 is 0x80, which takes the place of the colour's alpha byte: 0xFF00FF00
        // becomes 0x8000FF00.
        assertEquals(0x8000FF00.toInt(), view.currentTextColor)
        // Size is the caption dimension times the stored factor, 1.5.
        assertEquals(D.I().resources.getDimension(R.dimen.caption_font_size) * 1.5f, view.textSize, 0.01f)
    }

    @Test
    @Config(qualifiers = "xhdpi")
    fun captionSizeIsScaledOnceOnADenseScreen() {
        val view = TextView(D.I().context)
        D.I().captionStyler.setupCaptionStyle(view)

        // getDimension already returns pixels for xhdpi, so with no factor stored the text size
        // must equal it; scaling by the density of 2 again would double it.
        assertEquals(D.I().resources.getDimension(R.dimen.caption_font_size), view.textSize, 0.01f)
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(application = OldTvProgramApplication::class)
class PlaylistStateTest {
    /**
     * The playlist title comes from this feed's title, "Top Videos".
     */
    private val feed = D.I().objectMapper.readValue("""{"id": "cover", "type": "Section", "title": "Top Videos"}""",
            com.brarelia.newsappcommon.model.storables.Feed::class.java)
    private val items = listOf("a", "b", "c").map { com.brarelia.newsappcommon.model.storables.NewsItem(it) }

    @Test
    fun startsAtTheChosenItemAndRunsOutPastTheEnd() {
        // Started at items[1], "b"; two forward steps pass the end, after which there is no next
        // item and the current id is null.
        val playlist = com.brarelia.tv.util.CollectionIdPlaylistState(feed, items, items[1])
        assertEquals("b", playlist.currentId)
        playlist.forward()
        assertEquals("c", playlist.currentId)
        playlist.forward()
        assertEquals(false, playlist.canPlayNext())
        assertEquals(null, playlist.currentId)
    }

    @Test
    fun backStopsAtTheFirstItemAndSkipToFindsById() {
        // No start item given: the first item is current, and back from it stays there.
        val playlist = com.brarelia.tv.util.CollectionIdPlaylistState(feed, items)
        playlist.back()
        assertEquals("a", playlist.currentId)
        playlist.skipTo("c")
        assertEquals(2, playlist.currentIndex)
        assertEquals("Top Videos", playlist.playlistTitle)
    }
}
