package com.cylara.audio

import android.app.Notification
import android.net.Uri
import com.cylara.audio.AudioTestData.Companion.HOST
import com.cylara.audio.AudioTestData.Companion.until
import com.cylara.composables.listentab.ui.models.Program
import com.cylara.composables.listentab.ui.models.Stream
import com.cylara.composables.listentab.ui.models.StreamState
import com.cylara.injection.AppModule
import com.cylara.utils.LiveAudioService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Live radio through the audio service (jobs 35, 37): the main screen's media controller asks the
 * service to play the stored live stream's URL; the service loads it into its player and puts up
 * the media notification in the foreground.
 */
@RunWith(RobolectricTestRunner::class)
class LiveAudioServiceTest {
    @get:Rule val data = AudioTestData("\"noncastableTuneInStreams\":[]", mapOf("audio/s1.wav" to "RIFF"))

    private val url = "$HOST/audio/s1.wav"

    @Test
    fun playFromUriLoadsTheStreamAndShowsTheNotification() {
        AppModule.modelStore.liveStream = Stream(
            state = StreamState.LIVE, guideId = "s1", station = "Station One",
            program = Program(title = "Morning Show"), streamUrl = url
        )
        val service = Robolectric.buildService(LiveAudioService::class.java).create().get()

        service.mediaSession.controller.transportControls.playFromUri(Uri.parse(url), null)
        until("stream loaded") { service.audioPlayer.hasMediaItem() }

        assertEquals(url, service.audioPlayer.currentMediaItem?.localConfiguration?.uri.toString())
        until("notification") { shadowOf(service).lastForegroundNotification != null }
        val extras = shadowOf(service).lastForegroundNotification.extras
        val texts = listOf(Notification.EXTRA_TITLE, Notification.EXTRA_TEXT).map { extras.getCharSequence(it)?.toString() }
        assertTrue(texts.toString(), "Morning Show" in texts)
    }
}
