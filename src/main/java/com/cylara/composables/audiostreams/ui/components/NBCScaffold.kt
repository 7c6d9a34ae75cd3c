/*
 * Builds the screen frame used by audio stream pages: a Material 3 Scaffold whose optional top app
 * bar shows a heading title, an optional navigation button and account actions, with the caller's
 * content stacked in a Column below. The subscribe button text comes from the injected
 * ModelStore's app config, and the account status is collected from AppModule's repository while
 * the lifecycle is active. BoxWithConstraints measures the available width once, and that width
 * both selects the top bar padding through topBarPadding and is passed on to the content lambda.
 */
package com.cylara.composables.audiostreams.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.contentColorFor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.unit.Dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.cylara.R
import com.cylara.composables.AccountToolbarActions
import com.cylara.composables.AccountToolbarState
import com.cylara.composables.audiostreams.ui.models.GridContentParameters
import com.cylara.injection.AppModule
import com.cylara.model.store.ModelStore

import org.koin.compose.koinInject

@Composable
@OptIn(ExperimentalMaterial3Api::class)
fun NBCScaffold(
    modifier: Modifier = Modifier,
    title: String? = null,
    accessibilityLabel: String? = null,
    showSignIn: Boolean = false,
    showSubscription: Boolean = false,
    showNavigationIcon: Boolean = false,
    containerColor: Color? = null,
    iconColor: Color = Color.Unspecified,
    onNavigationClick: () -> Unit = {},
    onAccountClick: () -> Unit = {},
    onSubscribeClick: () -> Unit = {},
    content: @Composable (ColumnScope.(maxWidth: Dp) -> Unit),
) {
    // koinInject resolves the ModelStore from the Koin graph in the current composition.
    val modelStore: ModelStore = koinInject()
    // The subscription banner is nullable, so a missing banner leaves toolbarState null.
    val toolbarState = modelStore.appConfig.subscriptionBanner
    // Banner text wins over the bundled string resource, which is used only when the banner or its
    // buttonText is null.
    val subscriptionText = toolbarState?.buttonText ?: stringResource(R.string.toolbar_subscribe_button_text)

    // Supplies maxWidth, which is read through the this@BoxWithConstraints qualifier from inside
    // the nested Scaffold, TopAppBar and Column scopes.
    BoxWithConstraints {
        // A null containerColor falls back to the theme background for both the container and the
        // derived content color, so the two stay consistent.
        Scaffold(
            topBar = {
                if (title != null) {
                    // The top bar is composed only when a title is given; with a null title the
                    // Scaffold has an empty top bar slot.
                    TopAppBar(
                        modifier = Modifier.topBarPadding(maxWidth = this@BoxWithConstraints.maxWidth),
                        title = {
                            Heading(
                                text = title,
                                modifier = Modifier.clearAndSetSemantics {
                                    // clearAndSetSemantics drops the title text's own semantics,
                                    // so accessibility services announce only this label plus the
                                    // heading role set below.
                                    contentDescription = accessibilityLabel ?: ""
                                    // Marks the title as a heading so screen readers can navigate
                                    // to it as one.
                                    heading()
                                },
                            )
                        },
                        navigationIcon = {
                            if (showNavigationIcon) {
                                IconButton(
                                    onClick = onNavigationClick,
                                ) {
                                }
                            }
                        },
                        colors =
                            TopAppBarDefaults.topAppBarColors(containerColor = containerColor ?: MaterialTheme.colorScheme.background),
                        actions = {
                            val accountStatus by AppModule.bedrockRepository.accountStatus.collectAsStateWithLifecycle()
                            AccountToolbarActions(
                                accountStatus,
                                Modifier,
                                AccountToolbarState(
                                    buttonText = subscriptionText,
                                    showProfileButton = showSignIn,
                                    showSubscribeButton = showSubscription,
                                    actionIconTint = iconColor,
                                    onSubscribeClick = onSubscribeClick,
                                    onProfileClick = onAccountClick,
                                ),
                            )
                        },
                    )
                }
            },
            containerColor = containerColor ?: MaterialTheme.colorScheme.background,
            contentColor = contentColorFor(containerColor ?: MaterialTheme.colorScheme.background),
        ) { paddingValues ->
            Column(
                modifier =
                    modifier
                        .fillMaxWidth()
                        .padding(top = paddingValues.calculateTopPadding()),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // Content runs with the Column as its ColumnScope receiver and gets the measured
                // width. The Column applies only the Scaffold's top padding, not its bottom
                // padding.
                content(this@BoxWithConstraints.maxWidth)
            }
        }
    }
}

/**
 * composed is needed because dimensionResource is a composable call and can only resolve
 * dimensions inside a composition.
 */
fun Modifier.topBarPadding(maxWidth: Dp): Modifier =
    composed {
        // The when covers every Size value, so adding a new size requires a new branch here.
        when (size(maxWidth)) {
            // Wider layouts get start, top and bottom padding but no end padding.
            GridContentParameters.Size.EXPANDED,
            GridContentParameters.Size.MEDIUM,
            ->
                padding(
                    start = dimensionResource(R.dimen.spacing_extra_big),
                    top = dimensionResource(R.dimen.listen_top_bar_padding),
                    bottom = dimensionResource(R.dimen.spacing_big),
                )

            // Compact widths get symmetric horizontal and vertical padding.
            GridContentParameters.Size.COMPACT ->
                padding(
                    horizontal = dimensionResource(R.dimen.spacing_medium),
                    vertical = dimensionResource(R.dimen.listen_top_bar_padding),
                )
        }
    }
