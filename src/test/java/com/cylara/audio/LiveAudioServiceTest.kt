package com.cylara.audio

import android.app.Notification
import android.app.NotificationManager
import android.net.Uri
import android.os.Looper
import android.support.v4.media.session.MediaSessionCompat
import androidx.test.core.app.ApplicationProvider
import com.cylara.activities.MainActivity
import com.cylara.audio.AudioTestData.Companion.HOST
import com.cylara.audio.AudioTestData.Companion.until
import com.cylara.composables.listentab.ui.models.Program
import com.cylara.composables.listentab.ui.models.Stream
import com.cylara.composables.listentab.ui.models.StreamState
import com.cylara.injection.AppModule
import com.cylara.utils.LiveAudioService
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.job
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import start.MainProgramApplication

/**
 * Live radio through the audio service: the media session is asked to play the
 * stored live stream's URL; the service loads it into its player and puts up the media
 * notification in the foreground; dismissing it stops the stream and removes the notification.
 */
@RunWith(RobolectricTestRunner::class)
class LiveAudioServiceTest {
    @get:Rule val data = AudioTestData("\"noncastableTuneInStreams\":[],\"tuneIn\":{\"reportApiUrl\":\"$HOST/\"}", mapOf("audio/s1.wav" to "RIFF"))

    private val url = "$HOST/audio/s1.wav"

    private val service get() = ApplicationProvider.getApplicationContext<MainProgramApplication>().audioService

    /** Plays the stored live stream through the session's callback; answers the foreground notification. */
    private fun play(): Notification {
        AppModule.modelStore.liveStream = Stream(
            state = StreamState.LIVE, guideId = "s1", station = "Station One",
            program = Program(title = "Morning Show"), streamUrl = url
        )
        // Robolectric's media sessions have no system server behind them, so the controller's
        // transport controls reach no session: the session's callback is called as it would dispatch
        val callback = LiveAudioService::class.java.getDeclaredField("mediaSessionCallback")
            .apply { isAccessible = true }.get(service) as MediaSessionCompat.Callback
        callback.onPlayFromUri(Uri.parse(url), null)
        until("stream loaded") { service.audioPlayer.hasMediaItem() }
        until("notification") { shadowOf(service).lastForegroundNotification != null }
        return shadowOf(service).lastForegroundNotification
    }

    @Test
    fun playFromUriLoadsTheStreamAndShowsTheNotification() {
        val notification = play()
        assertEquals(url, service.audioPlayer.currentMediaItem?.localConfiguration?.uri.toString())
        val texts = listOf(Notification.EXTRA_TITLE, Notification.EXTRA_TEXT).map { notification.extras.getCharSequence(it)?.toString() }
        assertTrue(texts.toString(), "Morning Show" in texts)
        // a tap on it opens the main screen on live audio
        val open = shadowOf(notification.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, service.packageManager.resolveActivity(open, 0)?.activityInfo?.name)
        assertTrue(open.getBooleanExtra(LiveAudioService.NOTIFICATION_LAUNCH_LIVE_AUDIO, false))
    }

    /** The notification's Pause button (an intent of its own to the service) pauses the stream: the notification then offers Play. */
    @Test
    fun notificationPauseButtonPauses() {
        val pause = play().actions.single { it.title == "Pause" }
        assertEquals(LiveAudioService.ACTION_PAUSE, shadowOf(pause.actionIntent).savedIntent.action)
        service.onStartCommand(shadowOf(pause.actionIntent).savedIntent, 0, 1)
        val manager = shadowOf(service.getSystemService(NotificationManager::class.java))
        until("paused") { manager.allNotifications.any { n -> n.actions?.map { it.title.toString() } == listOf("Play") } }
    }

    /** Closing the docked player (its dismiss event) ends the foreground playback and takes the notification away. */
    @Test
    fun dismissStopsTheStreamAndRemovesTheNotification() {
        AppModule.apiManager.loadConfig() // as the main screen does at its start: the report host is in the config
        until("config") { AppModule.modelStore.appConfig.tuneIn?.reportApiUrl == "$HOST/" }
        play()
        AppModule.eventBus.post(LiveAudioService.DismissNotificationEvent())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // the stop's listening report reaches the radio directory's report host, and the reporter's
        // launches (Dispatchers.IO) end inside this test, not in the next one's sandbox
        val reporter = LiveAudioService::class.java.getDeclaredField("tuneInReporter\$delegate")
            .apply { isAccessible = true }.get(service) as Lazy<*>
        until("stop report") { "POST /report/listen" in data.server.requests && (reporter.value as CoroutineScope).coroutineContext.job.children.none() }
        assertTrue(shadowOf(service).isForegroundStopped)
        assertTrue(shadowOf(service.getSystemService(NotificationManager::class.java)).allNotifications.isEmpty())
    }
}
