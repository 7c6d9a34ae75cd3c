/*
 * Renders a section module in Compose. SectionHolderItem picks one of three layouts, based on
 * whether the module has a header or branding and whether it has a tease image, and every layout
 * ends in SectionItems. SectionItems places the module's non-null items into rows.
 * calculateRowCounts decides how many items each row holds, and getItemSectionType decides which
 * tile composable draws each item; both depend on the isLargeLayout boolean resource and on
 * whether the first item is a lede. SectionHeader shows a branding logo through Glide and falls
 * back to a text title when there is no logo URL or loading fails. Item taps post a content
 * routing event to the shared event bus, while header and More taps go through routeFrontEvent.
 */
package com.cylara.composables.modules

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.booleanResource
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.cylara.R
import com.cylara.activities.MainActivity
import com.cylara.adapters.component.SectionAdapter
import com.cylara.analytics.AnalyticsAction
import com.cylara.composables.BrandingHeader
import com.cylara.composables.Brandings
import com.cylara.composables.HeaderType
import com.cylara.composables.MoreButton
import com.cylara.composables.NewsImage
import com.cylara.composables.TextStyles
import com.cylara.composables.TileContentItem
import com.cylara.composables.TileContentItemNoTease
import com.cylara.composables.TileLedeItem
import com.cylara.composables.TileLedeItemNoTease
import com.cylara.image.AIMSDataModel
import com.cylara.image.CloudinaryDataModel
import com.cylara.image.ImageDataModel
import com.cylara.injection.AppModule
import com.cylara.model.modules.SectionModule
import com.cylara.model.structures.ContentItem
import com.skydoves.landscapist.ImageOptions
import com.skydoves.landscapist.glide.GlideImage

import java.util.Locale

/**
 * Draws the header above a section's items: either the branding logo or a clickable text title,
 * followed by the sub header when there is one.
 */
@Composable
fun SectionHeader(module: SectionModule, isOlympicsEnabled: Boolean, modifier: Modifier = Modifier) {
    // In Compose preview the fixed Olympics branding replaces the module's own branding, so the
    // logo branch can be seen without real module data.
    val isInPreviewMode  = LocalInspectionMode .current

    // Determine which branding data to use (Olympics data if in preview mode)
    val brandingData = if (isInPreviewMode) Brandings.olympics else module.brandingData

    // Select the appropriate logo based on whether the Olympics feature is enabled
    val logo = if (isOlympicsEnabled) brandingData?.positiveLogo else brandingData?.negativeLogo

    // Retrieve layout dimensions for paddings and margins
    val horizontalPadding = dimensionResource(R.dimen.gutter)
    // The top and bottom padding come from two separate dimension resources; the horizontal
    // padding uses the gutter on both sides.
    val paddingStart = dimensionResource(R.dimen.section_header_padding_top)
    val paddingEnd = dimensionResource(R.dimen.section_header_padding_bottom)
    val bottomMargin = dimensionResource(R.dimen.logo_section_margin_bottom)

    // Process the logo URL: prioritize Cloudinary if available, fallback to regular URL
    val logoUrl = logo?.cloudinaryURL ?: logo?.url
    // At runtime the chosen URL goes through ImageDataModel.buildUrl with zero width and height,
    // scale-to-fit mode and full-size crop; in preview the raw URL is used as it is.
    val processedLogoUrl = if (!isInPreviewMode) {
        ImageDataModel(logoUrl).buildUrl(
            0,
            0, AIMSDataModel.AIMSMode.SCALE_TO_FIT, CloudinaryDataModel.CloudinaryCrop.FULL_SIZE)
    } else {
        logoUrl
    }

    // State to control the visibility of the logo image
    var showImageHeader by remember { mutableStateOf(true) }

    // State to hold the section header text
    var sectionHeader by remember { mutableStateOf(module.header.orEmpty()) }

    // Root column containing branding and optional subheader
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(
                start = horizontalPadding,
                top = paddingStart,
                end = horizontalPadding,
                bottom = paddingEnd
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    )
    {

        // Box to hold the header (either logo or plain text)
        Box(
            modifier = Modifier,
            contentAlignment = Alignment.TopStart
        )
        {
            // The logo is drawn only when a processed URL exists and no earlier load has failed;
            // otherwise the text title is drawn, including after a failure.
            if (!processedLogoUrl.isNullOrEmpty() && showImageHeader) {
                // When there is no branding label, the section header text is used after the
                // header prefix in the spoken description.
                val accessibilityLabel = brandingData?.accessibilityLabel
                // Build the content description for accessibility
                val accessibilityContent = stringResource(id = R.string.accessibility_label_header) + " " + (accessibilityLabel ?: sectionHeader)
                // Box for the logo with semantics for accessibility
                Box(
                    modifier = Modifier
                        .padding(top = 8.dp, bottom = bottomMargin)
                        .semantics(mergeDescendants = true) {
                            // Descendants are merged, so a screen reader hears this single
                            // description for the logo.
                            contentDescription = accessibilityContent
                        },
                    contentAlignment = Alignment.TopStart
                ) {
                    // The image keeps a fixed height and takes whatever width its content needs.
                    // The failure lambda changes both remembered states, which triggers a
                    // recomposition into the text branch with the branding label, when there is
                    // one, as the title.
                    GlideImage(
                        imageModel = { processedLogoUrl },
                        modifier = Modifier
                            .wrapContentWidth()  // Automatically adjust width based on content
                            .height(dimensionResource(id = R.dimen.logo_section_height)),  // Set a fixed height for the image
                        imageOptions = ImageOptions(
                            contentScale = ContentScale.FillHeight,  // Scale the image to fit the height
                        ),
                        previewPlaceholder = R.drawable.nbc_news_logo_on_light,
                        failure = {
                            showImageHeader = false  // Hide image on failure
                            sectionHeader =  accessibilityLabel ?: sectionHeader  // Update header text if image fails
                        }
                    )
                }
            } else {
                // Fallback to text header if image fails or no image URL
                SectionTitle(
                    s = sectionHeader,
                    style = TextStyles.sectionHeader(),
                    modifier = Modifier,
                    onClick = {
                        // Optional: trigger an event if "showMore" is true
                        if (module.showMore == true) {
                            // The tap does nothing unless showMore is exactly true, because a null
                            // value also fails the check; routeFrontEvent adds its own id checks.
                            routeFrontEvent(AnalyticsAction.SECTION_HEADER_TAP, module)
                        }
                    }
                )
            }
        }

        // Optional: display sub header/description text if present
        if (!module.subHeader.isNullOrEmpty()) {
            // Reached only when the sub header is non-empty; the description style is copied with
            // its colour forced to black.
            SectionDescription(
                module = module,
                style = TextStyles.sectionDescription().copy(color = Color.Black),
                modifier = Modifier.fillMaxWidth()
            )
        }

    }

}
/**
 * Layout used when the module has a header or branding and also a tease. A 2:1 background image
 * with a colour overlay is drawn, and the header and items are stacked over it in the same Box,
 * starting at its top-left corner.
 */
@Composable
fun TileSectionModuleImageHeader(module: SectionModule, modifier: Modifier = Modifier) {
    // Get the image URL from the module, falling back to the 'tease' property if absent
    val imageUrl = module.imageURL?.url ?: module.tease

    // Retrieve the color for the tease overlay from resources
    val teaseFadeColor = colorResource(R.color.section_tease_fg)

    // Filter out any null items from the module's list of items; use empty list if none
    val nonNullItems = module.items?.filterNotNull() ?: emptyList()

    // Determine whether the app is in preview mode (Compose Preview) or runtime mode
    val isInPreview = LocalInspectionMode.current

    // Use Olympic branding in preview mode, or the module's branding otherwise
    val brandingColors = if (isInPreview) Brandings.olympics else module.brandingData

    // Get accessibility label text from branding or module header, or fallback to "Header"
    val accessibilityText = brandingColors?.accessibilityLabel ?: module.header ?: "Header"

    // Create a content description string combining "section" and module info with item count
    val contentDescription = buildString {
        // The spoken description is the section label followed by the module label, which is
        // formatted with the branding label or header text and the count of non-null items, for
        // example three items after any nulls are removed.
        append(stringResource(R.string.accessibility_label_section))
        append(
            stringResource(
                R.string.accessibility_label_module,
                accessibilityText,
                nonNullItems.size
            )
        )
    }

    // Draw the section as a box with semantics (accessibility metadata)
    Box(
        modifier = modifier.semantics(mergeDescendants = true) {
            // The whole box is merged into one heading node, so the description built above is
            // announced instead of the children's own text.
            heading()  // Mark the box as a heading for accessibility
            this.contentDescription = contentDescription  // Set accessibility description
        },
        contentAlignment = Alignment.TopStart  // Align contents to top-start of the box
    ) {
        // Draw the background image with tease overlay
        Box(
            modifier = Modifier
                .aspectRatio(2f)  // Keep image aspect ratio at 2:1
                .fillMaxWidth()   // Fill the available width
                .drawWithCache {  // Cache and draw image + overlay
                    // The image is drawn first and then a full-size rectangle in the tease colour
                    // on top of it; when there is no image URL, only the rectangle shows.
                    onDrawWithContent {
                        drawContent() // Draw the image content
                        drawRect(
                            color = teaseFadeColor,
                            blendMode = BlendMode.SrcOver // Draw the tease overlay on top of the image
                        )
                    }
                }
        ) {
            // If image URL is non-null, show the image; otherwise, leave blank
            imageUrl?.let { url -> NewsImage(url, Modifier.fillMaxSize()) }
        }

        // Draw the section header and items below the background image
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The Olympics flag is fixed to false here, so SectionHeader picks the branding's
            // negative logo.
            SectionHeader(module,isOlympicsEnabled = false)
            SectionItems(module)  // Render child items inside this section
        }
    }
}


/**
 * Lays out the module's items as tile rows, followed by an optional More button; when no items are
 * left after nulls are removed, nothing is emitted.
 */
@Composable
fun SectionItems(module: SectionModule, modifier: Modifier = Modifier) {
    // Set up variables from the module and context
    val moduleHeaderText = module.header // Store modules header/title
    // A header counts only when it is non-empty; in large layouts it decides whether the first
    // item becomes a lede.
    val hasModuleHeader = !moduleHeaderText.isNullOrEmpty() // Check if the moduleHeader exists
    val isLargeLayout = booleanResource(R.bool.isLargeLayout)  // Determine if the layout is large
    // Null items are dropped first, so every index and count below refers to this filtered list.
    val allModuleItems = module.items?.filterNotNull() ?: emptyList()
    val rowGroups: List<Int>

    // Nothing is shown for a section without items
    if (allModuleItems.isNotEmpty()) {
        // Calculate section item types
        val firstItemType = getItemSectionType(allModuleItems[0], 0, isLargeLayout, hasModuleHeader)
        // Only the first item can be a lede, so its type alone decides whether the row plan
        // reserves a single-item first row.
        val isLedeVisible = firstItemType == SectionAdapter.SectionType.TILE_LEDE_ITEM ||
                firstItemType == SectionAdapter.SectionType.TILE_LEDE_ITEM_NO_TEASE

        // Count items
        val totalItemCount = allModuleItems.size

        // Build row structure for layout
        rowGroups = calculateRowCounts(totalItemCount, isLargeLayout, isLedeVisible)

        // Get basic layout measurements from resources
        val horizontalPadding = dimensionResource(R.dimen.tile_section_module_padding_side)
        val bottomPadding = dimensionResource(R.dimen.gutter)
        val standardItemMargin = dimensionResource(R.dimen.section_spacing)

        // A tap posts a RouteContentItemEvent carrying the tapped item to the application event
        // bus.
        val onItemClick: (ContentItem) -> Unit = { item ->
            AppModule.eventBus.post(MainActivity.RouteContentItemEvent(item))
        }

        Column(
            modifier = modifier.padding(
                start = horizontalPadding,
                end = horizontalPadding,
                bottom = bottomPadding
            ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Wrapping the lambda keeps each item's clickable modifier calling the latest handler
            // without rebuilding it.
            val currentOnItemClick by rememberUpdatedState(onItemClick)

            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Begin assigning content items to rows and columns
                var currentIndex = 0 // Index to track which item from allModuleItems we're on

                // Each entry of rowGroups is the number of items in one row; currentIndex carries
                // on across rows, so items are used in list order.
                for (itemCountInRow in rowGroups) {
                    Row(
                        Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(0.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // Each item gets equal weight, so the row's width is split evenly. A
                        // one-item row, such as the lede row, spans the full width.
                        repeat(itemCountInRow) {
                            // Stops reading past the list if the row plan asks for more items than
                            // remain.
                            if (currentIndex >= allModuleItems.size) return@repeat
                            val item = allModuleItems[currentIndex]
                            val itemType = getItemSectionType(item, currentIndex, isLargeLayout, hasModuleHeader)

                            // Determine the padding to apply to the contents modifier
                            val paddingAfter = if (isLargeLayout) {
                                // the lede keeps its margin; the items of the last row get none
                                val isInLastRow =
                                    !(isLedeVisible && currentIndex == 0) &&
                                            currentIndex >= totalItemCount - 2 - (totalItemCount - (if (isLedeVisible) 1 else 0)) % 2
                                // In a large layout the last row starts at index total minus 2
                                // minus (total less one for a lede) mod 2. With 6 items and a lede
                                // the rows are 1, 2, 3 and the threshold is 6 - 2 - 1 = 3, so
                                // indices 3 to 5 lose their margin. With 6 items and no lede the
                                // rows are 2, 2, 2 and the threshold is 4. The lede at index 0
                                // always keeps its margin.
                                if (isInLastRow) 0.dp else standardItemMargin
                            } else if (currentIndex == totalItemCount - 1) {
                                // A small layout puts one item in each row, so only the final item
                                // drops its bottom margin.
                                0.dp  // no margin for last item on small layout
                            } else {
                                standardItemMargin
                            }

                            // Clickable item with its bottom margin, sharing the row width equally
                            val itemModifier = Modifier
                                .clickable { currentOnItemClick(item) }
                                .padding(bottom = paddingAfter)  // add margin if needed
                                .weight(1f) // Use weight to split left to right

                            // Render the appropriate composable based on content type
                            when (itemType) {
                                // A lede with a tease, which getItemSectionType returns only for
                                // position 0.
                                SectionAdapter.SectionType.TILE_LEDE_ITEM -> {
                                    TileLedeItem(
                                        item = item,
                                        modifier = itemModifier
                                    )
                                }

                                // A lede whose item has a null tease.
                                SectionAdapter.SectionType.TILE_LEDE_ITEM_NO_TEASE -> {
                                    TileLedeItemNoTease(
                                        item = item,
                                        modifier = itemModifier
                                    )
                                }

                                // A regular tile with a tease, used for every other position and
                                // for position 0 in a large layout without a header.
                                SectionAdapter.SectionType.TILE_CONTENT_ITEM -> {
                                    TileContentItem(
                                        item = item,
                                        modifier = itemModifier
                                    )
                                }

                                // A regular tile without a tease.
                                SectionAdapter.SectionType.TILE_CONTENT_ITEM_NO_TEASE -> {
                                    TileContentItemNoTease(
                                        item = item,
                                        modifier = itemModifier
                                    )
                                }
                            }

                            // Advanced only after an item is drawn, so the next row continues from
                            // the following item.
                            currentIndex++  // Move to next item
                        }
                    }
                }
            }

                // Show the "More" button if needed
                if (module.showMore == true) {
                    // A null button text falls back to the literal MORE.
                    val moreButtonText = module.moreButtonText ?: "MORE"
                    // The spoken label joins the button text, a fixed phrase, the section
                    // accessibility label and the module header.
                    val moreButtonContentDescription = "$moreButtonText, button for ${stringResource(R.string.accessibility_label_section)}${module.header.orEmpty()}"

                    // clearAndSetSemantics replaces the button's own semantics with the label
                    // built above; the button is centred in the outer column.
                    MoreButton(
                        modifier = Modifier.align(Alignment.CenterHorizontally).clearAndSetSemantics {
                            contentDescription = moreButtonContentDescription
                        },
                        text = moreButtonText,
                        onClick = {
                            routeFrontEvent(AnalyticsAction.MORE_BUTTON_TAP, module)
                        }
                    )
                }


        }
    }
}


// Tile section module with a branded header and an optional description
@Composable
fun TileSectionModuleDecoratedHeader(module: SectionModule, modifier: Modifier = Modifier) {
    // Filter out null items from the module's list of content items
    val nonNullItems = module.items?.filterNotNull() ?: emptyList()
    // Read only for the spoken label; BrandingHeader below is passed module.brandingData directly.
    val moduleBranding = module.brandingData

    // Try to get branding label, then header, fallback to "Header"
    val brandingLabel = moduleBranding?.accessibilityLabel ?: module.header ?: "Header"

    // Build contentDescription for semantics
    val contentDescription = buildString {
        // Same label format as the image header layout: the section label, then the module label
        // with the branding label or header and the count of non-null items.
        append(stringResource(R.string.accessibility_label_section))
        append(stringResource(R.string.accessibility_label_module, brandingLabel, nonNullItems.size))
    }

    // Get horizontal padding from resources for layout
    val horizontalPadding = dimensionResource(R.dimen.gutter)

    // The outer column is merged into a single heading carrying the built description, and the
    // header and sub header clear their own semantics so they are not read twice.
    Column(
        modifier = modifier.semantics(mergeDescendants = true) {
            heading()
            this.contentDescription = contentDescription
        },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Only the header and sub header get the gutter padding; SectionItems applies its own side
        // padding.
        Column(
            modifier = Modifier.padding(horizontal = horizontalPadding),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Display the branded section header
            BrandingHeader(
                header = module.header,
                data = module.brandingData,
                type = HeaderType.PRIMARY,
                modifier = Modifier.clearAndSetSemantics{},
            )

            // Display optional sub-header or description
            if (!module.subHeader.isNullOrEmpty()) {
                // Shown only for a non-empty sub header, in black, with its own semantics cleared
                // in favour of the parent heading.
                SectionDescription(
                    module = module,
                    style = TextStyles.sectionDescription().copy(color = Color.Black),
                    modifier = Modifier.clearAndSetSemantics{}.fillMaxWidth()
                )
            }

        }


        // Display the list of content items in a section layout
        SectionItems(module = module)

    }
}

/**
 * Entry point that passes straight through to SectionHolderItem with the default modifier.
 */
@Composable
fun SectionModuleItem(module: SectionModule, isOlympicsEnabled: Boolean) {
    SectionHolderItem(module, isOlympicsEnabled)
}

/**
 * Chooses the layout: a header or branding together with a non-empty tease gives the image header,
 * a header or branding without a tease gives the decorated header, and neither gives the plain
 * item list.
 */
@Composable
fun SectionHolderItem(module: SectionModule, isOlympicsEnabled: Boolean, modifier: Modifier = Modifier) {
    // An empty header still counts when branding data is present.
    if (!module.header.isNullOrEmpty() || module.brandingData != null) {
        if (!module.tease.isNullOrEmpty()) {
            TileSectionModuleImageHeader(module, modifier)
        } else {
            TileSectionModuleDecoratedHeader(module, modifier)
        }
    } else {
        // With no header and no branding, only the items and the optional More button are drawn.
        TileSectionModule(module, modifier)
    }
}

/**
 * The plain layout marks the item column as a heading but does not merge descendants, so each tile
 * keeps its own semantics.
 */
@Composable
fun TileSectionModule(module: SectionModule, modifier: Modifier = Modifier) {
    SectionItems(
        module,
        // Provide semantics information so that accessibility services can interpret it
        modifier.semantics {
            heading() // Treat as a heading for accessibility
        }
    )
}


/**
 * Clickable title text shown in upper case using the root locale, limited to two lines with an
 * ellipsis; the spoken label is the header prefix followed by the text as given, not upper-cased.
 */
@Composable
private fun SectionTitle(
    s: String,
    modifier: Modifier = Modifier,
    style: TextStyle  = TextStyles.sectionHeader(),
    onClick: () -> Unit,
) {
    // Create an accessibility label to make text understandable by screen readers
    val modifiedContentDescription = "${stringResource(R.string.accessibility_label_header)} $s"

    // Create a Text Composable to show the title
    Text(
        text = s.uppercase(Locale.ROOT),  // Convert text to UPPERCASE
        style = style,  // Apply text style

        modifier = modifier
            .clickable(onClick = onClick)  // Make text clickable and call onClick when tapped
            .semantics { contentDescription = modifiedContentDescription },  // Accessibility

        overflow = TextOverflow.Ellipsis,  // If text is too long, show "..."
        maxLines = 2  // At most two lines
    )
}

/**
 * Shows the module's sub header in at most two lines with an ellipsis; a null sub header becomes
 * an empty string before it is shown.
 */
@Composable
private fun SectionDescription(
    module: SectionModule,
    modifier: Modifier = Modifier,
    style: TextStyle = TextStyles.sectionDescription()
) {
    // Get the subheader text from the module, or use an empty string if null
    val subheaderText = if (module.subHeader != null) module.subHeader else ""

    // Create a view to show the subheader text on the screen
    Text(
        text = subheaderText.toString(),  // Set the subheader text as the content
        style = style,  // Apply predefined style to make the text appear consistent with your design system

        modifier = modifier,
        overflow = TextOverflow.Ellipsis,  // If the text is too long, show "..." instead of overflowing
        maxLines = 2  // At most two lines
    )
}

/**
 * Routes to the front named by the module id and records the analytics action with the header, or
 * an empty string when the header is null. Nothing happens for a null, empty or "/" id.
 */
private fun routeFrontEvent(action: AnalyticsAction, module: SectionModule) {
    // Check if the module has a valid, non-empty id and that it is NOT the homepage ("/")
    if (!module.id.isNullOrEmpty() && module.id != "/") {
        // Post an event to route to a specific front/page using the module's id
        AppModule.eventBus.post(MainActivity.RouteFrontEvent(module.id))
        // Tracking runs only after the routing event is posted, so both happen together or not at
        // all.
        AppModule.eventTracker.trackMoreButtonEventAction(
            action,
            module.header.orEmpty()
        )
    }
}


// Determines the UI section type for a content item, depending on its position within the list and layout context

private fun getItemSectionType(
    item: ContentItem,
    position: Int,
    isLargeLayout: Boolean,
    hasModuleHeader: Boolean
): SectionAdapter.SectionType {
    // Position 0 becomes a lede in a small layout every time, but in a large layout only when the
    // module has a header. For example, a large layout without a header draws item 0 as a regular
    // tile. In either case, the presence of a tease picks the tease or no-tease variant.
    return if (position == 0 && (!isLargeLayout || hasModuleHeader)) {
        // First item: Large layout gets special treatment when there's a header
        if (item.tease == null) {
            SectionAdapter.SectionType.TILE_LEDE_ITEM_NO_TEASE
        } else {
            SectionAdapter.SectionType.TILE_LEDE_ITEM
        }
    } else {
        // Regular items (any position in small layouts, or positions > 0 in large layouts)
        if (item.tease != null) {
            SectionAdapter.SectionType.TILE_CONTENT_ITEM
        } else {
            SectionAdapter.SectionType.TILE_CONTENT_ITEM_NO_TEASE
        }
    }
}

/**
 * Calculates how a set of items should be grouped into rows for layout.
 *
 * Rules:
 * - If no items exist, return an empty list.
 * - For small layouts:
 *      Each item gets its own row.
 * - For large layouts:
 *      - If a "lede" item is present, the first row contains only the lede item.
 *      - While more than 3 items are left, rows contain 2 items each.
 *      - The remaining items (up to 3) are placed in the final row.
 */
private fun calculateRowCounts(
    totalItemCount: Int,
    isLargeLayout: Boolean,
    hasLedeItem: Boolean
): List<Int> {
    // An empty count gives no rows, so the row loop in SectionItems draws nothing.
    if (totalItemCount == 0) return emptyList()
    // A small layout uses one row for each item; for example, 4 items give 1, 1, 1, 1.
    if (!isLargeLayout) return List(totalItemCount) { 1 }

    // Row sizes are appended in the order the rows are drawn.
    val rowCounts = mutableListOf<Int>()
    var itemsLeft = totalItemCount

    // A lede takes a row to itself, and one item is removed from the count.
    if (hasLedeItem) {
        rowCounts.add(1)
        itemsLeft -= 1
    }

    // Rows of two are added until at most three items are left, so the final row holds one, two or
    // three items. For example, 7 items with a lede give 1, 2, 2, 2, and 8 without a lede give 2,
    // 2, 2, 2.
    while (itemsLeft > 3) {
        rowCounts.add(2)
        itemsLeft -= 2
    }

    // Skipped when the lede was the only item, which leaves the single row 1.
    if (itemsLeft > 0) {
        rowCounts.add(itemsLeft)
    }

    return rowCounts
}
