package com.cylara.preferences

import android.content.Context
import android.util.AttributeSet
import androidx.preference.EditTextPreference

/**
 * The user's ZIP code for local news, edited in a [NBCEditTextPreferenceDialogFragment].
 */
class ZipCodePreference @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    EditTextPreference(context, attrs)
