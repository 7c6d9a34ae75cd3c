/*
 * Shows a list of subscription-management entries, either as a centered dialog or full-screen,
 * depending on the boolean resource isLargeLayout. Both layouts render the same private content: a
 * themed Scaffold with a titled app bar above a lazy list of rows. Clicks in the content record an
 * analytics page click first and then call the caller's close, browser or store callback. Each row
 * picks the browser or store callback from its item's action and passes it the item's url.
 */
package com.cylara.composables.subscriptions.subscriptionManagement

import android.content.Context
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import com.cylara.composables.TextStyles
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.booleanResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.window.DialogWindowProvider
import com.cylara.R
import com.cylara.analytics.AnalyticsPageClickedType
import com.cylara.analytics.AnalyticsPageName
import com.cylara.analytics.NBCAnalytics
import com.cylara.composables.appbars.ManagePreferencesAppBar
import com.cylara.composables.subscriptions.components.dropShadow
import com.cylara.composables.utils.ObserveLifecycleOnResume
import com.cylara.model.structures.Config
import com.cylara.ui.theme.SubscriptionTheme

@Composable
fun SubscriptionManagement(
    items: List<Config.SubscriptionManagementItem>,
    modifier: Modifier = Modifier,
    onClose: () -> Unit,
    openBrowser: (Context, String) -> Unit,
    openPlayStore: (Context, String) -> Unit,
    analytics: NBCAnalytics
) {
    // The resource can differ by device configuration, so the same caller gets a dialog on large
    // layouts and a full-screen page elsewhere.
    val isLargeLayout = booleanResource(id = R.bool.isLargeLayout)
    if (isLargeLayout) {
        // Center as modal overlay
        Dialog(
            onDismissRequest = onClose,
            properties = DialogProperties(
                dismissOnClickOutside = false,
                usePlatformDefaultWidth = false // Allows custom width
            )
        ) {
            // The dialog window is reached through the parent view; if that parent is not a
            // DialogWindowProvider, the safe cast gives null and the default dim stays.
            val dimmedBackgroundView = LocalView.current.parent as? DialogWindowProvider
            dimmedBackgroundView?.window?.setDimAmount(0.1f)
            Box(
                modifier = modifier
                    .fillMaxSize()
                    .padding(vertical = 44.dp),
                contentAlignment = Alignment.Center
            ) {
                // The shadow and the clip take one shape, so the shadow follows the 20dp corners.
                // Because dropShadow comes before clip in the chain, the clip does not bound what
                // dropShadow draws.
                val shape = RoundedCornerShape(20.dp)
                SubscriptionManagementContent(
                    items,
                    onClose,
                    openBrowser,
                    openPlayStore,
                    analytics,
                    Modifier
                        .sizeIn(
                            maxWidth = 465.dp,
                            maxHeight = 746.dp
                        )
                        .dropShadow(
                            shape = shape,
                            color = Color(0x4D000000),
                            blur = 35.dp,
                            offset = DpOffset(0.dp, 4.dp),
                            spread = 0.dp
                        )
                        .clip(shape)
                )
            }
        }
    } else {
        // Full screen otherwise
        SubscriptionManagementContent(
            items,
            onClose,
            openBrowser,
            openPlayStore,
            analytics,
            modifier
                .fillMaxSize()
                .padding(WindowInsets.statusBars.asPaddingValues())
        )
    }
}

/**
 * Calls openBrowser and openPlayStore exactly as passed, with no analytics of its own. When it is
 * used from the content below, tracking is added by the lambdas given there.
 */
@Composable
fun SubscriptionManagementList(
    items: List<Config.SubscriptionManagementItem>,
    openBrowser: (Context, String) -> Unit,
    openPlayStore: (Context, String) -> Unit,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    LazyColumn(modifier = modifier.fillMaxWidth()) {
        // Keys are positions, not item identities, so if the list changes order, a row's key stays
        // with its slot rather than following its item.
        itemsIndexed(items, key = {index, _ -> index}) {index, item ->
            SubscriptionManagementListItem(items, index, item, openBrowser, context, openPlayStore)
        }
    }
}

@Composable
private fun SubscriptionManagementContent(
    list: List<Config.SubscriptionManagementItem>,
    onLeadingIconClick: () -> Unit,
    onOpenBrowser: (Context, String) -> Unit,
    onOpenPlayStore: (Context, String) -> Unit,
    analytics: NBCAnalytics,
    modifier: Modifier = Modifier) {
    // System back calls the same close callback as the app-bar back button, but it does not record
    // the BACK click event.
    BackHandler (
        onBack = { onLeadingIconClick.invoke() }
    )
    // Tracking
    ObserveLifecycleOnResume {
        analytics.trackViewPage(AnalyticsPageName.MANAGE_SUBSCRIPTION)
    }

    SubscriptionTheme{
        Scaffold(
            modifier = modifier,
            topBar = {
                ManagePreferencesAppBar(stringResource(id = R.string.subscription_management_title), {
                    // The click is tracked before onLeadingIconClick runs, so the event is sent
                    // even if closing removes this screen at once.
                    analytics.trackPageClick(AnalyticsPageClickedType.BACK.value)
                    onLeadingIconClick.invoke()
                })
            },
            content = { innerPadding ->
                Box(
                    Modifier
                        .padding(innerPadding)
                        .fillMaxSize()
                        .background(Color.White),
                    contentAlignment = Alignment.TopStart
                ) {
                    // Each wrapper records its click type, then forwards the context and url
                    // unchanged to the outer callback.
                    SubscriptionManagementList(
                        items = list,
                        openBrowser = { context, url ->
                            analytics.trackPageClick(AnalyticsPageClickedType.MANAGE_IN_BROWSER.value)
                            onOpenBrowser.invoke(context, url)
                        },
                        openPlayStore = { context, url ->
                            analytics.trackPageClick(AnalyticsPageClickedType.MANAGE_IN_APP_STORE.value)
                            onOpenPlayStore.invoke(context, url)
                        },
                        modifier = Modifier.fillMaxSize()
                    )
                }
            }
        )
    }
}

/**
 * One row: title and optional subtitle; a tap opens the item's url in the store or the browser,
 * as its action says. Rows are divided by a line, the last one not.
 */
@Composable
private fun SubscriptionManagementListItem(
    items: List<Config.SubscriptionManagementItem>,
    index: Int,
    item: Config.SubscriptionManagementItem,
    openBrowser: (Context, String) -> Unit,
    context: Context,
    openPlayStore: (Context, String) -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(enabled = item.url != null) {
                // The row is disabled when url is null, so this early return only turns the
                // nullable url into a non-null value for the callbacks.
                val url = item.url ?: return@clickable
                when (item.action) {
                    Config.Action.OPEN_PLAY_STORE -> openPlayStore(context, url)
                    Config.Action.OPEN_BROWSER -> openBrowser(context, url)
                }
            }
            .padding(horizontal = 20.dp, vertical = 16.dp)
    ) {
        Text(text = item.title, style = TextStyles.tertiaryText())
        item.subtitle?.let { Text(text = it, style = TextStyles.legalText()) }
    }
    // lastIndex is size minus one. With three items, dividers follow rows 0 and 1 but not row 2,
    // and an empty list draws no rows.
    if (index < items.lastIndex) HorizontalDivider()
}
