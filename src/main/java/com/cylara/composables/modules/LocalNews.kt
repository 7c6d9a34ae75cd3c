/*
 * Renders the local news module as a FOMO tile, a loading placeholder or a local news and weather
 * tile, crossfading when the FOMO flag changes. LocalNewsModuleItem picks the branch from its two
 * flags and the manager's fomoState and moduleState. The tile composables wrap view-binding
 * layouts in AndroidView and hand the inflated root to a holder's bind. Showing the weather tile
 * also resets the manager's FOMO state.
 */
package com.cylara.composables.modules

import android.view.LayoutInflater
import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.viewinterop.AndroidView
import androidx.constraintlayout.widget.ConstraintLayout
import com.cylara.R
import com.cylara.adapters.component.LocalNewsFomoHolder
import com.cylara.adapters.component.LocalNewsWeatherHolder
import com.cylara.composables.BrandingHeader
import com.cylara.composables.HeaderType
import com.cylara.databinding.TileLocalNewsFomoModuleBinding
import com.cylara.databinding.TileLocalNewsModuleBinding
import com.cylara.injection.AppModule
import com.cylara.localnews.LocalNewsManager
import com.cylara.model.modules.LocalNewsModule

@Composable
fun LocalNewsModuleItem(
    module: LocalNewsModule,
    isFomo: Boolean?,
    localDataReceived: Boolean?
) {

    // Without a manager the composable returns early and draws nothing at all.
    val localNewsManager = AppModule.localNewsManager ?: return

    // Only an explicit true takes the FOMO branch, so a null isFomo behaves like false.
    Crossfade(isFomo, animationSpec = tween(200), label = "local_news") { state ->
        if (state == true) {
            //fomo
            if (localNewsManager.fomoState != LocalNewsManager.FomoState.DISABLED)
                LocalNewsFomoHolder(modifier = Modifier.fillMaxWidth())
        } else {
            // Only an explicit false shows the spinner; a null localDataReceived falls through to
            // the weather tile check.
            if (localDataReceived == false) LocalNewsLoadingItem()
            else {
                // If moduleState is not SHOW, this branch draws nothing.
                if (localNewsManager.moduleState == LocalNewsManager.ModuleState.SHOW) {
                    LocalNewsWeatherHolder(modifier = Modifier.fillMaxWidth())

                    // Called directly during composition, so it runs every time this branch
                    // recomposes. It passes DISABLED, the same value the FOMO branch checks before
                    // drawing its tile.
                    localNewsManager.resetLocalNewsFomoState(LocalNewsManager.FomoState.DISABLED)
                }
            }
        }
    }

}

/**
 * Placeholder with the default FOMO header label over a centred spinner.
 */
@Composable
fun LocalNewsLoadingItem() {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        BrandingHeader(
            stringResource(id = R.string.local_news_fomo_default_header_label),
            data = null,
            type = HeaderType.PRIMARY,
            modifier = Modifier
                .padding(horizontal = dimensionResource(R.dimen.gutter))
        )
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = dimensionResource(R.dimen.gutter)),
            contentAlignment = Alignment.TopStart
        ) {
            CircularProgressIndicator(
                modifier = Modifier.align(Alignment.Center),
                color = colorResource(R.color.swipe_refresh_spinner)
            )
        }
    }
}

@Composable
fun LocalNewsWeatherHolder(modifier: Modifier = Modifier) {
    // The factory inflates the layout without a parent. The update lambda creates a new holder and
    // binds it to the root on each update.
    AndroidView(
        factory = {
            TileLocalNewsModuleBinding.inflate(LayoutInflater.from(it), null, false).root
        },
        modifier = modifier,
    ) { root ->
        LocalNewsWeatherHolder().bind(root)
    }
}

@Composable
fun LocalNewsFomoHolder(modifier: Modifier = Modifier) {
    // Same inflate-then-bind pattern as the weather tile, using the FOMO layout.
    AndroidView(
        factory = {
            TileLocalNewsFomoModuleBinding.inflate(LayoutInflater.from(it), null, false).root
        },
        modifier = modifier,
    ) { root ->
        LocalNewsFomoHolder().bind(root)
    }
}
