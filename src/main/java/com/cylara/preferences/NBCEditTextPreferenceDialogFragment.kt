package com.cylara.preferences

import androidx.preference.EditTextPreferenceDialogFragmentCompat

/**
 * The dialog of the app's text preferences ([EmailPreference], [ZipCodePreference]); it reads its
 * preference's key from the "key" argument.
 */
open class NBCEditTextPreferenceDialogFragment : EditTextPreferenceDialogFragmentCompat()
