/*
 * Visibility helpers for Kotlin and Java callers; the JvmName annotations give the extension and
 * the property setter distinct Java names so they don't clash with the top-level setGone.
 */
package com.cylara.views

import android.view.View

/**
 * GONE when [gone], else VISIBLE.
 */
@JvmName("setViewGone")
fun View.setGone(gone: Boolean) {
    visibility = if (gone) View.GONE else View.VISIBLE
}

/**
 * INVISIBLE when [invisible], else VISIBLE.
 */
fun View.setInvisible(invisible: Boolean) {
    visibility = if (invisible) View.INVISIBLE else View.VISIBLE
}

@set:JvmName("setIsGone")
var View.isGone: Boolean
    get() = visibility == View.GONE
    set(value) = setGone(value)

fun setGone(view: View, gone: Boolean) = view.setGone(gone)
