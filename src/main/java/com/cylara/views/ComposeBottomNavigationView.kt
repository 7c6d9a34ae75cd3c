/*
 * Draws a bottom navigation bar that slides and fades in or out with `visible`, with one tab per
 * `BottomNavItem`. The container, icon and label colours come from whether the watch item is
 * selected and from `isDark`. A tap on a tab calls the optional `onItemClick` and then
 * `onItemSelected` with that item's id. `onItemSelected` is also called once with the incoming
 * `selectedItemId` when the bar first enters composition.
 */
package com.cylara.views

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarDefaults
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.cylara.R
import com.cylara.composables.BottomNavigationTestTags
import com.cylara.composables.TextStyles

@Composable
fun ComposeBottomNav(
    selectedItemId: Int,
    isDark: Boolean,
    visible: Boolean,
    onItemSelected: (Int) -> Unit,
    onItemClick: ((Int) -> Unit)? = null,
    items: List<BottomNavItem>
) {
    val context = LocalContext.current
    // The flag is remembered without a key, so it survives recomposition and keeps the
    // first-launch report to one per time this composable enters composition.
    val isFirstLaunch = remember { mutableStateOf(true) }
    // Report the initially selected item once.
    LaunchedEffect(context) {
        // The effect restarts whenever `context` changes, but the flag is already false by then,
        // so a new context does not report the selection again.
        if (isFirstLaunch.value) {
            isFirstLaunch.value = false
            // This reports the id passed in, not a tapped one, so the caller is told the starting
            // selection even if the user never taps.
            onItemSelected(selectedItemId)
        }
    }

    val itemTextStyle = TextStyles.bottomNavigationViewItem()
    val isWatch = selectedItemId == R.id.bottom_nav_watch
    // Watch selection is checked before dark mode, so selecting the watch item gives a black bar
    // in both themes; in light mode with the watch unselected the bar is white.
    val containerColor = when {
        isWatch -> Color(0xFF000000)
        isDark -> Color(0xFF1C1C1E)
        else -> Color.White
    }
    val selectedIconColor = when {
        isWatch -> Color.White
        isDark -> Color(0xFFFFFFFF)
        else -> Color(0xFF3061FF)
    }
    // Unselected colours are dimmer than the selected ones in each branch; the watch case uses
    // white at 0x99 alpha over black.
    val unselectedIconColor = when {
        isWatch -> Color(0x99FFFFFF)
        isDark -> Color(0xFF999999)
        else -> Color(0xFF1B4698)
    }

    // The fixed height comes from a dimension resource. `imePadding` pushes the bar above a shown
    // keyboard, and bottom alignment keeps the sliding bar anchored to the lower edge.
    Box(
        modifier = Modifier
            .testTag("compose-bottom-navigation-view")
            .fillMaxWidth()
            .height(dimensionResource(R.dimen.bottom_nav_height))
            .imePadding(),
        contentAlignment = Alignment.BottomCenter
    ) {
        // The slide offsets are the bar's own full height (`{ it }`), so it moves completely off
        // or on screen. Entering takes 240 ms and leaving 200 ms, each combined with a fade of the
        // same length.
        AnimatedVisibility(
            visible = visible,
            modifier = Modifier.fillMaxWidth(),
            enter = slideInVertically(
                animationSpec = tween(durationMillis = 240),
                initialOffsetY = { it }
            ) + fadeIn(animationSpec = tween(durationMillis = 240)),
            exit = slideOutVertically(
                animationSpec = tween(durationMillis = 200),
                targetOffsetY = { it }
            ) + fadeOut(animationSpec = tween(durationMillis = 200))
        ) {
        // Only horizontal window insets are applied, so the bar adds no bottom system-bar padding
        // of its own inside the fixed-height box.
        NavigationBar(
            modifier = Modifier
                .fillMaxSize()
                // Thin top border line over the bar.
                .drawWithContent {
                    // The content is drawn first so the 1px 30% black line at y = 0 paints over
                    // the bar's top edge rather than under it.
                    drawContent()
                    drawLine(
                        color = Color.Black.copy(alpha = 0.3f),
                        start = Offset.Zero,
                        end = Offset(size.width, 0f),
                        strokeWidth = 1f
                    )
                },
            containerColor = containerColor,
            tonalElevation = 0.dp,
            windowInsets = NavigationBarDefaults.windowInsets.only(WindowInsetsSides.Horizontal)
        ) {
            // A null or empty `item.label` falls back to the string resource, and the chosen label
            // serves as the text, the icon's content description and the test tag.
            items.forEach { item ->
        val label = item.label.takeIf { !it.isNullOrEmpty() } ?: stringResource(item.labelResId)
            val isSelected = selectedItemId == item.id
            // The tab role, the selected semantics and the per-label test tag let accessibility
            // services and tests find each item and its selection state.
            val itemModifier = Modifier
                .selectable(
                    selected = isSelected,
                    role = Role.Tab,
                    onClick = {
                        onItemClick?.invoke(item.id)
                        onItemSelected(item.id)
                    }
                )
                .semantics { selected = isSelected }
                .testTag(
                    BottomNavigationTestTags.bottomNavTab(label)
                )

                // A transparent indicator removes the selection highlight behind the icon, so
                // selection shows only through colour.
                val colors = NavigationBarItemDefaults.colors(
                    selectedIconColor = selectedIconColor,
                    selectedTextColor = selectedIconColor,
                    indicatorColor = Color.Transparent,
                    unselectedIconColor = unselectedIconColor,
                    unselectedTextColor = unselectedIconColor
                )

                // Selection state is not held here. The bar reflects the new item only after the
                // caller passes back a new `selectedItemId`.
                NavigationBarItem(
                    selected = isSelected,
                    onClick = {
                        onItemClick?.invoke(item.id)
                        onItemSelected(item.id)
                    },
                    icon = {
                        Icon(
                            painter = painterResource(item.iconResId),
                            contentDescription = label,
                            tint = when {
                                // Tintable icons take the selected or unselected colour, the same
                                // rule the label text uses.
                                item.isIconTintable -> {
                                    if (selectedItemId == item.id) selectedIconColor else unselectedIconColor
                                }
                                // `Color.Unspecified` leaves a selected non-tintable icon in its
                                // painter's own colours, while an unselected one is still tinted
                                // to the dimmer colour.
                                selectedItemId == item.id -> Color.Unspecified
                                else -> unselectedIconColor
                            }
                        )
                    },
                    modifier = itemModifier,
                    label = {
                        Text(
                            text = label,
                            modifier = Modifier,
                            color = if (selectedItemId == item.id) selectedIconColor else unselectedIconColor,
                            textAlign = TextAlign.Center,
                            maxLines = 1,
                            style = itemTextStyle
                        )
                    },
                    alwaysShowLabel = true,
                    colors = colors
                )
            }
        }
        }
    }
}
