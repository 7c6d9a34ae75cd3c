/*
 * Dialog for a ZIP code preference that passes a confirmed entry to the base class and, on cancel,
 * calls the preference's change listener with null.
 */
package com.cylara.preferences

/**
 * A preference dialog for the user's entered ZIP code.
 */
class ZipCodePreferenceDialogFragment : NBCEditTextPreferenceDialogFragment() {

    //  //////////////////////////////////////////////////////////////////////////////////////////////////
    // NBCEditTextPreferenceDialogFragment Overrides
    //  //////////////////////////////////////////////////////////////////////////////////////////////////

    override fun onDialogClosed(positiveResult: Boolean) {
        if (positiveResult) {
            super.onDialogClosed(positiveResult)
        } else {
            // The base close handling is skipped on cancel, and the listener's return value is
            // ignored.
            preference.callChangeListener(null)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
