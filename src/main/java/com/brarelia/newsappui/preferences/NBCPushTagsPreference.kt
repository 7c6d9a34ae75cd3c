/*
 * A settings entry that shows the current push tags as its summary and opens a dialog. The dialog
 * uses the layout that NBCPushTagsPreferenceDialogFragment fills with its edit field.
 */
package com.brarelia.newsappui.preferences

import android.content.Context
import android.support.v7.preference.DialogPreference
import android.util.AttributeSet
import com.brarelia.newsappcommon.push.PushTagManager
import com.brarelia.newsappui.R
import com.brarelia.newsappui.injection.D

class NBCPushTagsPreference @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null): DialogPreference(context, attrs) {
    private val pushTagManager: PushTagManager = D.I().pushTagManager

    init {
        this.dialogLayoutResource = R.layout.dialog_preference
        this.positiveButtonText = context.getString(R.string.set)
        this.negativeButtonText = context.getString(R.string.cancel)
    }

    /**
     * Reads always come live from the tag manager, so the summary shown tracks the current tags,
     * not a stored value.
     */
    override fun getSummary(): CharSequence {
        return tagsAsString
    }

    fun updateSummary() {
        summary = tagsAsString
    }

    val tagsAsString: String
        get() {
            // Joins with the default ", " separator, so tags a and b give "a, b", which the
            // dialog's comma split reads back. An empty set gives an empty string.
            return pushTagManager.tags.joinToString()
        }
}
