package com.cylara.adapters.component

import android.view.View
import androidx.annotation.IdRes

/**
 * Runs [action] when the row's view [viewId] is tapped.
 */
class ClickActionComponent(@IdRes viewId: Int, private val action: () -> Unit) : Component<View>(viewId, View::class.java) {
    override fun onBind(view: View) {
        view.setOnClickListener { action() }
    }

    override fun onUnbind(view: View) {
        view.setOnClickListener(null)
    }
}
