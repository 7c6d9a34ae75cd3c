/*
 * Edits the channel's push tags as one comma-separated line. On a confirmed close the line is
 * split into a tag set that replaces the channel's tags.
 */
package com.cylara.push

import android.content.Context
import android.view.View
import android.widget.EditText
import androidx.preference.PreferenceDialogFragmentCompat
import com.cylara.injection.AppModule
import com.urbanairship.UAirship

class NBCPushTagsPreferenceDialogFragment : PreferenceDialogFragmentCompat() {
    private lateinit var editText: EditText

    override fun onCreateDialogView(context: Context): View {
        editText = EditText(context).apply {
            setText((preference as NBCPushTagsPreference).tagsAsString)
        }
        return editText
    }

    override fun onDialogClosed(positiveResult: Boolean) {
        if (!positiveResult) return
        val enteredString = editText.text.toString()
        if (!preference.callChangeListener(enteredString)) return
        // Whitespace around commas is dropped, empty entries too, so "a , b,,a" gives {"a", "b"}.
        val tags = enteredString.split("\\s*,\\s*".toRegex()).filter { it.isNotBlank() }.toSet()
        val channel = UAirship.shared().channel
        channel.editTags().removeTags(channel.tags - tags).addTags(tags).apply()
        AppModule.eventBus.post(PushTagManager.SubscriptionChangeEvent())
    }
}
