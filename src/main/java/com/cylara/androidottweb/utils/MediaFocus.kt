/*
 * Wraps one media session, so media buttons are routed to MediaButtonReceiver. The session is
 * built and activated on acquire, then deactivated and released on abandon.
 */
package com.cylara.androidottweb.utils

import android.content.ComponentName
import android.content.Context
import android.support.v4.media.session.MediaSessionCompat
import androidx.media.session.MediaButtonReceiver

class MediaFocus(private val context: Context) {
  private val TAG = "OTTWEB"
  private var mediaSession: MediaSessionCompat? = null

  fun acquireMediaFocus() {
    initMediaSession()
  }

  fun abandonMediaFocus() {
    destroyMediaSession()
  }

  private fun initMediaSession() {
    val mediaButtonReceiver = ComponentName(context, MediaButtonReceiver::class.java)
    // Each call builds a new session and replaces the stored reference.
    mediaSession = MediaSessionCompat(context, TAG, mediaButtonReceiver, null)
    mediaSession?.isActive = true
  }

  private fun destroyMediaSession() {
    // The null-checked calls make abandon do nothing before any acquire.
    mediaSession?.isActive = false
    mediaSession?.release()
  }
}
