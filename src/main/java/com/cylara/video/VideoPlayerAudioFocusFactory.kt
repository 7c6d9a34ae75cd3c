/*
 * Requests music-stream audio focus for the whole app and returns a handle that gives it back.
 * create builds the attributes and a listener that passes loss and gain changes to the caller's
 * callbacks, sends the request, then wraps it in AudioFocus. abandon releases that same request.
 */
package com.cylara.video

import android.annotation.SuppressLint
import android.content.Context
import android.media.AudioManager
import androidx.media.AudioAttributesCompat
import androidx.media.AudioFocusRequestCompat
import androidx.media.AudioManagerCompat
import com.cylara.injection.AppModule

object VideoPlayerAudioFocusFactory {
  /**
   * Requests audio focus App-wide
   */
  @SuppressLint("CheckResult")
  fun create(onAudioFocusLoss: () -> Unit, onAudioFocusGained: (() -> Unit)? = null): AudioFocus {
    val audioManager = AppModule.context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    val androidAudioAttributes = AudioAttributesCompat.Builder()
      .setLegacyStreamType(AudioManager.STREAM_MUSIC)
      .build()

    val audioFocusChangeListener = AudioManager.OnAudioFocusChangeListener { focusChange ->
      when (focusChange) {
        // Transient loss is handled like permanent loss. A duck-only loss matches no branch and is
        // ignored.
        AudioManager.AUDIOFOCUS_LOSS,
        AudioManager.AUDIOFOCUS_LOSS_TRANSIENT,
        -> {
          onAudioFocusLoss()
        }

        AudioManager.AUDIOFOCUS_GAIN,
        AudioManager.AUDIOFOCUS_GAIN_TRANSIENT,
        -> {
          onAudioFocusGained?.invoke()
        }
      }
    }

    val androidAudioFocusRequest = AudioFocusRequestCompat
      .Builder(AudioManagerCompat.AUDIOFOCUS_GAIN)
      .setAudioAttributes(androidAudioAttributes)
      .setOnAudioFocusChangeListener(audioFocusChangeListener).build()

    // The request's result is not read, so the same handle comes back whether or not focus was
    // granted.
    AudioManagerCompat.requestAudioFocus(audioManager, androidAudioFocusRequest)

    return AudioFocus(androidAudioFocusRequest)
  }

  class AudioFocus(private var audioFocusRequest: AudioFocusRequestCompat? = null) {
    fun abandon() {
      audioFocusRequest?.let {
        val audioManager =
          AppModule.context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        AudioManagerCompat.abandonAudioFocusRequest(audioManager, it)
      }
      // Clearing the request makes repeated abandon calls no-ops.
      audioFocusRequest = null
    }
  }
}
