/*
 * Turns a cell's checked change into a toggle callback carrying the preference header, the item's
 * taxonomy path (which may be null) and the new checked state.
 */
package com.cylara.composables.subscriptions.content

internal class PreferenceToggleHandler(
    private val onPreferenceToggled: (String, String?, Boolean) -> Unit,
    private val preference: ContentPreference,
    private val item: ContentPreferenceItem
) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        onPreferenceToggled(
            preference.header,
            item.taxonomyPath,
            checked
        )
    }
}
