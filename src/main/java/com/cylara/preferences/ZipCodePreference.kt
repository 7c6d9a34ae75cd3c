package com.cylara.preferences

import android.content.Context
import android.util.AttributeSet
import androidx.preference.EditTextPreference

/**
 * The user's ZIP code for local news, edited in a [NBCEditTextPreferenceDialogFragment]. It is
 * also one of the location options next to the [RadioButtonPreference]s, so it has a checked state.
 */
class ZipCodePreference @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    EditTextPreference(context, attrs) {

    var isChecked: Boolean = false
        set(checked) {
            if (field != checked) {
                field = checked
                notifyChanged()
            }
        }
}
