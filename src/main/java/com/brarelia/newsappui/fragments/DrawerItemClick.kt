/*
 * Adapts a click on a drawer view into a call to the fragment's onItemClick, passing the id stored
 * here.
 */
package com.brarelia.newsappui.fragments

import android.view.View

internal class DrawerItemClick(private val id: String, private val fragment: TabletDrawerFragment) : (View) -> Unit {
    override fun invoke(it: View) {
        this.fragment.onItemClick(id)
    }
}
