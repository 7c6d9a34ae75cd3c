package com.brarelia.newsappcommon.image

import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.view.Menu

/** Tints every item icon of the menu with the colour; items without an icon are skipped. */
fun tintMenuIcons(menu: Menu, color: Int) {
    for (i in 0 until menu.size()) {
        tintDrawable(menu.getItem(i).icon, color)
    }
}

/** Tints the drawable in place (mutated first, so other users of the same resource keep theirs). */
fun tintDrawable(drawable: Drawable?, color: Int) {
    drawable?.mutate()?.setColorFilter(color, PorterDuff.Mode.SRC_IN)
}
