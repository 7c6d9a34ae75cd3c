package com.cylara.adapters.component

import android.view.View
import com.cylara.instrumentation.NBCLog

/**
 * A piece of a row bound to the view with [viewId] (0: the row itself) of class [viewClass].
 */
abstract class Component<V : View>(val viewId: Int, private val viewClass: Class<V>) {

    @Suppress("UNCHECKED_CAST")
    fun bind(view: View) {
        if (viewClass.isInstance(view)) onBind(view as V) else NBCLog.w("Component", "Wrong view type $view for $this")
    }

    @Suppress("UNCHECKED_CAST")
    fun unbind(view: View) {
        if (viewClass.isInstance(view)) onUnbind(view as V)
    }

    abstract fun onBind(view: V)

    open fun onUnbind(view: V) {}
}
