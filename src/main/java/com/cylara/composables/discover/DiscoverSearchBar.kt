/*
 * Draws a tappable search bar that looks like a text field but holds no text state and only calls
 * onSearchClick when tapped. The outer Box supplies spacing, the gray rounded background, the
 * click target and one merged accessibility node, and a Row inside it places a search icon, a gap
 * and the hint text.
 */
package com.cylara.composables.discover

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.cylara.R
import com.cylara.composables.TextStyles

@Composable
fun DiscoverSearchBar(
    onSearchClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Read here in composable scope because stringResource cannot be called inside the semantics
    // lambda, which is not composable.
    val contentDescription = stringResource(id = R.string.discover_search_content_description)
    // Modifier order matters: the gutter and 15dp bottom padding come before background, so they
    // sit outside the gray shape and the tap area, while the inner padding comes after clickable,
    // so taps on it still count.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = dimensionResource(id = R.dimen.gutter))
            .padding(bottom = 15.dp)
            .background(color = colorResource(R.color.gray_20), RoundedCornerShape(5.dp))
            .clickable(onClick = onSearchClick)
            .padding(
                horizontal = dimensionResource(id = R.dimen.discover_search_button_padding_left),
                vertical = dimensionResource(id = R.dimen.discover_search_button_padding) + 4.dp
            )
            .semantics(mergeDescendants = true) {
                // The local val shadows the semantics property, so this. is needed to assign the
                // receiver's property instead of the local.
                this.contentDescription = contentDescription
                // With mergeDescendants, screen readers announce the whole bar as one button using
                // the description above.
                role = Role.Button
            },
        contentAlignment = Alignment.TopStart,
    ) {
        Row(
            modifier = Modifier.align(Alignment.CenterStart),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Null description because the merged parent node already describes the bar, so the
            // icon is decorative.
            Icon(
                imageVector = Icons.Default.Search,
                contentDescription = null,
                modifier = Modifier.size(dimensionResource(id = R.dimen.search_icon_size)),
                tint = colorResource(R.color.search_hint),
            )
            Spacer(Modifier.width(dimensionResource(id = R.dimen.discover_search_drawable_padding)))
            // The -0.5dp offset moves only the drawn text, not its measured size, so the Row's
            // layout is unchanged.
            Text(
                text = stringResource(id = R.string.search_hint),
                modifier = Modifier.offset(y = (-0.5).dp),
                style = TextStyles.searchHint(),
            )
        }
    }
}
