/*
 * A debug settings entry that shows the channel's push tags as its summary and opens
 * NBCPushTagsPreferenceDialogFragment to edit them as one comma-separated line.
 */
package com.cylara.push

import android.content.Context
import android.util.AttributeSet
import androidx.preference.DialogPreference
import com.cylara.R
import com.urbanairship.UAirship

class NBCPushTagsPreference @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    DialogPreference(context, attrs) {

    init {
        positiveButtonText = context.getString(R.string.set)
        negativeButtonText = context.getString(R.string.cancel)
    }

    /** Read live from the channel, e.g. tags a and b give "a, b". */
    val tagsAsString: String
        get() = UAirship.shared().channel.tags.joinToString()

    override fun getSummary(): CharSequence = tagsAsString

    fun updateSummary() {
        summary = tagsAsString
    }
}
