/*
 * Renders a module as a branded header above a horizontally scrolling row of snack items. Each
 * item shows an optional blinking dot, then a colored uppercase label and a header, both kept
 * within a configured maximum length. SnackMenuModuleItem drops null items, builds one shared
 * click callback and hands each entry to SnackMenuItem. SnackMenuItem uses buildHeader for the
 * visible text and getAccessibilityType to prefix the spoken description. Clicks post events on
 * the app event bus.
 */
package com.cylara.composables.modules

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.Text
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.integerResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp

import com.cylara.R
import com.cylara.activities.MainActivity
import com.cylara.composables.BlinkingDot
import com.cylara.composables.BrandingHeader
import com.cylara.composables.HeaderType
import com.cylara.composables.TextStyles
import com.cylara.injection.AppModule
import com.cylara.model.modules.SnackItem
import com.cylara.model.modules.SnackMenuModule
import com.cylara.utils.NBCStringUtils

@Composable
internal fun SnackMenuModuleItem(module: SnackMenuModule) {
    // A null list gives an empty row, and null entries are skipped, so click indexes always refer
    // to this filtered list.
    val items: List<SnackItem> = module.items?.filterNotNull() ?: emptyList()
    // The callback is rebuilt only when the filtered list changes. An item with both a url and an
    // id posts both events, with the url load first.
    val onClick: (Int) -> Unit =
        remember(items) {
            { index ->
                items[index].url?.let {
                    AppModule.eventBus.post(MainActivity.LoadItemByUrl(it))
                }
                items[index].id?.let { id ->
                    AppModule.eventBus.post(MainActivity.RouteFrontEvent(id))
                }
            }
        }

    Column(modifier = Modifier.padding(top = 16.dp).semantics { heading() }, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        BrandingHeader(
            header = module.header,
            data = module.brandingData,
            type = HeaderType.SECONDARY,
            modifier = Modifier.padding(horizontal = dimensionResource( R.dimen.gutter)),
        )
        val padding = dimensionResource( R.dimen.snack_item_title_padding_side)
        LazyRow(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = dimensionResource( R.dimen.gutter),
                    end = dimensionResource( R.dimen.gutter), bottom = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            itemsIndexed(items) { index, item ->
                val onClickHandler = rememberUpdatedState(onClick)

                Row(verticalAlignment = Alignment.CenterVertically) {
                    SnackMenuItem(item = item, modifier = Modifier.clickable { onClickHandler.value.invoke(index) })
                    // With padding p, each item except the last is followed by p, a divider and p
                    // again, so the divider sits centered in its gap.
                    Spacer(Modifier.width(padding))
                    // No divider after the last item
                    if (index != items.indices.last) {
                        VerticalDivider(modifier = Modifier.height(dimensionResource(id = R.dimen.snack_item_divider_height)), thickness = 1.dp, color = colorResource(id = R.color.gray_40))
                        Spacer(Modifier.width(padding))
                    }
                }
            }
        }
    }
}

@Composable
internal fun SnackMenuItem(item: SnackItem, modifier: Modifier = Modifier) {
    Row(
        modifier = modifier.height(dimensionResource(id = R.dimen.snack_item_title_height)),
        horizontalArrangement = Arrangement.spacedBy(4.dp, Alignment.Start),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The dot comes first, and the row keeps 4dp between the dot and the text.
        if (item.shouldShowBlinkingDot) {
            BlinkingDot(Modifier, color = colorResource(id = R.color.highlighted))
        }
        val text = buildHeader(item)
        // For an item with no url, the section label is put before the text in the description.
        // Items with a url get no prefix.
        val description = getAccessibilityType(item) + text
        Text(
            text = text,
            modifier = Modifier.semantics { contentDescription = description },
            style = TextStyles.snackmenuStyle(),
        )
    }
}

@Composable
private fun getAccessibilityType(item: SnackItem) =
    if (item.url == null) stringResource(R.string.accessibility_label_section) else ""

/**
 * The total length stays near maxLength. For example, with maxLength 20, the label "live" becomes
 * "LIVE: " (6 chars). The header "Election results tonight" (24 chars) would exceed 20, so it is
 * passed to appendEllipsisBasedOnMaxLength with 14.
 */
@Composable
private fun buildHeader(
    item: SnackItem,
    maxLength: Int = integerResource(R.integer.snack_menu_header_max_length),
): AnnotatedString = buildAnnotatedString {
    item.label?.let { label ->
        NBCStringUtils.appendEllipsisBasedOnMaxLength(label.uppercase() + ": ", maxLength).apply {
            // Only an explicit true picks red, so both null and false give blue.
            val color = if (item.showRedLabel == true) R.color.red_30 else R.color.blue_40
            withStyle(SpanStyle(color = colorResource(color))) { append(this@apply) }
        }
    }
    // The header is only appended when the label was not already truncated
    if (!toAnnotatedString().endsWith(stringResource(R.string.ellipsis))) {
        // Here length is the number of characters the label part has already appended, or 0 when
        // there is no label.
        item.header?.let { header ->
            append(if (length + header.length > maxLength) NBCStringUtils.appendEllipsisBasedOnMaxLength(header, maxLength - length) else header)
        }
    }
}
