package com.cylara.preferences

/**
 * A preference dialog for the user's entered email address
 */
class EmailPreferenceDialogFragment : NBCEditTextPreferenceDialogFragment() {

    //  //////////////////////////////////////////////////////////////////////////////////////////////////
    // NBCEditTextPreferenceDialogFragment Overrides
    //  //////////////////////////////////////////////////////////////////////////////////////////////////

    override fun onDestroyView() {
        // Only defers to the parent; the override is a hook for releasing this dialog's own view
        // state later.
        super.onDestroyView()
    }
}
