package com.brarelia.newsappcommon.application

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.brarelia.newsappcommon.injection.D
import com.brarelia.newsappcommon.rx.ReportErrorObserver

/**
 * Registered by the activities for low device storage and for the model-data-changed action: low
 * storage cleans the stored models up, changed data drops the models' caches.
 */
class DeviceStorageLowReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == Intent.ACTION_DEVICE_STORAGE_LOW) {
            D.I().nbcModelStore.cleanup().subscribe(ReportErrorObserver("storageLow"))
        } else {
            D.I().nbcModelStore.resetCaches()
        }
    }
}
