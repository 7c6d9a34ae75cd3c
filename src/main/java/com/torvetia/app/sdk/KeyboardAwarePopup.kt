/*
 * Measures the soft keyboard by showing an invisible popup that has zero width and full height and
 * resizes for input, then reading how much of the screen its visible frame has lost. The init
 * block builds the content view, attaches LayoutListener and posts the show onto parentView. After
 * that, every global layout pass rewrites keyboardHeight, keyboardShown, landscape and bounds, so
 * these fields hold their defaults until the first pass has run.
 */
package com.torvetia.app.sdk

import android.content.Context
import android.content.res.Resources
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.PopupWindow

class KeyboardAwarePopup(val context: Context, parentView: View) : PopupWindow(context) {
    var keyboardHeight = 0
    var keyboardShown = false
    var landscape = false
    var bounds = Rect()

    /**
     * Runs on each global layout of the popup content, so the fields follow the keyboard as it
     * opens or closes and as the screen rotates.
     */
    inner class LayoutListener(val popupView: LinearLayout) :
        ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            val metrics = Resources.getSystem().displayMetrics
            val r = Rect()

            popupView.getWindowVisibleDisplayFrame(r)

            // Need to adjust for status bar
            this@KeyboardAwarePopup.keyboardHeight = metrics.heightPixels - (r.bottom - r.top)
            val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
            if(resourceId > 0) {
                keyboardHeight -= context.resources.getDimensionPixelSize(resourceId)
            }

            // Small heights are treated as no keyboard
            if (this@KeyboardAwarePopup.keyboardHeight < 100) this@KeyboardAwarePopup.keyboardHeight =
                0

            this@KeyboardAwarePopup.landscape = metrics.widthPixels > metrics.heightPixels
            this@KeyboardAwarePopup.keyboardShown = this@KeyboardAwarePopup.keyboardHeight > 0

            this@KeyboardAwarePopup.bounds.right = metrics.widthPixels
            this@KeyboardAwarePopup.bounds.bottom = metrics.heightPixels
            // Left stays 0 and right spans the full width, so with the 840 example the rect runs
            // from 1160 to 2000 and covers the keyboard strip.
            this@KeyboardAwarePopup.bounds.top = metrics.heightPixels - this@KeyboardAwarePopup.keyboardHeight

        }
    }

    init {
        val popupView = LinearLayout(context)
        val lp = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )
        popupView.layoutParams = lp

        popupView.viewTreeObserver.addOnGlobalLayoutListener(LayoutListener(popupView))
        this.contentView = popupView
        // ADJUST_RESIZE makes the popup window shrink when the keyboard opens, which is what
        // shrinks the visible display frame measured above.
        this.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
        this.inputMethodMode = PopupWindow.INPUT_METHOD_NEEDED
        // Zero width keeps the popup from covering any app content while it still spans the full
        // screen height.
        this.width = 0
        this.height = WindowManager.LayoutParams.MATCH_PARENT

        this.setBackgroundDrawable(ColorDrawable(0))

        // The show is posted to parentView's queue so it runs after the constructor returns and
        // the parent has had a chance to attach to a window.
        parentView.post(object : Runnable {
            override fun run() {
                this@KeyboardAwarePopup.showAtLocation(parentView, 0, 0, 0)
            }
        })
    }
}
