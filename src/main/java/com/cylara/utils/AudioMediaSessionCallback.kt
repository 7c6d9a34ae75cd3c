package com.cylara.utils

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat

import androidx.media3.common.MediaItem

import com.cylara.injection.AppModule
import com.cylara.instrumentation.NBCLog
import com.cylara.video.playbackmarker.PlaybackMarkerManager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import rx.android.schedulers.AndroidSchedulers

/**
 * MediaSession callback for AudioService.
 *
 * Handles MediaSession callbacks, such as play, pause, stop, seek, and URI prep for Cast or phone assets.
 * Also manages playback tracking and synchronization between Cast and phone playback.
 */
internal class AudioMediaSessionCallback(
    private val service: AudioService,
) : MediaSessionCompat.Callback() {
    companion object {
        private const val TAG = "AUDIO_SERVICE"
        private const val TRACK_INTERVAL = 10000L
    }

    private var trackingJob: Job? = null
    private var uriLoaded: Boolean =
        false

    val readyListener = {
        NBCLog.v(TAG, "Audio asset onReady")
        uriLoaded = true
        onPlay()
    }

    private fun startTracking(scope: CoroutineScope) {
        // At most one tracking loop runs; a repeat onPlay while a job is active leaves it in
        // place.
        if (trackingJob?.isActive == true) return
        trackingJob =
            scope.launch(Dispatchers.Main) {
                if (!isActive) return@launch
                // The first marker is written one interval (10 s) after playback starts, not
                // immediately.
                delay(TRACK_INTERVAL)
                while (true) {
                    if (!service.audioPlayer.isPlaying) {
                        // Cancels this job, but the marker below is still written once more; the
                        // loop exits at the next isActive check or delay.
                        stopTracking()
                    }
                    val currentPosition = service.audioPlayer.currentPosition.toDouble()
                    // A missing guideId falls back to an empty string, so the marker is stored
                    // under that key.
                    val guideId = service.audioData.audioInfo.guideId ?: ""
                    withContext(Dispatchers.IO) {
                        PlaybackMarkerManager.setMarker(service.applicationContext, guideId, currentPosition)
                    }
                    if (!isActive) return@launch
                    delay(TRACK_INTERVAL)
                }
            }
    }

    private fun stopTracking() {
        trackingJob?.cancel()
        trackingJob = null
    }

    /**
     * For live (non-podcast) audio, the first call only starts URI resolution; readyListener sets
     * uriLoaded and calls back here, and that second call clears the flag again.
     */
    override fun onPlay() {
        if (service.audioData.podcastAudio == false) {
            if (!uriLoaded) {
                onPlayFromUri(Uri.parse(service.audioData.audioInfo.streamUrl ?: ""), null)
                return
            }
            uriLoaded = false
        }
        // Drops any pending AudioServiceFocusRunnable so a delayed transient-loss stop cannot cut
        // off this play.
        service.transientLossHandler.removeCallbacksAndMessages(null)

        if (!service.mediaSession.isActive) {
            service.setUpPlayback()
        }

        if (service.audioData.podcastAudio == true) {
            // If the current position is at or near (within 1 second) the content duration,
            // reset to 0.
            val contentDuration = service.audioData.audioInfo.duration ?: service.audioPlayer.contentDuration
            val currentPosition = service.audioPlayer.currentPosition
            // Example: for a duration of 300000 ms, any position at or past 299000 ms restarts
            // from 0 and clears the stored podcast marker.
            if (contentDuration > 0L && currentPosition >= (contentDuration - 1000)) {
                service.audioPlayer.seekTo(0L)
                // Cleared so the restore below runs again for the restarted item.
                service.isRestored = false
                service.resetPodcastMarker()
            }
        }

        // Start playback on the local player only when not connected to a Cast session.
        // Cast playback is started in the Cast branch of onPlayFromUri.
        if (!service.castManager.isConnected) {
            AppModule.eventTracker.trackActionAudioPlay()
            service.audioPlayer.play()
        }
        if (service.audioData.podcastAudio == true) {
            service.startPlayheadUpdates()
        }
        // A missing guideId falls back to an empty string, matching the key used
        // elsewhere.
        if (!service.isRestored) service.getCurrentPosition(PlaybackMarkerManager.scope, service.audioData.audioInfo.guideId ?: "")
        startTracking(PlaybackMarkerManager.scope)
    }

    override fun onMediaButtonEvent(mediaButtonEvent: Intent?): Boolean {
        return super.onMediaButtonEvent(mediaButtonEvent)
    }

    override fun onPause() {
        service.pauseAudioPlayback()
    }

    override fun onSeekTo(pos: Long) {
        service.audioPlayer.seekTo(pos)
        service.saveCurrentPosition(PlaybackMarkerManager.scope, service.audioData.audioInfo.guideId ?: "")
    }

    override fun onStop() {
        // Persist the current local-player position for podcasts.
        if (service.audioPlayer.currentPosition > 0 && service.audioData.podcastAudio == true) {
            service.saveCurrentPosition(PlaybackMarkerManager.scope, service.audioData.audioInfo.guideId ?: "")
        }

        // If we're connected to a Cast session, don't tear down the local or session state.
        if (service.castManager.isConnected) {
            return
        }

        // Teardown clears pending focus work and all flags so the next onPlay resolves the URI and
        // restores the position again.
        service.transientLossHandler.removeCallbacksAndMessages(null)
        service.handleFocusGain = false
        uriLoaded = false
        service.isRestored = false
        if (service.audioPlayer.isPlaying) {
            service.stopAudioPlayerPlayback()
        }
        service.audioPlayer.clearMediaItems()
        stopTracking()
    }

    override fun onPlayFromUri(
        uri: Uri?,
        extras: Bundle?,
    ) {
        service.isNotificationDismissed = false
        // If a Cast session is active, mark the URI as loaded, call onPlay(), stop the local
        // player and launch the audio on the remote device. The local ExoPlayer is not
        // configured with the provided URL.
        if (service.castManager.isConnected) {
            // Set before onPlay so onPlay does not call back into onPlayFromUri and loop.
            uriLoaded = true
            onPlay()
            if (service.audioPlayer.isPlaying) service.audioPlayer.stop()
            service.castManager.stopPlayback()
            service.castManager.launchAudioOnRemote(service.audioData.audioInfo, service.audioData.fullScreenImage)
        } else {
            // Phone/local playback path: ensure a MediaSession/notification exists.
            service.updateNotificationWithNewSession()
            try {
                // The redirect is resolved asynchronously; the player is configured on the main
                // thread once the final URL arrives.
                service.subscription =
                    NetworkUtils
                        .rxGetRedirectedUrl(uri.toString())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                            { service.audioPlayer.configureAudioItem(it) },
                            { NBCLog.e(TAG, "Redirect lookup failed in onPlayFromUri") },
                        )
            } catch (e: IllegalStateException) {
                NBCLog.e(TAG, "IllegalStateException in onPlayFromUri")
            }
        }
    }

    override fun onPrepareFromUri(
        uri: Uri?,
        extras: Bundle?,
    ) {
        // Prepares the media URI without starting the local player: only the ExoPlayer
        // is prepared and the MediaSession state updated, so a later play() uses the
        // prepared source.
        NBCLog.v(TAG, "onPrepareFromUri called with uri: $uri")
        if (uri != null) {
            val item = MediaItem.fromUri(uri)
            service.audioPlayer.setMediaItem(item)
            service.audioPlayer.prepare()
            service.updater.setState(PlaybackStateCompat.STATE_BUFFERING)
            // While casting, the notification session is left as is; only the local player is
            // prepared.
            if (!service.castManager.isConnected) {
                service.updateNotificationWithNewSession()
            }
        } else {
            service.updater.setState(PlaybackStateCompat.STATE_NONE)
        }
    }
}
