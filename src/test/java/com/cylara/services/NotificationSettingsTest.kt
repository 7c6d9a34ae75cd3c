/*
 * Opens SettingsActivity on its debug settings under Robolectric, finds the push tags row, and
 * checks two things: its summary lists the channel's current tags, and a line typed into its edit
 * dialog becomes the channel's whole tag set. One helper advances the main looper so posted work
 * runs. The other searches a view tree depth first for an EditText, which reaches the dialog's
 * input without knowing its layout.
 */
package com.cylara.services

import android.app.Application
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.core.view.children
import androidx.preference.PreferenceFragmentCompat
import androidx.test.core.app.ApplicationProvider
import com.cylara.R
import com.cylara.activities.SettingsActivity
import com.cylara.media.MediaTestData
import com.cylara.push.NBCPushTagsPreference
import com.cylara.settings.SettingType
import com.urbanairship.UAirship
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Push topic tags: the debug settings show the channel's tags and edit them as one
 * comma-separated line, which replaces the channel's tags.
 */
@RunWith(RobolectricTestRunner::class)
class NotificationSettingsTest {
    @get:Rule val data = MediaTestData()

    /**
     * Advances the main looper's clock by one simulated second and runs every task due in that
     * time, so posted preference and dialog work finishes before the next step.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    /**
     * Returns this view if it is an EditText, otherwise the first EditText found by a depth-first
     * search of its children in order; gives null when the tree holds none.
     */
    private fun View.editText(): EditText? = this as? EditText ?: (this as? ViewGroup)?.children?.firstNotNullOfOrNull { it.editText() }

    @Test
    fun debugSettingsShowThePushTagsAndTheEditedLineReplacesThem() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // The settingType extra carries the enum's ordinal, so the debug screen is chosen by its
        // position in SettingType.
        val activity = Robolectric.buildActivity(SettingsActivity::class.java, Intent(app, SettingsActivity::class.java)
            .putExtra("settingType", SettingType.DEBUG_SETTINGS.ordinal)).setup().get()
        idle()
        // The preference screen sits in the settings_content container; the cast fails the test if
        // a different fragment is there.
        val screen = activity.supportFragmentManager.findFragmentById(R.id.settings_content) as PreferenceFragmentCompat
        val tags = screen.findPreference<NBCPushTagsPreference>(app.getString(R.string.pref_key_ua_subscribed_tags))!!
        // the first-run tag the start subscribed to
        assertTrue("breakingnews" in tags.summary.split(", "))

        tags.performClick()
        idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Spaces and empty entries are typed on purpose: the expected set below shows that entries
        // are trimmed and blanks dropped, so "politics , local,," yields politics and local.
        dialog.window!!.decorView.editText()!!.setText("politics , local,,")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()

        // Exact set equality proves the earlier breakingnews tag is gone, so the edit replaces the
        // tags rather than adding to them.
        assertEquals(setOf("politics", "local"), UAirship.shared().channel.tags)
        // The summary is split on comma-space, so this only passes if the summary is rebuilt from
        // the new tags after the dialog closes.
        assertEquals(setOf("politics", "local"), tags.summary.split(", ").toSet())
    }
}
