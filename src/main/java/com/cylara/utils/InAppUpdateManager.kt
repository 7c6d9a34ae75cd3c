package com.cylara.utils

import android.app.Activity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import com.cylara.instrumentation.NBCLog
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability

/**
 * Flexible in-app update through the store: on each resume asks whether an update is available and
 * offers it (the store's dialog, launched through [launcher]); the download runs in the background,
 * and once it is downloaded [listener] is told so that the user can restart into the new version.
 */
class InAppUpdateManager(
    activity: Activity,
    private val launcher: ActivityResultLauncher<IntentSenderRequest>,
    private val listener: Listener,
    private val appUpdateManager: AppUpdateManager = AppUpdateManagerFactory.create(activity),
) {
    interface Listener {
        fun onAppUpdateDownload()
    }

    /** Set when the user turns the update down; it is not offered again while this screen lives. */
    private var updateDeclined = false

    private val installStateListener = InstallStateUpdatedListener { state ->
        if (state.installStatus() == InstallStatus.DOWNLOADED) {
            listener.onAppUpdateDownload()
        }
    }

    init {
        appUpdateManager.registerListener(installStateListener)
    }

    fun resumeUpdateCheck() {
        appUpdateManager.appUpdateInfo.addOnSuccessListener { info ->
            when {
                info.installStatus() == InstallStatus.DOWNLOADED -> listener.onAppUpdateDownload()
                info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && !updateDeclined &&
                    info.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE) -> startUpdate(info)
            }
        }.addOnFailureListener { NBCLog.w(TAG, "update check failed: ${it.message}") }
    }

    private fun startUpdate(info: AppUpdateInfo) {
        appUpdateManager.startUpdateFlowForResult(info, launcher, AppUpdateOptions.defaultOptions(AppUpdateType.FLEXIBLE))
    }

    fun handleUpdateCancel() {
        updateDeclined = true
    }

    fun completeUpdate() {
        appUpdateManager.completeUpdate()
    }

    fun unregisterListener() {
        appUpdateManager.unregisterListener(installStateListener)
    }

    private companion object {
        const val TAG = "InAppUpdateManager"
    }
}
