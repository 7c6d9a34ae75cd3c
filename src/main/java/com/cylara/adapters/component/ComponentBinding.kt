package com.cylara.adapters.component

import android.view.View

/**
 * A row that binds its whole inflated view itself.
 */
interface ComponentBinding {
    fun bind(view: View)
}
