/*
 * Renders a profile screen whose body switches between a layout for registered and subscribing
 * accounts and a layout for unregistered ones, based on AccountStatus. Every user action is
 * reported as a ProfileEvent through one callback. ProfileScreen holds two pieces of state:
 * whether the profile bottom sheet is open, and a pending zip code that the content reports
 * upward. That pending zip code is emitted only when the user presses back or settings, or
 * triggers another event that is not a zip change. A separate path commits a zip change
 * immediately: it stores the value in UserConfigs, updates the content's local state and emits the
 * event. The bottomBorder modifier draws the divider lines between sections.
 */
package com.cylara.composables.profile

import android.content.res.Configuration
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.booleanResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.LineBreak
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp

import com.cylara.R
import com.cylara.composables.BackArrowButton
import com.cylara.composables.OrSeparator
import com.cylara.composables.PrimaryButton
import com.cylara.composables.SettingsButton
import com.cylara.composables.SubscriptionTextButton
import com.cylara.composables.TextStyles
import com.cylara.composables.subscriptions.components.MoreButtons
import com.cylara.composables.subscriptions.repositories.AccountStatus
import com.cylara.composables.subscriptions.screens.CreateProfileSignIn
import com.cylara.composables.subscriptions.screens.ProfileSheet
import com.cylara.composables.subscriptions.screens.images.BlueCheckmark
import com.cylara.fragments.v2.ProfileEvent
import com.cylara.model.structures.Story
import com.cylara.ui.theme.LocalSubscriptionInfo
import com.cylara.ui.theme.Blue40
import com.cylara.ui.theme.Grey50
import com.cylara.utils.UserConfigs

/**
 * Main profile screen composable that handles both registered and unregistered user states.
 *
 * @param accountStatus The current user registration status
 * @param onProfileEvent Callback for profile events
 * @param modifier Modifier for the root layout
 * @param userName Name shown in the welcome banner for registered users
 * @param subscriptionFavorites Saved articles shown for registered users
 */
@Composable
fun ProfileScreen(
    accountStatus: AccountStatus,
    onProfileEvent: (ProfileEvent) -> Unit,
    modifier: Modifier = Modifier,
    userName: String? = null,
    subscriptionFavorites: List<Story>? = null,
) {
    // Bottom sheet visibility state
    var showProfileSheet by remember { mutableStateOf(false) }
    // Pending zip code entry, emitted on the next non-zip action
    var globalZipCode by remember { mutableStateOf<String?>(null) }
    // Focus is cleared before each action that leaves the screen or forwards an event, so any text
    // field loses focus before the pending zip code is flushed.
    val focusManager = LocalFocusManager.current

    // Does nothing while no zip code is pending. A pending value that isValidZipCode rejects is
    // not cleared, so the next action tries it again. An accepted value is emitted once and then
    // set back to null, so a later action does not send it a second time.
    val saveGlobalZipCode = {
        globalZipCode?.let { zipCode ->
            if (isValidZipCode(zipCode)) {
                // Emit event for external consumers to persist
                onProfileEvent(ProfileEvent.ZipCodeChanged(zipCode))
                // Clear the pending entry once emitted
                globalZipCode = null
            }
        }
    }

    // The empty contentWindowInsets keeps system bar insets out of innerPadding, so innerPadding
    // only makes room for the top bar. The content handles the keyboard itself with imePadding.
    Scaffold(
        modifier = modifier.testTag("profile-screen"),
        topBar = {
            ProfileTopBar(
                onBackClick = {
                    focusManager.clearFocus()
                    saveGlobalZipCode()
                    onProfileEvent(ProfileEvent.BackClicked)
                },
                onSettingsClick = {
                    focusManager.clearFocus()
                    saveGlobalZipCode()
                    onProfileEvent(ProfileEvent.SettingsClicked)
                }
            )
        },
        containerColor = Color.White,
        contentColor = Color.Black,
        contentWindowInsets = WindowInsets()
    ) { innerPadding ->
        ProfileContent(
            status = accountStatus,
            userName = userName,
            subscriptionFavorites = subscriptionFavorites,
            onEvent = { event ->
                // Save global zip code on any other action
                if (event !is ProfileEvent.ZipCodeChanged) {
                    // The pending zip code is flushed before the triggering event is forwarded, so
                    // consumers receive ZipCodeChanged first. ZipCodeChanged itself is excluded,
                    // so a committed zip change does not also flush the pending entry.
                    focusManager.clearFocus()
                    saveGlobalZipCode()
                }
                onProfileEvent(event)
                // Handle showing the profile bottom sheet
                if (event is ProfileEvent.ShowProfileSheetClicked) {
                    // The event has already been forwarded, so the external handler sees
                    // ShowProfileSheetClicked as well. The sheet itself is driven only by this
                    // local flag.
                    showProfileSheet = true
                }
            },
            onZipCodeChanged = { globalZipCode = it },
            modifier = Modifier.padding(innerPadding)
        )
    }

    // Show profile bottom sheet when requested
    if (showProfileSheet) {
        // This handler is in the composition only while the sheet is shown. During that time the
        // system back gesture closes the sheet and does not reach other handlers. Once the flag is
        // false the handler leaves the composition, and back behaves normally again.
        BackHandler(enabled = true) { showProfileSheet = false }

        // Dismissing the sheet resets the same flag the BackHandler resets, so either route hides
        // it.
        ProfileSheet(
            modifier = Modifier,
            onDismiss = { showProfileSheet = false },
        )
    }
}

/**
 * Builds the scrollable body. The onZipCodeChanged parameter is the pending-entry channel. It is
 * passed on only to the registered and subscriber layout, where it becomes LocalNewsAndWeather's
 * onPendingZipChange.
 */
@Composable
private fun ProfileContent(
    status: AccountStatus,
    userName: String? = null,
    subscriptionFavorites: List<Story>? = null,
    modifier: Modifier = Modifier,
    onEvent: (ProfileEvent) -> Unit,
    onZipCodeChanged: ((String) -> Unit)? = null,
) {
    // Responsive padding
    val configuration = androidx.compose.ui.platform.LocalConfiguration.current
    // This flag comes from a boolean resource, so its value depends on which resource qualifier
    // matches the device.
    val isTablet = booleanResource(R.bool.isLargeLayout)
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // Horizontal padding per side: a large layout in landscape gets 240dp, a large layout in
    // portrait gets 96dp, and every other case gets 15dp.
    val horizontalPadding = if (isTablet) {
        if (isLandscape) {
            // Landscape tablet
            240.dp
        } else {
            // Portrait tablet
            96.dp
        }
    } else {
        // Phone: standard padding
        15.dp
    }

    // Only a large layout in portrait drops the bottom padding to 0dp. Phones in either
    // orientation and large layouts in landscape keep 24dp.
    val bottomPadding = if (isTablet && !isLandscape) 0.dp else 24.dp
    val topPadding = 0.dp

    val contentPadding = PaddingValues(
        start = horizontalPadding,
        top = topPadding,
        end = horizontalPadding,
        bottom = bottomPadding
    )

    // Handle background dismiss to clear focus from text fields
    val focusManager = LocalFocusManager.current
    // The remembered interaction source, paired with a null indication, makes taps on empty
    // background clear focus without drawing a ripple.
    val interactionSource = androidx.compose.runtime.remember {
        androidx.compose.foundation.interaction.MutableInteractionSource()
    }

    // Order matters here. imePadding comes before verticalScroll, so the scroll viewport shrinks
    // above the keyboard. clickable comes before padding, so the padded margins also respond to
    // taps. The padding is applied inside the scroll, so it scrolls together with the content.
    Column(
        modifier = modifier
            .testTag("profile-screen-content")
            .fillMaxSize()
            .imePadding()
            .verticalScroll(rememberScrollState())
            .clickable(
                interactionSource = interactionSource,
                indication = null
            ) {
                // Tapping the background only drops focus. It does not flush the pending zip code,
                // because no event is sent.
                focusManager.clearFocus()
            }
            .padding(contentPadding),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // Welcome banner with status-specific messaging
        val welcomeText = when (status) {
            // The greeting and the trimmed name are joined with ", ". For example, greeting G with
            // userName "  user42 " gives "G, user42". A null or blank name is dropped by
            // takeUnless and filterNotNull, which leaves just "G" with no trailing comma.
            AccountStatus.REGISTERED, AccountStatus.SUBSCRIBER -> {
                buildList<String?> {
                    add(stringResource(R.string.profile_welcome_greeting))
                    add(userName?.trim()?.takeUnless { it.isBlank() })
                }.filterNotNull().joinToString(", ")
            }

            else -> {
                // Any status other than REGISTERED or SUBSCRIBER, including UNREGISTERED, gets the
                // generic welcome string with no name.
                androidx.compose.ui.res.stringResource(com.cylara.R.string.profile_welcome)
            }
        }

        val visualWelcomePadding = PaddingValues(top = 8.dp)
        WelcomeBanner(
            welcomeText = welcomeText,
            status = status,
            modifier = Modifier.padding(visualWelcomePadding)
        )

        // Zip code loaded from the user configs, updated by the local news section
        var currentZipCode by remember { mutableStateOf(runCatching { UserConfigs.getUserZipCode() }.getOrNull()) }

        // Render content based on account status
        val subscriptionTag = when (status) {
            // The test tag names the branch rendered below. Any status that is not REGISTERED or
            // SUBSCRIBER is tagged as unregistered.
            AccountStatus.REGISTERED -> "profile-registered-content"
            AccountStatus.SUBSCRIBER -> "profile-subscriber-content"
            else -> "profile-unregistered-content"
        }
        // Registered and subscriber accounts share one layout. currentZipCode is read once from
        // UserConfigs and kept across recompositions; if the read throws, runCatching turns it
        // into null.
        when (status) {
            AccountStatus.SUBSCRIBER,
            AccountStatus.REGISTERED -> {
                // The committed zip path writes to UserConfigs first, then updates currentZipCode
                // so the section recomposes with the new value, and finally emits ZipCodeChanged.
                // ProfileScreen forwards that event without flushing the pending entry.
                RegisteredContent(
                    modifier = Modifier.testTag(subscriptionTag),
                    status = status,
                    zipCode = currentZipCode,
                    subscriptionFavorites = subscriptionFavorites,
                    onSubscribeClicked = { onEvent(ProfileEvent.SubscribeClicked) },
                    onMyProfileClicked = { onEvent(ProfileEvent.MyProfileClicked) },
                    onManageOrCancelSubscriptionClicked = { onEvent(ProfileEvent.ManageOrCancelSubscriptionClicked) },
                    onInterestsClicked = { onEvent(ProfileEvent.InterestsClicked) },
                    onSavedArticlesClicked = { onEvent(ProfileEvent.SavedArticlesClicked) },
                    onSavedArticleClicked = { story ->
                        onEvent(ProfileEvent.ViewSavedArticleClicked(story))
                    },
                    onManageNewslettersClicked = { onEvent(ProfileEvent.ManageNewslettersClicked) },
                    onZipCodeChanged = { newZip ->
                        // Persist, update local state and emit event
                        UserConfigs.setUserZipCode(newZip)
                        currentZipCode = newZip
                        onEvent(ProfileEvent.ZipCodeChanged(newZip))
                    },
                    onLocalZipCodeChanged = onZipCodeChanged
                )
            }

            else -> {
                // In the unregistered layout, the newsletter-management and local-news actions
                // both map to RegistrationClicked. Tapping a saved article does nothing, and
                // social sign-in forwards the provider string inside SocialSignInClicked.
                UnregisteredContent(
                    modifier = Modifier.testTag(subscriptionTag),
                    onSignInClicked = { onEvent(ProfileEvent.SignInClicked) },
                    onSubscribeClicked = { onEvent(ProfileEvent.SubscribeClicked) },
                    onShowProfileSheetClicked = { onEvent(ProfileEvent.ShowProfileSheetClicked) },
                    onSocialSignInClicked = { provider ->
                        onEvent(
                            ProfileEvent.SocialSignInClicked(
                                provider
                            )
                        )
                    },
                    onRegistrationClicked = { onEvent(ProfileEvent.RegistrationClicked) },
                    onSavedArticleClicked = { },
                    onManageNewslettersClicked = { onEvent(ProfileEvent.RegistrationClicked) },
                    onViewSampleNewsletterClicked = { onEvent(ProfileEvent.ViewSampleNewsletterClicked) },
                    onLocalNewsRegistrationClicked = { onEvent(ProfileEvent.RegistrationClicked) }
                )
            }
        }
    }
}

/**
 * Shows the status icon, an optional subscriber badge and the welcome headline. The headline
 * column sets welcomeText as its merged contentDescription. The Row merges again and marks the
 * whole banner as a single heading for accessibility services.
 */
@Composable
private fun WelcomeBanner(
    status: AccountStatus,
    welcomeText: String,
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier
            .testTag("profile-screen-welcome-banner")
            .fillMaxWidth()
            .semantics(mergeDescendants = true) { heading() },
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Profile icon depends on the account status
        val headerIconRes = when (status) {
            // Each of REGISTERED, SUBSCRIBER and every other status has its own drawable.
            AccountStatus.REGISTERED -> com.cylara.R.drawable.ic_profile_reg
            AccountStatus.SUBSCRIBER -> com.cylara.R.drawable.ic_profile_sub
            else -> com.cylara.R.drawable.ic_profile_free
        }
        val headerIcon = androidx.compose.ui.res.painterResource(id = headerIconRes)

        // The icon is decorative, so it has no contentDescription. Color.Unspecified keeps the
        // drawable's own colors instead of applying a tint.
        Icon(
            painter = headerIcon,
            contentDescription = null,
            modifier = Modifier
                .size(32.dp),
            tint = androidx.compose.ui.graphics.Color.Unspecified
        )

        Column(
            modifier = Modifier
                .testTag("profile-screen-welcome-banner-headline")
                .fillMaxWidth()
                .semantics(mergeDescendants = true) { contentDescription = welcomeText },
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Subscriber badge above headline using Blue40 fill and white text
            if (status == AccountStatus.SUBSCRIBER) {
                // The badge is composed only for SUBSCRIBER, so other statuses show the headline
                // alone.
                val badgeLabel =
                    androidx.compose.ui.res.stringResource(
                        R.string.profile_welcome_subscriber_badge
                    )
                // background is applied before padding, so the Blue40 fill also covers the 4dp by
                // 2dp padding around the label. lineHeight equals fontSize, and letter spacing is
                // slightly negative, which keeps the badge compact.
                Text(
                    text = badgeLabel,
                    modifier = Modifier
                        .background(Blue40)
                        .padding(horizontal = 4.dp, vertical = 2.dp),
                    style = TextStyles.subscriberBadge().copy(
                        color = Color.White,
                        fontSize = 10.sp,
                        letterSpacing = (-0.04f).em,
                        lineHeight = 10.sp,
                        platformStyle = androidx.compose.ui.text.PlatformTextStyle(
                            includeFontPadding = true
                        ),
                    )
                )
            }

            // The headline takes its style from TextStyles.headline1, with the color forced to
            // black.
            Text(
                text = welcomeText,
                modifier = Modifier,
                style = TextStyles.headline1(false),
                color = Color.Black,
            )
        }
    }
}

/**
 * Lays out the sections for registered and subscribing accounts in order: an optional subscribe
 * upsell, the profile section, saved articles, newsletters, and local news and weather. Only the
 * last section receives the zip code, the committed-change callback and the optional
 * pending-change callback.
 */
@Composable
private fun RegisteredContent(
    status: AccountStatus,
    zipCode: String?,
    subscriptionFavorites: List<Story>?,
    modifier: Modifier = Modifier,
    onSubscribeClicked: () -> Unit,
    onMyProfileClicked: () -> Unit,
    onManageOrCancelSubscriptionClicked: () -> Unit,
    onInterestsClicked: () -> Unit,
    onSavedArticlesClicked: () -> Unit,
    onSavedArticleClicked: (Story) -> Unit,
    onManageNewslettersClicked: () -> Unit,
    onZipCodeChanged: (String) -> Unit,
    onLocalZipCodeChanged: ((String) -> Unit)? = null
) {
    // Subscribers get 24dp above and below the column. Registered users get 24dp below only.
    val padding = when (status) {
        AccountStatus.SUBSCRIBER -> PaddingValues(vertical = 24.dp)
        else -> PaddingValues(top = 0.dp, bottom = 24.dp)
    }
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(padding),
        verticalArrangement = Arrangement.spacedBy(24.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // The subscribe upsell appears only for REGISTERED. The three fallback string resources
        // are resolved only when the theme supplies no valueProps, because the right side of ?: is
        // evaluated only on null.
        if (status == AccountStatus.REGISTERED) {
            // Value props from the theme, with string fallbacks
            val valueProps = LocalSubscriptionInfo.current?.valueProps ?: listOf(
                androidx.compose.ui.res.stringResource(com.cylara.R.string.profile_subscription_value_prop_1),
                androidx.compose.ui.res.stringResource(com.cylara.R.string.profile_subscription_value_prop_2),
                androidx.compose.ui.res.stringResource(com.cylara.R.string.profile_subscription_value_prop_3)
            )
            // Subscribe section
            Subscribe(
                modifier = Modifier
                    .testTag("profile-screen-subscription-section")
                    .bottomBorder(color = Grey50, thickness = 1.dp)
                    .padding(bottom = 16.dp),
                valueProps = valueProps,
                header = androidx.compose.ui.res.stringResource(com.cylara.R.string.profile_subscription_registered_user_header),
                buttonLabel = androidx.compose.ui.res.stringResource(com.cylara.R.string.profile_subscription_registered_user_action),
                onClicked = onSubscribeClicked
            )
        }

        // The profile section receives the status, so it can vary by account type, and forwards
        // the profile, manage-or-cancel and interests actions.
        Profile(
            modifier = Modifier
                .testTag("profile-screen-profile-section")
                .bottomBorder(color = Grey50, thickness = 1.dp),
            accountStatus = status,
            title = androidx.compose.ui.res.stringResource(com.cylara.R.string.profile_title),
            onMyProfileInfo = onMyProfileClicked,
            onManageOrCancelSubscription = onManageOrCancelSubscriptionClicked,
            onInterests = onInterestsClicked
        )

        // subscriptionFavorites may be null here. It is passed through unchanged, so SavedArticles
        // handles both the null and the empty case.
        SavedArticles(
            modifier = Modifier
                .testTag("profile-screen-saved-articles-section")
                .fillMaxWidth()
                .bottomBorder(color = Grey50, thickness = 1.dp)
                .padding(bottom = 16.dp),
            accountStatus = status,
            title = androidx.compose.ui.res.stringResource(com.cylara.R.string.saved_articles_title),
            list = subscriptionFavorites,
            onShowSavedArticles = onSavedArticlesClicked,
            onViewSavedArticle = onSavedArticleClicked
        )

        // For registered and subscriber accounts, the newsletter sample click is a no-op.
        Newsletters(
            modifier = Modifier
                .testTag("profile-screen-newsletters-section")
                .fillMaxWidth()
                .bottomBorder(color = Grey50, thickness = 1.dp)
                .padding(bottom = 16.dp),
            accountStatus = status,
            title = androidx.compose.ui.res.stringResource(com.cylara.R.string.newsletters_title),
            onManageNewsletters = onManageNewslettersClicked,
            onSampleClick = { }
        )

        // Local News and Weather section
        LocalNewsAndWeather(
            modifier = Modifier
                .testTag("profile-screen-local-news-and-weather-section")
                .fillMaxWidth(),
            accountStatus = status,
            title = androidx.compose.ui.res.stringResource(com.cylara.R.string.local_news_and_weather_title),
            zipCode = zipCode,
            onLocalNews = { },
            onZipCodeChange = onZipCodeChanged,
            onPendingZipChange = onLocalZipCodeChanged
        )
    }
}

/**
 * Lays out the sections for accounts that are not signed in: subscribe and sign-in options, then
 * saved articles, newsletters, and local news and weather. Each section is given the UNREGISTERED
 * status and empty or null data, so its actions route to registration or sign-in events.
 */
@Composable
private fun UnregisteredContent(
    modifier: Modifier = Modifier,
    onSignInClicked: () -> Unit,
    onSubscribeClicked: () -> Unit,
    onShowProfileSheetClicked: () -> Unit,
    onSocialSignInClicked: (String) -> Unit,
    onRegistrationClicked: () -> Unit,
    onSavedArticleClicked: (Story) -> Unit,
    onManageNewslettersClicked: () -> Unit,
    onViewSampleNewsletterClicked: () -> Unit,
    onLocalNewsRegistrationClicked: () -> Unit
) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(bottom = 24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // Subscribe section
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .bottomBorder(color = Grey50, thickness = 1.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // Value props from the theme, with string fallbacks
            val subscriptionInfo = LocalSubscriptionInfo.current

            // The subscribe section uses the same value-prop fallback as the registered layout,
            // with the header and button text for unregistered users.
            Subscribe(
                modifier = Modifier.padding(bottom = 16.dp),
                valueProps = subscriptionInfo?.valueProps ?: listOf(
                    androidx.compose.ui.res.stringResource(R.string.profile_subscription_value_prop_1),
                    androidx.compose.ui.res.stringResource(R.string.profile_subscription_value_prop_2),
                    androidx.compose.ui.res.stringResource(R.string.profile_subscription_value_prop_3)
                ),
                header = androidx.compose.ui.res.stringResource(com.cylara.R.string.profile_subscription_unregistered_user_header),
                buttonLabel = androidx.compose.ui.res.stringResource(com.cylara.R.string.profile_subscription_unregistered_user_action),
                onClicked = onSubscribeClicked,
            )

            // This sign-in entry is centered, even though the surrounding column aligns its
            // children to the start.
            CreateProfileSignIn(
                modifier = Modifier
                    .testTag("register-sign-in")
                    .align(Alignment.CenterHorizontally),
                onSignIn = onSignInClicked,
            )

            // This button sends ShowProfileSheetClicked, which ProfileScreen turns into the bottom
            // sheet becoming visible.
            SubscriptionTextButton(
                modifier = Modifier
                    .testTag("register-what-is-profile")
                    .align(Alignment.CenterHorizontally),
                text = androidx.compose.ui.res.stringResource(com.cylara.R.string.nbcuni_profile),
                onClick = onShowProfileSheetClicked,
            )

            // OR separator and social sign-in options
            Column(
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.Start,
                modifier = Modifier.padding(vertical = 24.dp)
            ) {
                // The separator is drawn in black above the social sign-in buttons.
                OrSeparator(
                    modifier = Modifier.fillMaxWidth(),
                    lineAndTextColor = Color.Black
                )

                // The fixed strings "apple" and "google" are the provider values carried in
                // SocialSignInClicked.
                MoreButtons(
                    onSignInWithApple = { onSocialSignInClicked("apple") },
                    onSignInWithGoogle = { onSocialSignInClicked("google") },
                    buttonGap = 16.dp,
                )
            }
        }

        // An empty list is always passed here. Asking to see saved articles sends
        // RegistrationClicked instead.
        SavedArticles(
            modifier = Modifier
                .testTag("profile-screen-saved-articles-section")
                .bottomBorder(color = Grey50, thickness = 1.dp)
                .padding(bottom = 24.dp),
            accountStatus = AccountStatus.UNREGISTERED,
            title = androidx.compose.ui.res.stringResource(com.cylara.R.string.saved_articles_title),
            list = emptyList(),
            onShowSavedArticles = onRegistrationClicked,
            onViewSavedArticle = onSavedArticleClicked
        )

        // In this layout the newsletter sample click reaches ViewSampleNewsletterClicked, unlike
        // in the registered layout.
        Newsletters(
            modifier = Modifier
                .testTag("profile-screen-newsletters-section")
                .fillMaxWidth()
                .bottomBorder(color = Grey50, thickness = 1.dp)
                .padding(bottom = 16.dp),
            accountStatus = AccountStatus.UNREGISTERED,
            title = androidx.compose.ui.res.stringResource(com.cylara.R.string.newsletters_title),
            onManageNewsletters = onManageNewslettersClicked,
            onSampleClick = onViewSampleNewsletterClicked
        )

        // Local News and Weather section
        LocalNewsAndWeather(
            modifier = Modifier
                .testTag("profile-screen-local-news-and-weather-section")
                .fillMaxWidth(),
            accountStatus = AccountStatus.UNREGISTERED,
            title = androidx.compose.ui.res.stringResource(com.cylara.R.string.local_news_and_weather_title),
            zipCode = null,
            onLocalNews = onLocalNewsRegistrationClicked,
            onZipCodeChange = { /* No-op for unregistered */ }
        )
    }
}

/**
 * Renders a header, one checkmark row per value prop and a full-width button that calls onClicked.
 * The header text is centered even though the column aligns its children to the start.
 */
@Composable
private fun Subscribe(
    modifier: Modifier = Modifier,
    valueProps: List<String>,
    header: String,
    buttonLabel: String,
    onClicked: () -> Unit,
) {
    Column(
        modifier = modifier
            .testTag("profile-screen-subscription-section")
            .fillMaxWidth(),
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Header
        Text(
            text = header,
            style = TextStyles.validationText().copy(
                fontSize = 24.sp,
                textAlign = TextAlign.Center,
                lineHeight = 24.sp,
            ),
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 8.dp, bottom = 8.dp),
        )
        // Value props
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // Rows appear in list order. An empty list renders no rows, but the header and button
            // still show.
            valueProps.forEach { valueProp ->
                ValuePropView(
                    text = valueProp,
                    style = TextStyles.subscriptionValueProp().copy(
                        fontSize = 16.sp,
                        fontWeight = FontWeight.SemiBold,
                        lineHeight = 18.sp,
                    ),
                )
            }
        }

        // Subscribe button (full-width)
        PrimaryButton(
            modifier = Modifier
                .testTag("profile-screen-subscription-subscribe-button")
                .fillMaxWidth(),
            text = buttonLabel,
            onClick = onClicked,
            contentPadding = PaddingValues(horizontal = 53.dp, vertical = 11.5.dp),
            textStyle = TextStyles.subscriptionButton().copy(
                textAlign = TextAlign.Center,
                lineBreak = LineBreak.Heading,
            ),
        )
    }
}

/**
 * Shows a single value prop as a checkmark followed by its text.
 */
@Composable
private fun ValuePropView(
    text: String,
    style: TextStyle = TextStyles.subscriptionValueProp(),
    modifier: Modifier = Modifier,
) {
    // Merging with contentDescription set to the text makes the checkmark and the text read as one
    // item.
    Row(
        modifier = modifier
            .semantics(mergeDescendants = true) { contentDescription = text },
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // The fixed 24 by 30dp box centers the checkmark. Combined with the Row's Top alignment,
        // this keeps the icon in place when the text wraps to several lines.
        Box(modifier = Modifier.size(24.dp, 30.dp), contentAlignment = Alignment.Center) {
            Image(
                BlueCheckmark,
                contentDescription = null,
                modifier = Modifier
            )
        }
        // This alignment overrides the Row's Top alignment for the text alone, so single-line text
        // sits level with the checkmark box.
        Text(
            text = text,
            modifier = Modifier.align(Alignment.CenterVertically),
            style = style,
        )
    }
}

/**
 * The opt-in is required because CenterAlignedTopAppBar is marked experimental in Material3.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ProfileTopBar(
    onBackClick: () -> Unit,
    onSettingsClick: () -> Unit
) {
    // Back and settings call the lambdas passed in by ProfileScreen. Those lambdas clear focus and
    // flush the pending zip code before emitting their events.
    CenterAlignedTopAppBar(
        title = {
            Text(
                text = androidx.compose.ui.res.stringResource(com.cylara.R.string.profile_title),
                style = TextStyles.topBar()
            )
        },
        navigationIcon = {
            BackArrowButton(
                modifier = Modifier.testTag("profile-screen-app-bar-back-button"),
                onBackPressed = onBackClick,
            )
        },
        actions = {
            SettingsButton(
                modifier = Modifier.testTag("profile-screen-app-bar-settings-button"),
                onSettingsPressed = onSettingsClick
            )
        },
        colors = TopAppBarDefaults.topAppBarColors(
            containerColor = Color.White,
            navigationIconContentColor = Color.Black,
            titleContentColor = Color.Black,
            actionIconContentColor = Color.Black
        )
    )
}

/**
 * Draw a border only on the bottom edge of the current composable using [color] and [thickness].
 */
fun Modifier.bottomBorder(
    color: Color,
    thickness: Dp
): Modifier = this.then(
    Modifier.drawBehind {
        // drawBehind paints under the composable's content, and the thickness is converted to
        // pixels at draw time. For example, 1dp at a density of 2 gives 2px.
        val strokeWidthPx = thickness.toPx()
        // The stroke is centered on y, so moving it up by half its width keeps it inside the
        // bounds. With a height of 100px and a 2px stroke, y is 99, and the line covers 98 to 100.
        val y = size.height - strokeWidthPx / 2
        drawLine(
            color = color,
            start = Offset(0f, y),
            end = Offset(size.width, y),
            strokeWidth = strokeWidthPx
        )
    }
)
