/*
 * Keeps a process-wide flag, recording whether the last audio plug broadcast reported a plugged-in
 * state.
 */
package com.cylara.androidottweb.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.os.Bundle

class TVChangeReceiver : BroadcastReceiver() {

  companion object {
    /**
     * Stays true until the first broadcast arrives.
     */
    var hdmiPluggedIn: Boolean = true
  }

  override fun onReceive(context: Context?, intent: Intent?) {
    val extras: Bundle? = intent?.extras
    // A missing intent or missing extras counts as unplugged, and only a plug state of 1 counts as
    // plugged.
    hdmiPluggedIn =
      intent != null && extras != null && extras.getInt(AudioManager.EXTRA_AUDIO_PLUG_STATE) == 1
  }
}
