package com.cylara.views

import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.annotation.StringRes

/**
 * One tab of the bottom navigation: its menu id, its label (a server-given [label], else
 * [labelResId]), the analytics name, its icon and whether the icon takes the tab colours; a web
 * tab (the special-event tab) carries its [url].
 */
data class BottomNavItem(
    @IdRes val id: Int,
    val label: String?,
    @StringRes val labelResId: Int,
    @StringRes val analyticsResId: Int,
    @DrawableRes val iconResId: Int,
    val isIconTintable: Boolean,
    val url: String? = null
)
