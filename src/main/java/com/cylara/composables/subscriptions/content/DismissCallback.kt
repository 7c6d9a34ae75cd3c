/*
 * Wraps a dismiss function so that calling the wrapper calls it directly.
 */
package com.cylara.composables.subscriptions.content

internal class DismissCallback(
    private val onDismiss: () -> Unit,
) : () -> Unit {

    override operator fun invoke() {
        onDismiss()
    }

}
