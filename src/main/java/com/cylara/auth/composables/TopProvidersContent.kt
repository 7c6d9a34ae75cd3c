/*
 * Builds the provider picker screen: a titled scaffold, a search button and a fixed-column grid of
 * provider logo tiles. Taps only call into the view model. The search button calls beginSearch and
 * each tile calls selectProvider with its own MVPD, so whatever observes the view model decides
 * what comes next. The tiles and the button use the same corner radius and grey colour resources,
 * so they match.
 */
package com.cylara.auth.composables

import android.app.Activity
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.integerResource
import androidx.compose.ui.res.stringResource
import com.cylara.R
import com.cylara.analytics.AnalyticsAction
import com.cylara.auth.MvpdProviderViewModel
import com.cylara.auth.getActivationPickerImage
import com.cylara.injection.AppModule
import com.calrara.streamsentrycore.model.MVPD
import com.skydoves.landscapist.ImageOptions
import com.skydoves.landscapist.glide.GlideImage

@Composable
fun TopProvidersContent(activity: Activity, viewModel: MvpdProviderViewModel, providers: List<MVPD>) {
    // The lambda given after null finishes the host activity, closing this screen outright. The
    // content lambda ignores the value the scaffold hands it.
    MvpdScaffold(
        stringResource(id = R.string.live_video_sign_in_title),
        null, { activity.finish() }
    ) { _ ->
        LaunchedEffect(Unit) {
            AppModule.eventTracker.trackMVPDState(AnalyticsAction.OPEN_MVPD_SELECTOR)
        }
        SearchButton { viewModel.beginSearch() }
        // The column count comes from an integer resource, so it can vary by resource
        // configuration.
        LazyVerticalGrid(
            columns = GridCells.Fixed(integerResource(id = R.integer.sign_in_providers_columns)),
            modifier = Modifier
                .padding(dimensionResource(id = R.dimen.mvpd_column_padding))
                .fillMaxWidth(),
        ) {
            // Tiles are placed by index with no stable key. For example, 6 providers in 3 columns
            // fill 2 rows.
            items(providers.size) { index ->
                TopProviderItem(viewModel, providers[index])
            }
        }
    }
}


@Composable
private fun TopProviderItem(viewModel: MvpdProviderViewModel, item: MVPD) {
    val cornerRadius = dimensionResource(id = R.dimen.mvpd_item_corner)
    val shape = RoundedCornerShape(cornerRadius)
    val cardColors = CardDefaults.cardColors(colorResource(id = R.color.grey_20))
    // Padding is applied before width and height, so it adds to the tile's fixed size rather than
    // shrinking it.
    val modifier = Modifier
        .padding(dimensionResource(id = R.dimen.mvpd_item_padding))
        .width(dimensionResource(id = R.dimen.mvpd_column_width))
        .height(dimensionResource(id = R.dimen.mvpd_tile_height))
    // Because clickable wraps the sized modifier, the padded area is tappable too.
    Card(
        modifier = modifier.clickable { viewModel.selectProvider(item) },
            shape = shape,
            colors = cardColors
    ) {
        // The loader calls this lambda for the model, letting getActivationPickerImage pick the
        // image. The provider name becomes the accessibility description.
        GlideImage(
            imageModel = { getActivationPickerImage(item) },
            modifier = Modifier
                .fillMaxSize()
                .padding(dimensionResource(id = R.dimen.mvpd_logo_padding))
                .background(colorResource(id = R.color.grey_20)),
            imageOptions = ImageOptions(
                contentScale = ContentScale.Fit,
                alignment = Alignment.Center,
                contentDescription = item.name,
            )
        )
    }
}

@Composable
private fun SearchButton(onClick: () -> Unit) {
    val cornerRadius = dimensionResource(id = R.dimen.mvpd_item_corner)
    val shape = RoundedCornerShape(cornerRadius)
    // Horizontal padding comes before fillMaxWidth, so the button spans the width minus that
    // padding on each side.
    Button(
        onClick = onClick,
        modifier = Modifier
            .padding(
                start = dimensionResource(id = R.dimen.mvpd_search_button_padding),
                end = dimensionResource(id = R.dimen.mvpd_search_button_padding))
            .fillMaxWidth(),
        shape = shape,
        colors = ButtonDefaults.buttonColors(colorResource(id = R.color.grey_20)),
    ) {
        Text(
            stringResource(id = R.string.live_video_search)
        )
    }
}
