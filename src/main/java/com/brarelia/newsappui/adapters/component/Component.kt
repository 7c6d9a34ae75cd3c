package com.brarelia.newsappui.adapters.component

import android.view.View
import com.brarelia.newsappcommon.instrumentation.NBCLog

/** Component within list or composite item */
abstract class Component<V : View>(val viewId: Int,
								   private val viewClass: Class<V>) {
	/** Check view type */
	private fun check(view: View): V? {
		// Returns null when the view is not of the expected class, so binding skips it.
		return (if (viewClass.isInstance(view)) view else null) as V?
	}


	/** Bind and invoke [onBind] */
	internal fun bind(view: View) {
		val v = this.check(view)
		// A view of the wrong type is logged and skipped, not thrown.
		if (v == null) {
			NBCLog.w("Component", "Trying bind wrong type view from " + view + " in " + this + " for " + viewId)
		} else {
			onBind(v)
		}
	}

	/** Unbind and invoke [onUnbind] */
	internal fun unbind(view: View) {
		val v = this.check(view)
		// Unbinding a view of the wrong type does nothing.
		if (v != null) {
			onUnbind(v)
		}
	}

	/** Bind component's item to specific view */
	abstract fun onBind(view: V)

	/** Unbind component's item to specific view */
	open fun onUnbind(view: V) {}

	override fun toString(): String {
		return "{" + javaClass.simpleName + "@" + Integer.toHexString(hashCode()) + " viewId:0x" + Integer.toHexString(viewId) + "}"
	}
}
