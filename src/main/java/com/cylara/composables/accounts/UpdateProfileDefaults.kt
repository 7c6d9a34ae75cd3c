/*
 * Supplies padding values, choosing at composition time between a large-layout set and a compact
 * set.
 */
package com.cylara.composables.accounts

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.booleanResource
import androidx.compose.ui.unit.dp

import com.cylara.R

internal object UpdateProfileDefaults {
    private val TabletPadding = PaddingValues(horizontal = 56.dp, vertical = 26.dp)
    private val PhonePadding = PaddingValues(top = 26.dp, start = 20.dp, bottom = 20.dp, end = 20.dp)

    /**
     * Reads R.bool.isLargeLayout on each access, so it can only be read inside a composable. True
     * gives 56dp horizontal and 26dp vertical padding. False gives 20dp on the sides and bottom
     * and 26dp on top.
     */
    val paddingValues
        @Composable get() = if (booleanResource(R.bool.isLargeLayout)) TabletPadding else PhonePadding
}
