/*
 * Relays each broadcast it receives to the event bus as a TVChangeEvent wrapping the intent's
 * extras.
 */
package com.brarelia.tv.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.brarelia.tv.injection.D

class TVChangeReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        D.I().eventBus.post(TVChangeEvent(intent.extras))
    }

    /**
     * bundle is nullable because an intent may carry no extras.
     */
    class TVChangeEvent(val bundle: Bundle?)
}
