/*
 * A bottom navigation bar that slides down out of view and back along Y and lifts the menu-item
 * limit. It records whether it is shown and a target Y, and posts a change event on each toggle.
 * It also recolours its items for day or night mode.
 */
package com.cylara.views

import android.content.Context
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.cylara.R
import com.cylara.injection.AppModule

class NBCBottomNavigationView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : BottomNavigationView(context, attrs, defStyleAttr) {

    var shown = true
    /**
     * Taken from y and height when the call is made. For example, with y 1000 and height 56, hide
     * sets 1056 and show sets 944.
     */
    var targetY = 0f
    private val eventBus = AppModule.eventBus

    // Lifts the limit on the number of menu items.
    override fun getMaxItemCount() = Int.MAX_VALUE

    /**
     * Animates back to zero translation; the event is posted at once, before the animation
     * finishes.
     */
    fun show() {
        shown = true
        targetY = y - height
        animate().translationY(0f)
        eventBus.post(OnHiddenChangeEvent())
    }

    fun hide() {
        shown = false
        targetY = y + height.toFloat()
        animate().translationY(height.toFloat())
        eventBus.post(OnHiddenChangeEvent())
    }

    class OnHiddenChangeEvent

    /**
     * The background colour is the same in both modes; text and icons switch between the day and
     * dark colour state lists.
     */
    fun redrawOnUIModeChange(isDay: Boolean) {
        setBackgroundColor(ContextCompat.getColor(context, R.color.bottom_nav_bg))
        if (isDay) {
            this.itemTextColor = ContextCompat.getColorStateList(context, R.color.bottom_nav_color)
            this.itemIconTintList = ContextCompat.getColorStateList(context, R.color.bottom_nav_color)
        } else {
            this.itemTextColor = ContextCompat.getColorStateList(context, R.color.bottom_nav_color_dark)
            this.itemIconTintList = ContextCompat.getColorStateList(context, R.color.bottom_nav_color_dark)
        }
    }
}
