/*
 * Edits push tags as one comma-separated line. onCreateDialogView creates the edit field, and
 * onBindDialogView fills it and places it into the layout's container. On a confirmed close the
 * text is split into a tag set and written to the tag manager.
 */
package com.brarelia.newsappui.preferences

import android.content.Context
import android.support.v7.preference.PreferenceDialogFragmentCompat
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.brarelia.newsappcommon.push.PushTagManager
import com.brarelia.newsappui.R
import com.brarelia.newsappui.injection.D

class NBCPushTagsPreferenceDialogFragment : PreferenceDialogFragmentCompat() {
    private lateinit var editText: EditText

    private val pushTagManager: PushTagManager = D.I().pushTagManager

    override fun onCreateDialogView(context: Context): View {
        // Created in code rather than inflated. The super call inflates the preference's dialog
        // layout, and onBindDialogView later inserts this field into it.
        editText = EditText(context).apply {
            id = R.id.push_tags_pref_edit
            isEnabled = true
        }

        return super.onCreateDialogView(context)
    }

    override fun onBindDialogView(v: View) {
        super.onBindDialogView(v)
        val pref = preference as NBCPushTagsPreference
        editText.setText(pref.tagsAsString)
        // A view can have only one parent, so the field is detached from any earlier parent before
        // it is added again.
        val oldParent = editText.parent as ViewGroup?
        if (oldParent != v && oldParent != null) {
            oldParent.removeView(editText)
        }
        // If the layout has no such container, the field is not added and so is not shown.
        val group = v.findViewById<ViewGroup>(R.id.edittext_container)
        group?.addView(editText, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onDialogClosed(positiveResult: Boolean) {
        if (positiveResult) {
            val enteredString = editText.text.toString()
            val pref = preference as NBCPushTagsPreference
            // If the listener returns false, the change is vetoed and the stored tags stay
            // unchanged.
            if (pref.callChangeListener(enteredString)) {
                // Whitespace around commas is dropped and duplicates collapse, so "a , b,a" gives
                // {"a", "b"}. An empty entry gives a set holding one empty string.
                pushTagManager.tags = enteredString.split("\\s*,\\s*".toRegex()).toSet()
            }
        }
    }
}
