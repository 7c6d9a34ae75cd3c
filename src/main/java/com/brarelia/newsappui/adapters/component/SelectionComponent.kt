/*
 * Sets a view's selected state from a lambda evaluated again on every bind.
 */
package com.brarelia.newsappui.adapters.component

import android.view.View

class SelectionComponent(viewId: Int = 0,
                         private val isSelected: () -> Boolean): ViewComponent(viewId) {
    override fun onBind(view: View) {
        view.isSelected = isSelected()
    }
}
