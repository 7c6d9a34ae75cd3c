package com.cylara.preferences

import android.content.Context
import android.util.AttributeSet
import androidx.preference.EditTextPreference

/**
 * The user's e-mail address for the newsletter, edited in a [NBCEditTextPreferenceDialogFragment].
 */
class EmailPreference @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    EditTextPreference(context, attrs)
