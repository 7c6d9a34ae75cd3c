/*
 * Answers an incoming broadcast by sending a capabilities broadcast to one launcher package,
 * telling it how to start this app's MainActivity and what name and partner id to show. onReceive
 * only passes a non-null context on to broadcastCapabilities. Because broadcastCapabilities sits
 * in the companion object, other code can call it directly.
 */
package com.cylara.androidottweb.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.cylara.androidottweb.R
import com.cylara.androidottweb.main.MainActivity

class CapabilityRequestReceiver : BroadcastReceiver() {
  override fun onReceive(context: Context?, intent: Intent?) {
    // A null context skips the broadcast, because sending it and reading the string resources both
    // need one.
    context?.let {
      broadcastCapabilities(it)
    }
  }

  companion object {
    fun broadcastCapabilities(context: Context) {
      val intent = Intent()
      //Required Extras
      //Intent action for amazon tv launcher app
      intent.setPackage("com.amazon.tv.launcher")
      intent.action = "com.amazon.device.CAPABILITIES"
      intent.putExtra("amazon.intent.extra.PLAY_INTENT_ACTION", "android.intent.action.VIEW")
      intent.putExtra("amazon.intent.extra.PLAY_INTENT_PACKAGE", "com.renravel.msnbc")
      // The class name is read from MainActivity itself, so this extra stays correct if the
      // activity is renamed.
      intent.putExtra(
        "amazon.intent.extra.PLAY_INTENT_CLASS",
        MainActivity::class.java.canonicalName
      )
      // Sent as an int extra, because the activity is started from outside any task of this app.
      intent.putExtra(
        "amazon.intent.extra.PLAY_INTENT_FLAGS",
        Intent.FLAG_ACTIVITY_NEW_TASK
      )
      intent.putExtra(
        "amazon.intent.extra.PARTNER_ID",
        context.getString(R.string.amazon_partner_id)
      )
      intent.putExtra("amazon.intent.extra.DISPLAY_NAME", context.getString(R.string.app_name))

      context.sendBroadcast(intent)
    }
  }
}
