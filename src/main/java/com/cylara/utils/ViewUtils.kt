/*
 * View, window and text helpers shared by the screens and list holders.
 */
package com.cylara.utils

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.View
import android.view.ViewGroup
import android.view.ViewPropertyAnimator
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updateLayoutParams
import androidx.core.view.updatePadding
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import com.cylara.instrumentation.NBCLog

@JvmName("removeViewFromParent")
fun View.removeFromParent() {
    (parent as? ViewGroup)?.removeView(this)
}

fun removeFromParent(view: View?) {
    view?.removeFromParent()
}

/** True while the activity behind [context] is in system picture-in-picture. */
fun isSystemPip(context: Context?): Boolean {
    var current = context
    while (current is ContextWrapper && current !is Activity) current = current.baseContext
    return (current as? Activity)?.isInPictureInPictureMode ?: false
}

@JvmName("isContextSystemPip")
fun Context.isSystemPip(): Boolean = isSystemPip(this)

/** Runs [action] after the next layout pass, or after each one when [once] is false. */
fun View.doOnGlobalLayout(once: Boolean = true, action: () -> Unit) {
    doOnGlobalLayout(action, once)
}

fun View.doOnGlobalLayout(action: () -> Unit, once: Boolean = true) {
    viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            if (once) viewTreeObserver.removeOnGlobalLayoutListener(this)
            action()
        }
    })
}

/** Pads the view's top by the status bar's height. */
@JvmName("applyViewStatusBarInsetPadding")
fun View.applyStatusBarInsetPadding() {
    ViewCompat.setOnApplyWindowInsetsListener(this) { view, insets ->
        view.updatePadding(top = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top)
        insets
    }
    ViewCompat.requestApplyInsets(this)
}

fun applyStatusBarInsetPadding(view: View?) {
    view?.applyStatusBarInsetPadding()
}

/** Adds the status bar's height to the top margin the view has now. */
@JvmName("applyViewStatusBarInsetMargin")
fun View.applyStatusBarInsetMargin() {
    val baseMargin = (layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0
    ViewCompat.setOnApplyWindowInsetsListener(this) { view, insets ->
        view.updateLayoutParams<ViewGroup.MarginLayoutParams> {
            topMargin = baseMargin + insets.getInsets(WindowInsetsCompat.Type.statusBars()).top
        }
        insets
    }
    ViewCompat.requestApplyInsets(this)
}

fun applyStatusBarInsetMargin(view: View?) {
    view?.applyStatusBarInsetMargin()
}

/** Pads the view's bottom by the navigation bar's height. */
fun applyNavigationBarInsetPadding(view: View) {
    ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
        v.updatePadding(bottom = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom)
        insets
    }
    ViewCompat.requestApplyInsets(view)
}

fun View.setPaddingTop(top: Int) {
    updatePadding(top = top)
}

fun TextView.setPaddingSymmetric(horizontal: Int, vertical: Int) {
    setPadding(horizontal, vertical, horizontal, vertical)
}

/** Pads the view's top by the display cutout's height when [adjust] is true. */
fun View.adjustViewForScreenCutout(adjust: Boolean) {
    if (!adjust) return
    ViewCompat.setOnApplyWindowInsetsListener(this) { view, insets ->
        view.updatePadding(top = insets.getInsets(WindowInsetsCompat.Type.displayCutout()).top)
        insets
    }
    ViewCompat.requestApplyInsets(this)
}

/** True when the screen has a display cutout (notch). */
fun Fragment.hasDisplayCutout(): Boolean =
    activity?.window?.decorView?.rootWindowInsets?.displayCutout != null

/** Draws the screen behind the system bars unless [applyInsets] keeps the content inside them. */
fun Fragment.configureEdgeToEdge(applyInsets: Boolean) {
    WindowCompat.setDecorFitsSystemWindows(requireActivity().window, applyInsets)
}

fun hideKeyboard(view: View) {
    val inputMethodManager = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
    inputMethodManager?.hideSoftInputFromWindow(view.windowToken, 0)
}

fun View.animateScale(scale: Float) {
    animate().scaleX(scale).scaleY(scale)
}

fun ViewPropertyAnimator.addOnAnimationEndListener(action: () -> Unit): ViewPropertyAnimator =
    setListener(object : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) = action()
    })

fun Animator.addOnAnimationEndListener(action: () -> Unit) {
    addListener(object : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) = action()
    })
}

/** Scrolls to [position] with the smooth scroll starting close to it, so long lists don't scroll for long. */
fun RecyclerView.quickOffsetSmoothScrollToPosition(position: Int) {
    val manager = layoutManager ?: return
    val first = (0 until childCount).minOfOrNull { getChildAdapterPosition(getChildAt(it)) } ?: 0
    if (first - position > QUICK_SCROLL_OFFSET) scrollToPosition(position + QUICK_SCROLL_OFFSET)
    else if (position - first > QUICK_SCROLL_OFFSET) scrollToPosition(position - QUICK_SCROLL_OFFSET)
    manager.startSmoothScroll(object : LinearSmoothScroller(context) {
        override fun getVerticalSnapPreference() = SNAP_TO_START
    }.apply { targetPosition = position })
}

private const val QUICK_SCROLL_OFFSET = 5

/** Shows [text], or hides the view when it is null or empty. */
fun TextView.setTextOrGone(text: CharSequence?) {
    this.text = text
    visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
}

fun setNonEmptyTextOrGone(textView: TextView, text: CharSequence?) {
    textView.setTextOrGone(text)
}

/** Runs [action], logging instead of throwing what it throws. */
fun safely(action: () -> Unit) {
    try {
        action()
    } catch (e: Exception) {
        NBCLog.e("safely", "Action failed", e)
    }
}

/** An update interval in minutes: the configured one when positive, else [default]. */
fun getUpdateInterval(minutes: Int?, default: Int): Int = minutes?.takeIf { it > 0 } ?: default

@JvmName("getUpdateIntervalOf")
fun Int?.getUpdateInterval(default: Int): Int = getUpdateInterval(this, default)

/** True when [text] has no letter, e.g. "10112" or "12-3". */
fun doesNotContainLetters(text: String): Boolean = text.none { it.isLetter() }

@JvmName("stringDoesNotContainLetters")
fun String.doesNotContainLetters(): Boolean = doesNotContainLetters(this)
