/*
 * Shows the subscription section of a settings screen: a spinner while subscriptions load, then
 * either the user's first subscription with a manage entry, or a pitch with a subscribe button.
 * SubscriptionPreference collects the session and subscribed state from the repository. On each
 * resume it reloads the subscription list into local state, and it supplies remote subscription
 * copy through LocalSubscriptionInfo. SubscriptionPreferenceContent picks Loading, Subscription or
 * Subscribe from that state, where a null list means loading. Button clicks record analytics and
 * then post an event on the app event bus.
 */
package com.cylara.composables.subscriptions.preferences

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.booleanResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.LifecycleResumeEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.cylara.R
import com.cylara.analytics.AnalyticsPageClickedType
import com.cylara.analytics.AnalyticsSubscriptionBannerLocation
import com.cylara.analytics.NBCAnalytics
import com.cylara.composables.PrimaryButton
import com.cylara.composables.TextStyles
import com.cylara.composables.subscriptions.SubscriptionFlow
import com.cylara.composables.subscriptions.repositories.BedrockRepository
import com.cylara.composables.subscriptions.repositories.SubscriptionStatus
import com.cylara.composables.subscriptions.screens.images.BlueCheckmark
import com.cylara.fragments.BaseProfileFragment
import com.cylara.fragments.SubscriptionManagementRequest
import com.cylara.injection.AppModule
import com.cylara.model.store.ModelStore
import com.cylara.model.structures.SubscriptionDetail
import com.cylara.model.structures.toSubscriptionDetail
import com.cylara.ui.theme.LocalSubscriptionInfo
import com.cylara.ui.theme.NewsTheme
import com.cylara.ui.theme.Blue40
import com.cylara.ui.theme.Red40

import kotlinx.coroutines.launch

import org.koin.compose.koinInject

@Composable
private fun Loading(
    modifier: Modifier = Modifier
) {
    Box(modifier = modifier.padding(40.dp), contentAlignment = Alignment.Center) {
        CircularProgressIndicator(color = Blue40)
    }
}

@Composable
private fun ValuePropView(
    text: String,
    modifier: Modifier = Modifier,
    style: TextStyle = TextStyles.subscriptionValueProp()
) {
    // Merging descendants with the text as description makes screen readers announce the row as
    // one node; the checkmark passes a null description, so it stays decorative.
    Row(
        modifier =
            modifier.semantics(mergeDescendants = true) {
                this.contentDescription = text
            },
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.Top
    ) {
        // The fixed 24 by 30 dp box gives every checkmark the same slot, so value-prop texts line
        // up whatever their length.
        Box(
            modifier = Modifier.size(width = 24.dp, height = 30.dp),
            contentAlignment = Alignment.Center
        ) {
            Image(
                imageVector = BlueCheckmark,
                contentDescription = null,
                modifier = Modifier
            )
        }

        // CenterVertically overrides the row's Top alignment for the text only. A one-line text
        // centres against the 30 dp icon box, while the icon stays at the top when the text wraps
        // taller.
        Text(
            modifier = Modifier.align(Alignment.CenterVertically),
            text = text,
            style = style
        )
    }
}

@Composable
private fun Subscribe(
    onSubscribe: () -> Unit,
    modifier: Modifier = Modifier
) {
    // On large layouts the button aligns to the start; otherwise it is centred. For example,
    // isLargeLayout false gives CenterHorizontally.
    val tablet = booleanResource(id = R.bool.isLargeLayout)

    val horizontalAlignment =
        when {
            tablet -> Alignment.Start
            else -> Alignment.CenterHorizontally
        }

    val dynamicInfo = LocalSubscriptionInfo.current
    // Newlines in the remote title become spaces so it flows as one paragraph. The string resource
    // is used when the info or its title is null.
    val title = dynamicInfo?.title?.replace('\n', ' ') ?: stringResource(R.string.paywall_header)
    // The fallback applies only on null: a remote empty list is kept and renders no value-prop
    // rows.
    val valueProps = dynamicInfo?.valueProps ?: listOf(
        stringResource(R.string.paywall_value_props_1),
        stringResource(R.string.paywall_value_props_2),
        stringResource(R.string.paywall_value_props_3),
    )

    Column(
        modifier = modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.spacedBy(9.dp)
    ) {
        Text(
            modifier = Modifier.fillMaxWidth(),
            text = title,
            style = TextStyles.validationText(),
        )

        Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start) {
            // Each row uses the base value-prop style overridden to 16 sp semibold with a 16 sp
            // line height.
            valueProps.forEach { text ->
                ValuePropView(
                    text = text,
                    style = TextStyles.subscriptionValueProp().copy(
                        fontSize = 16.sp,
                        fontWeight = FontWeight.SemiBold,
                        lineHeight = 16.sp
                    ),
                )
            }
        }

        PrimaryButton(
            text = "Subscribe",
            onClick = onSubscribe,
            modifier = Modifier.align(horizontalAlignment),
            contentPadding = PaddingValues(horizontal = 53.dp, vertical = 11.5.dp)
        )
    }
}

@Composable
fun SubscriptionPreference(
    repository: BedrockRepository,
    analytics: NBCAnalytics,
    modifier: Modifier = Modifier
) {
    val store: ModelStore = koinInject()
    // Null marks "loading" for SubscriptionPreferenceContent; the reload below resets it to null
    // before each fetch.
    var subscriptions: List<SubscriptionDetail>? by remember { mutableStateOf(null) }
    // Both flows are collected with lifecycle awareness. The session also keys the resume effect,
    // so a session change restarts the reload.
    val userSession by repository.getUserSession().collectAsStateWithLifecycle()
    val subscribedState by repository.subscribedState.collectAsStateWithLifecycle()

    val scope = rememberCoroutineScope()

    // Reloads the subscriptions on every resume, showing the loading state meanwhile
    LifecycleResumeEffect(userSession, repository) {
        val reload = scope.launch {
            // Clearing first makes the UI fall back to Loading before any network work, instead of
            // showing the previous list.
            subscriptions = null
            // Entitlements are refreshed before the list is read, so the list reflects the
            // refreshed state.
            repository.refreshEntitlements()
            subscriptions = repository.getUserSubscriptions().map { it.toSubscriptionDetail() }
        }
        // The launched reload is cancelled on pause or when the keys change, so an earlier reload
        // cannot finish after a newer one; the next resume starts a fresh reload.
        onPauseOrDispose { reload.cancel() }
    }

    // Any exception while reading the app config yields null, so Subscribe falls back to its
    // string resources.
    val info = runCatching { store.appConfig.subscriptionInfo }.getOrNull()

    CompositionLocalProvider(LocalSubscriptionInfo provides info) {
        NewsTheme(false) {
            // Subscribe clicks are tracked with the SETTINGS location before the FreeToSubscribed
            // flow event is posted. Manage clicks track a page click and post a management request
            // with the product id.
            SubscriptionPreferenceContent(
                status = subscribedState,
                list = subscriptions,
                onSubscribe = {
                    AppModule.eventTracker.trackSubscribeButtonClick(
                        AnalyticsSubscriptionBannerLocation.SETTINGS
                    )
                    AppModule.eventBus.post(
                        BaseProfileFragment.Subscriptions(
                            flow = SubscriptionFlow.FreeToSubscribed.value
                        )

                    )
                },
                onManage = { product ->
                    analytics.trackPageClick(
                        AnalyticsPageClickedType.MANAGE_SUBSCRIPTION.value
                    )

                    AppModule.eventBus.post(
                        SubscriptionManagementRequest(
                            subscriptionId = product
                        )
                    )
                },
                modifier = modifier
            )
        }
    }
}

/**
 * Renders one subscription as a white block holding its period and status description, followed by
 * a preference row that opens management.
 */
@Composable
private fun Subscription(
    detail: SubscriptionDetail,
    onManage: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.spacedBy(0.dp)
    ) {
        Column(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .background(Color.White)
                    .padding(horizontal = 20.dp),
            horizontalAlignment = Alignment.Start,
            verticalArrangement =
                Arrangement.spacedBy(
                    3.dp
                )
        ) {
            // An inactive subscription shows its status description in Red40; an active one shows
            // it in black.
            val titleColor = if (detail.isActive) Color.Black else Red40

            Text(
                modifier = Modifier.fillMaxWidth(),
                text = detail.period,
                style = TextStyles.tertiaryText().copy(
                    fontSize = 24.sp,
                    lineHeight = 24.sp
                ),
                textAlign = TextAlign.Start
            )

            Text(
                modifier = Modifier.fillMaxWidth(),
                color = titleColor,
                text = detail.subscriptionStatusDescription,
                style = TextStyles.tertiaryText(),
                textAlign = TextAlign.Start
            )
        }

        // A null productId is passed on as an empty string, so onManage always receives a non-null
        // id.
        PreferenceItem(
            modifier = Modifier.fillMaxWidth(),
            headline = stringResource(R.string.subscription_management_title),
            onClick = { onManage(detail.productId.orEmpty()) }
        )
    }
}

/**
 * Chooses between loading, subscribed and unsubscribed views. Only the list drives the animation;
 * status is read directly from the enclosing scope.
 */
@Composable
private fun SubscriptionPreferenceContent(
    status: SubscriptionStatus,
    list: List<SubscriptionDetail>?,
    onSubscribe: () -> Unit,
    onManage: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    // The crossfade runs for 300 ms whenever the list reference changes, for example null to
    // loaded when a reload finishes, and loaded back to null on the next resume. A change in
    // status alone swaps the view without this fade.
    AnimatedContent(
        modifier = modifier,
        targetState = list,
        transitionSpec = { fadeIn(tween(300)) togetherWith fadeOut(tween(300)) }
    ) { detail ->
        when (detail) {
            null -> {
                Loading(
                    modifier = Modifier.fillMaxWidth()
                        .padding(horizontal = 20.dp)
                )
            }

            else -> {
                // Only the first subscription is shown; an empty list yields null here.
                val subscription = detail.firstOrNull()

                // Both conditions must hold. Subscribed with an empty list shows Subscribe, and a
                // non-empty list with any other status also shows Subscribe.
                if (status is SubscriptionStatus.Subscribed && subscription != null) {
                    Subscription(
                        detail = subscription,
                        onManage = onManage,
                        modifier = Modifier.fillMaxWidth()
                    )
                } else {
                    // The pitch gets 20 dp side and bottom padding, unlike the Subscription block,
                    // whose white card pads only its own text.
                    Subscribe(
                        onSubscribe = onSubscribe,
                        modifier = Modifier.fillMaxWidth()
                            .padding(horizontal = 20.dp)
                            .padding(bottom = 20.dp)
                    )
                }
            }
        }
    }
}
