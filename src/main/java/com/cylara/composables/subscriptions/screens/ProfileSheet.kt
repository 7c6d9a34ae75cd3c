/*
 * Shows a profile panel with a title, a description, a square grid of brand logos and footer text,
 * either inline or inside a modal bottom sheet. ProfileSheet reads a boolean resource and the
 * forceSheet flag to pick the surface. Both paths render ProfileSheetContent; they differ only in
 * sizing and in whether a close button is shown. The sheet's state comes from the private
 * rememberModalBottomSheetState, which sets the drag thresholds from the two dp constants. Text
 * comes from LocalSubscriptionInfo when it is present and from string resources otherwise, and
 * LogoWall lays the logos out in a fixed four-column lazy grid.
 */
@file:OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)

package com.cylara.composables.subscriptions.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.material3.SheetValue
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.booleanResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cylara.R
import com.cylara.composables.CloseButton
import com.cylara.composables.TextStyles
import com.cylara.composables.logos.brands.BrandLogos
import com.cylara.ui.theme.Grey50
import com.cylara.ui.theme.LocalSubscriptionInfo
import com.cylara.ui.theme.FoundersGroteskCondensed

/**
 * Drag distance, in dp, that the sheet uses as its positional threshold. It is turned into pixels
 * with the current density inside rememberModalBottomSheetState.
 */
private val POSITIONAL_THRESHOLD = 56.dp
/**
 * Fling speed, in dp, that the sheet uses as its velocity threshold. It is converted to pixels
 * with the current density in the same way as the positional threshold.
 */
private val VELOCITY_THRESHOLD = 125.dp

/**
 * ProfileSheet composable
 *
 * Responsive behavior:
 * - Large layouts (isLargeLayout == true):
 *    - forceSheet == false => render inline full-bleed content (same look; no sheet)
 *    - forceSheet == true  => render inside a modal bottom sheet (ModalBottomSheet)
 * - Small layouts (isLargeLayout == false):
 *    - forceSheet == false => always render inside a modal bottom sheet
 */
@Composable
fun ProfileSheet(
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
    forceSheet: Boolean = false,
    sheetMaxWidth: Dp = BottomSheetDefaults.SheetMaxWidth, // Default from ModalBottomSheet
) {
    // The value comes from resources, so resource qualifiers pick it per device configuration
    // rather than code.
    val isLargeLayout = booleanResource(R.bool.isLargeLayout)

    // This state is created on both paths, but only the sheet path uses it. With
    // skipPartiallyExpanded false the sheet can rest half open. With skipHiddenState false it can
    // be swiped fully away, which triggers onDismiss.
    val sheetState =
        rememberModalBottomSheetState(
            skipPartiallyExpanded = false,
            // In Compose Preview/IDE, provide an expanded initial state so the sheet renders
            // without requiring interaction or an open() call.
            // In other environments, start hidden.
            initialValue = if (LocalView.current.isInEditMode) SheetValue.Expanded else SheetValue.Hidden,
            skipHiddenState = false,
        )

    // If tablet and we are not forcing the sheet for this surface, render inline full-bleed content.
    // (Same visual look, no sheet chrome.)
    if (isLargeLayout && !forceSheet) {
        // On this path nothing but the close button calls onDismiss, because there is no scrim,
        // back handling or drag gesture.
        ProfileSheetContent(
            modifier = modifier.fillMaxSize(),
            onClose = onDismiss,
            showCloseButton = true, // tablet surface still needs a dismiss affordance
        )
        // Returning here keeps the inline content and the modal sheet from both being composed in
        // the same pass.
        return
    }

    // Otherwise, present as a modal bottom sheet.
    // Manually add top padding to prevent overlap with the status bar.
    val statusBarTopPadding = WindowInsets.systemBars.asPaddingValues().calculateTopPadding()

    // The caller's modifier goes to the content, not the sheet. The sheet itself only gets the
    // status-bar top inset and a test tag. onDismissRequest fires when the sheet is dismissed by
    // its own gestures or scrim.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        modifier = Modifier
            .padding(top = statusBarTopPadding)
            .testTag("profile-sheet-bottom-sheet"),
        sheetState = sheetState,
        sheetMaxWidth = sheetMaxWidth,
    ) {
        // Phones rely on gesture/scrim dismiss; large layouts also show a close button.
        ProfileSheetContent(
            modifier = modifier.fillMaxWidth(),
            onClose = onDismiss,
            showCloseButton = isLargeLayout,
        )
    }
}

/**
 * Core content.
 * Renders edge-to-edge content; caller decides whether it is inline or in a sheet.
 *
 * @param showCloseButton - if true, show a top-end close button inside the sheet/content.
 */
@Composable
private fun ProfileSheetContent(
    modifier: Modifier = Modifier,
    onClose: () -> Unit = {},
    showCloseButton: Boolean = false,
) {
    // This may be null. Each of the three texts below then falls back separately to its own string
    // resource, so a partly filled value mixes both sources.
    val subscriptionInfo = LocalSubscriptionInfo.current

    // background comes before padding, so the white fill covers the 10 dp padded border as well as
    // the children.
    Column(
        modifier =
            modifier
                .testTag("profile-sheet-content")
                .background(Color.White)
                .padding(horizontal = 10.dp, vertical = 10.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Top row with optional close button (tablet surface)
        if (showCloseButton) {
            // Arrangement.End pushes the single close button to the top-end corner.
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.End,
            ) {
                CloseButton(
                    onClosePressed = onClose,
                    modifier = Modifier.testTag("profile-sheet-close-button"),
                    colors =
                        IconButtonDefaults
                            .iconButtonColors(
                                contentColor = Color.Black,
                            ),
                )
            }
            // This gap exists only when the close button row is shown, so without the button the
            // body starts right at the top padding.
            Spacer(Modifier.height(8.dp))
        }

        // Scrollable body
        val scrollableColumn =
            Modifier
                .fillMaxWidth()
                .weight(1f, fill = true)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 30.dp, vertical = 30.dp)

        // weight(1f) gives this column whatever height is left in the outer column, so long
        // content scrolls here rather than stretching the panel. Because padding follows
        // verticalScroll, the 30 dp inset scrolls along with the content.
        Column(
            modifier = scrollableColumn,
            verticalArrangement = Arrangement.spacedBy(20.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Title content
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(20.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // This title is taken from subscription info first and falls back to the string
                // resource when the info or its field is null.
                Text(
                    text =
                        subscriptionInfo?.profileSheetTitle
                            ?: stringResource(R.string.nbcuni_profile),
                    style =
                        TextStyles
                            .tertiaryText()
                            .copy(
                                color = Color.Black,
                                fontSize = 26.sp,
                                fontWeight = FontWeight.Bold,
                                fontFamily = FoundersGroteskCondensed,
                                letterSpacing = 0.sp,
                                textAlign = TextAlign.Center,
                                lineHeight = 26.sp,
                            ),
                    modifier =
                        Modifier
                            .testTag("profile-sheet-nbc-universal-logo"),
                )
                // The description falls back the same way as the title. Its smaller font size and
                // medium weight set it apart visually.
                Text(
                    text =
                        subscriptionInfo?.profileSheetDescription
                            ?: stringResource(R.string.nbcuni_profile_description),
                    style =
                        TextStyles
                            .tertiaryText()
                            .copy(
                                color = Color.Black,
                                fontSize = 20.sp,
                                fontWeight = FontWeight.Medium,
                                fontFamily = FoundersGroteskCondensed,
                                letterSpacing = 0.sp,
                                textAlign = TextAlign.Center,
                                lineHeight = 20.sp,
                            ),
                    modifier =
                        Modifier
                            .testTag("profile-sheet-check-back-for-more"),
                )
            }

            // Wall of icons (square height = width)
            LogoWall(
                logos = BrandLogos.logos,
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .aspectRatio(1f),
            )

            // Footer copy
            Text(
                text =
                    subscriptionInfo?.profileSheetDescriptionBottom
                        ?: stringResource(R.string.nbcuni_profile_description_bottom),
                style =
                    TextStyles
                        .tertiaryText()
                        .copy(
                            color = Grey50,
                            fontSize = 18.sp,
                            fontWeight = FontWeight.Medium,
                            fontFamily = FoundersGroteskCondensed,
                            letterSpacing = 0.sp,
                            textAlign = TextAlign.Center,
                            lineHeight = 18.sp,
                        ),
                modifier = Modifier,
            )
        }
    }
}

/**
 * Overriding this to set positionalThreshold and velocityThreshold
 */
@Composable
private fun rememberModalBottomSheetState(
    skipPartiallyExpanded: Boolean = false,
    confirmValueChange: (SheetValue) -> Boolean = { true },
    initialValue: SheetValue = SheetValue.Hidden,
    skipHiddenState: Boolean = false,
): SheetState {
    // The density is read here so both dp thresholds can be turned into pixels.
    val density = LocalDensity.current
    // Each threshold lambda is remembered per density and evaluated only when the sheet asks for
    // the value. Both are handed to the saver so that a restored state keeps the same thresholds.
    val localPositionalThreshold = remember(density) { { with(density) { POSITIONAL_THRESHOLD.toPx() } } }
    val localVelocityThreshold = remember(density) { { with(density) { VELOCITY_THRESHOLD.toPx() } } }

    // The saver is rebuilt on every recomposition. rememberSaveable uses it to save the state and
    // rebuild it after configuration change or process recreation.
    val saver = SheetState.Saver(
        skipPartiallyExpanded = skipPartiallyExpanded,
        positionalThreshold = localPositionalThreshold,
        velocityThreshold = localVelocityThreshold,
        confirmValueChange = confirmValueChange,
        skipHiddenState = skipHiddenState,
    )
    // The state is rebuilt whenever one of these three keys changes. initialValue is not a key, so
    // changing it after the first composition has no effect on an existing state.
    return rememberSaveable(
        skipPartiallyExpanded,
        confirmValueChange,
        skipHiddenState,
        saver = saver,
    ) {
        // This block runs only when no saved or remembered state exists. Its lambdas capture the
        // density of that composition, and because density is not a key, a later density change
        // does not recreate the state.
        SheetState(
            skipPartiallyExpanded = skipPartiallyExpanded,
            positionalThreshold = { with(density) { POSITIONAL_THRESHOLD.toPx() } },
            velocityThreshold = { with(density) { VELOCITY_THRESHOLD.toPx() } },
            initialValue = initialValue,
            confirmValueChange = confirmValueChange,
            skipHiddenState = skipHiddenState,
        )
    }
}

// Lightweight, wrapping wall of programmatic logos
@Composable
fun LogoWall(logos: List<ImageVector>, modifier: Modifier = Modifier) {
    // With four fixed columns and 20 dp gaps, each cell is (width − 60 dp) / 4 wide; for example,
    // a 320 dp width gives 65 dp cells. The grid sits inside a verticalScroll, so its modifier
    // must give it a bounded height, which the caller's aspectRatio(1f) supplies. CenterVertically
    // centers the rows when they fill less than that height.
    LazyVerticalGrid(
        columns = GridCells.Fixed(4),
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(20.dp, Alignment.CenterHorizontally),
        verticalArrangement = Arrangement.spacedBy(20.dp, Alignment.CenterVertically),
    ) {
        // Logos fill rows from the start, four per row; ten logos give rows of 4, 4 and 2. Each
        // image fills its cell. With a null contentDescription, accessibility services skip the
        // logos.
        items(logos) { vector -> Image(imageVector = vector, contentDescription = null, modifier = Modifier.fillMaxSize()) }
    }
}
