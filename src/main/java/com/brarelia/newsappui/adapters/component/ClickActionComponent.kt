/*
 * Binds a click callback to a view and removes it again on unbind.
 */
package com.brarelia.newsappui.adapters.component

import android.view.View

/** View click action  */
public class ClickActionComponent(viewId: Int = 0,
								  private val click: (view: View) -> Unit) : ViewComponent(viewId) {
	override fun onBind(view: View) {
		view.setOnClickListener {
			click(view)
		}
	}

	override fun onUnbind(view: View) {
		// Clearing the listener stops a recycled view from calling a previous item's callback.
		view.setOnClickListener(null)
	}
}
