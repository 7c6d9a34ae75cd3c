/*
 * Switches a view between GONE and VISIBLE from one flag.
 */
package com.brarelia.newsappui.adapters.component

import android.view.View

fun View.maybeHide(hide: Boolean) {
    visibility = if (hide) View.GONE else View.VISIBLE
}
