package com.cylara.shell

import com.cylara.utils.InAppUpdateManager

import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager
import com.google.android.play.core.install.model.AppUpdateType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.os.Looper

/** Job 5: the flexible in-app update offered on resume, the restart prompt once downloaded. */
@RunWith(RobolectricTestRunner::class)
class InAppUpdateManagerTest {
    private val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
    private val launcher = activity.activityResultRegistry.register("update", ActivityResultContracts.StartIntentSenderForResult()) {}
    private val fake = FakeAppUpdateManager(activity)
    private var downloaded = 0
    private val manager = InAppUpdateManager(activity, launcher, object : InAppUpdateManager.Listener {
        override fun onAppUpdateDownload() { downloaded++ }
    }, fake)

    @Test
    fun offersAvailableUpdateAndAnnouncesDownload() {
        fake.setUpdateAvailable(2, AppUpdateType.FLEXIBLE)
        manager.resumeUpdateCheck()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(fake.isConfirmationDialogVisible)
        fake.userAcceptsUpdate(); fake.downloadStarts(); fake.downloadCompletes()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, downloaded)
    }

    @Test
    fun declinedUpdateIsNotOfferedAgain() {
        fake.setUpdateAvailable(2, AppUpdateType.FLEXIBLE)
        manager.handleUpdateCancel()
        manager.resumeUpdateCheck()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(fake.isConfirmationDialogVisible)
    }
}
