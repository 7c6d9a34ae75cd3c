/*
 * Renders the newsletter subscription preferences screen from the state flow of
 * ManageNewslettersViewModel and sends every user action back to it. ManageNewsLetters picks a
 * centered dialog card on large layouts or a full-screen view otherwise, and puts a blocking
 * spinner on top while the state reports saving. ManageNewsLettersContent collects the state and
 * the event flow, shows error events as snackbars, sends back and close actions to
 * model.requestClose, logs analytics, and crossfades between a loading indicator and the list. The
 * list puts exclusive options first and groups them by groupId, which it resolves as a string
 * resource for each section header. It draws a select-all switch above a scrolling column of
 * NewsletterSwitch rows, and each toggle reaches the view model as an option index.
 */
package com.cylara.composables.subscriptions.newsletters

import android.content.Context
import androidx.activity.compose.BackHandler
import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.exclude
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.ScaffoldDefaults
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.booleanResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.window.DialogWindowProvider
import androidx.core.net.toUri
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.cylara.R
import com.cylara.analytics.AnalyticsPageClickedType
import com.cylara.analytics.AnalyticsPageName
import com.cylara.analytics.NBCAnalytics
import com.cylara.composables.ManageNewslettersTags
import com.cylara.composables.SubscriberBadge
import com.cylara.composables.TextStyles
import com.cylara.composables.appbars.ManagePreferencesAppBar
import com.cylara.composables.subscriptions.SnackbarVisualsWithError
import com.cylara.composables.subscriptions.components.dropShadow
import com.cylara.composables.utils.ObserveLifecycleOnResume
import com.cylara.ui.theme.SubscriptionTheme
import com.cylara.ui.theme.Blue40
import com.cylara.ui.theme.Grey50
import com.cylara.utils.ActivityStarter

// Opens the sample of the first non-exclusive newsletter, or the fallback URL when it has none.
private fun openSampleUrl(
    fallback: String,
    context: Context,
    state: ManageNewslettersViewModel.ViewState
) {
    // The search runs over the newsletters in the order the state holds them, not the sorted
    // display order; an empty list or a list where every item is exclusive gives null here.
    val defaultNewsletter = state.newsletters.firstOrNull {
        !it.isExclusive
    }
    // A null newsletter and a null sampleUrl both fall back to the given string; the winning
    // string is parsed into a Uri and passed to ActivityStarter along with the caller's context.
    ActivityStarter.startBrowser(
        context,
        (defaultNewsletter?.sampleUrl ?: fallback).toUri()
    )
}

/**
 * Entry composable for the screen; chooses the container from a boolean resource and adds the
 * saving overlay in either layout.
 */
@Composable
fun ManageNewsLetters(
    model: ManageNewslettersViewModel,
    analytics: NBCAnalytics,
    modifier: Modifier = Modifier
) {
    // This copy of the state is read only for isSaving; the content composable collects its own.
    val state by model.state.collectAsStateWithLifecycle()
    // A true isLargeLayout resource shows the screen as a floating card inside a Dialog; false
    // fills the window.
    if (booleanResource(id = R.bool.isLargeLayout)) {
        // Back press keeps the default dismiss behaviour and ends in requestClose, while taps
        // outside are ignored; usePlatformDefaultWidth is off so the card sets its own size; the
        // backdrop dim is set to 0.1 only when the as? cast finds a DialogWindowProvider, and
        // nothing changes otherwise.
        Dialog(
            onDismissRequest = {
                model.requestClose()
            },
            properties = DialogProperties(
                dismissOnClickOutside = false,
                usePlatformDefaultWidth = false
            ),
        ) {
            (LocalView.current.parent as? DialogWindowProvider)?.window?.setDimAmount(
                0.1f
            )
            // Fills the dialog window with a 44dp top and bottom margin and centers the card
            // inside it.
            Box(
                modifier = modifier
                    .fillMaxSize()
                    .padding(vertical = 44.dp),
                contentAlignment = Alignment.Center
            ) {
                // The card grows to at most 465 by 746 dp; dropShadow comes before clip in the
                // modifier chain, so the rounded clip applies to the content and not to the shadow
                // drawn outside it.
                ManageNewsLettersContent(
                    model = model,
                    analytics = analytics,
                    modifier = Modifier
                        .sizeIn(maxWidth = 465.dp, maxHeight = 746.dp)
                        .dropShadow(
                            shape = RoundedCornerShape(
                                20.dp
                            ),
                            color = Color(
                                0x4D000000
                            ),
                            blur = 35.dp,
                            offset = DpOffset(0.dp, 4.dp),
                            spread = 0.dp
                        )
                        .clip(
                            RoundedCornerShape(
                                20.dp
                            )
                        )
                )
            }
        }
    } else {
        // On small layouts the screen fills the window and is padded only by the status bar inset;
        // the Scaffold below leaves out the navigation bar inset.
        ManageNewsLettersContent(
            model = model,
            analytics = analytics,
            modifier = modifier
                .fillMaxSize()
                .padding(
                    WindowInsets.statusBars.asPaddingValues()
                )
        )
    }
    // The saving overlay shows in both layouts and stays up until isSaving turns false; back press
    // and outside taps cannot dismiss it, and its onDismissRequest does nothing.
    if (state.isSaving) {
        Dialog(
            onDismissRequest = {},
            properties = DialogProperties(
                dismissOnBackPress = false,
                dismissOnClickOutside = false,
                usePlatformDefaultWidth = false
            ),
        ) {
            // Uses the default indicator colour, unlike the Blue40 one in LoadingState.
            CircularProgressIndicator()
        }
    }
}

/**
 * Builds the themed Scaffold with the app bar, snackbars, event handling and the loading or list
 * body.
 */
@Composable
private fun ManageNewsLettersContent(
    model: ManageNewslettersViewModel,
    analytics: NBCAnalytics,
    modifier: Modifier = Modifier
) {
    val state by model.state.collectAsStateWithLifecycle()

    // remember keeps one host across recompositions so snackbars already queued are not lost.
    val snackbarHostState = remember { SnackbarHostState() }
    // Keyed on Unit, the collector starts once when this composable enters and is cancelled when
    // it leaves; showSnackbar suspends until the snackbar goes away, so later events wait their
    // turn.
    LaunchedEffect(Unit) {
        model.events.collect { event ->
            when (event) {
                is ManageNewslettersViewModel.Event.Error -> {
                    // Errors with a null or blank message show nothing, and every other event type
                    // is ignored here.
                    event.message?.takeIf { it.isNotBlank() }
                        ?.let { message ->
                            snackbarHostState.showSnackbar(
                                SnackbarVisualsWithError(
                                    message,
                                    true
                                )
                            )
                        }
                }
                else -> {}
            }
        }
    }
    // System back calls requestClose, the same as the app bar close button, but logs no click.
    BackHandler(
        onBack = {
            model.requestClose()
        }
    )
    // The page view is logged from the ObserveLifecycleOnResume callback and not once on entry.
    ObserveLifecycleOnResume {
        analytics.trackViewPage(AnalyticsPageName.MANAGE_NEWSLETTERS)
    }

    SubscriptionTheme {
        // The Scaffold excludes the navigation bar inset from contentWindowInsets, so innerPadding
        // carries no bottom navigation bar space.
        Scaffold(
            modifier = modifier.testTag("manage-newsletters-screen"),
            topBar = {
                ManagePreferencesAppBar(
                    header = stringResource(R.string.manage_newsletters_title),
                    onClose = {
                        analytics.trackPageClick(AnalyticsPageClickedType.BACK.value)
                        model.requestClose()
                    },
                    modifier = Modifier.testTag("manage-newsletters-app-bar")
                )
            },
            snackbarHost = {
                SnackbarHost(
                    snackbarHostState,
                    Modifier.padding(8.dp)
                )
            },
            contentWindowInsets = ScaffoldDefaults.contentWindowInsets
                .exclude(WindowInsets.navigationBars)
        ) { innerPadding ->
            val context = LocalContext.current
            // Read here because stringResource is composable and cannot be called inside the click
            // lambda that uses it.
            val fallbackUrl = stringResource(
                R.string.newsletters_fallback_sample_url
            )
            // A white backdrop behind the crossfade keeps the two states on the same background
            // while they blend.
            Box(
                modifier = Modifier
                    .padding(innerPadding)
                    .fillMaxSize()
                    .background(Color.White),
                contentAlignment = Alignment.TopStart
            ) {
                // Switches between the spinner and the list on the isLoading flag with a 200ms
                // fade; the title string is passed only as the animation label.
                Crossfade(
                    targetState = state.isLoading,
                    modifier = Modifier.fillMaxSize(),
                    animationSpec = tween(durationMillis = 200),
                    label = stringResource(R.string.manage_newsletters_title)
                ) { isLoading ->
                    if (isLoading) {
                        LoadingState(
                            modifier = Modifier
                                .testTag("manage-newsletters-loading")
                                .fillMaxWidth()
                        )
                    } else {
                        // Each toggle first logs a click label, built by String.format from the
                        // type's template and "selected" or "unselected", and then updates the
                        // model; item titles for the label come from the model by index;
                        // viewSample ignores which row was tapped and uses the state captured in
                        // this composition.
                        ManageNewsLettersList(
                            state = state,
                            toggleAll = { checked ->
                                analytics.trackPageClick(
                                    String.format(
                                        AnalyticsPageClickedType.ALL_NEWSLETTERS_SUBSCRIPTION.value,
                                        if (checked) "selected" else "unselected"
                                    )
                                )
                                model.onSelectAllToggled(checked)
                            },
                            toggleItem = { newsLetterIndex, checked ->
                                analytics.trackPageClick(
                                    String.format(
                                        AnalyticsPageClickedType.NEWSLETTERS_SUBSCRIPTION.value,
                                        model.getNewsletterTitle(newsLetterIndex),
                                        if (checked) "selected" else "unselected"
                                    )
                                )
                                model.onOptionToggled(newsLetterIndex, checked)
                            },
                            viewSample = {
                                openSampleUrl(
                                    fallback = fallbackUrl,
                                    context = context,
                                    state = state
                                )
                            },
                            modifier = Modifier
                                .testTag("manage-newsletters-list")
                                .fillMaxSize()
                        )
                    }
                }
            }
        }
    }
}

/**
 * Centers a Blue40 spinner in whatever space the caller gives it.
 */
@Composable
private fun LoadingState(modifier: Modifier = Modifier) {
    Box(
        modifier = modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        CircularProgressIndicator(color = Blue40)
    }
}

/**
 * semantics(true) merges the decoration and the text into one heading node whose description is
 * the header text.
 */
@Composable
private fun Header(text: String, modifier: Modifier = Modifier) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .semantics(true) {
                heading()
                contentDescription = text
            },
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // The coloured bar is drawn above the title text, 4dp apart by the column spacing.
        HeaderDecoration(
            primaryColor = Blue40
        )
        // Copies the branding style with 20sp line height and zero letter spacing, alongside the
        // explicit 20sp size.
        TextStyles.brandingHeader().also { style ->
            Text(
                text = text,
                modifier = Modifier.padding(top = 8.dp),
                color = Color.Black,
                fontSize = 20.sp,
                textAlign = TextAlign.Start,
                style = style.copy(
                    lineHeight = 20.sp,
                    letterSpacing = 0.sp
                )
            )
        }
    }
}

/**
 * A fixed-size primary block followed by a secondary line that fills the rest of the width, both
 * top-aligned with sizes and colour from resources.
 */
@Composable
private fun HeaderDecoration(primaryColor: Color, modifier: Modifier = Modifier) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .wrapContentHeight(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Box(
            modifier = Modifier
                .width(dimensionResource(id = R.dimen.header_decoration_primary_width))
                .height(dimensionResource(id = R.dimen.header_decoration_primary_height))
                .background(color = primaryColor)
        )
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(dimensionResource(id = R.dimen.header_decoration_secondary_height))
                .background(color = colorResource(id = R.color.header_decoration_secondary))
        )
    }
}

/**
 * Lays out the select-all switch above a scrolling list of grouped newsletter rows and connects
 * each row to the callbacks.
 */
@Composable
private fun ManageNewsLettersList(
    state: ManageNewslettersViewModel.ViewState,
    toggleAll: (Boolean) -> Unit,
    toggleItem: (Int, Boolean) -> Unit,
    viewSample: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Exclusive newsletters come first.
    val sortedOptions = state.newsletters.sortedBy { !it.isExclusive }
    // sortedBy is stable and groupBy keeps the order in which keys first appear; for A(group 1,
    // not exclusive), B(group 2, exclusive), C(group 1, exclusive) the sort gives B, C, A and the
    // groups come out as 2:[B] then 1:[C, A].
    val groupedOptions: Map<Int, List<NewsletterOption>> = sortedOptions
        .groupBy {
            it.groupId
        }
    // Only the inner column scrolls, so the select-all switch stays in place above the list.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(
                top = NewsletterDefaults.vertical
            ),
        verticalArrangement = Arrangement.spacedBy(24.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // A synthetic option built only to feed NewsletterSwitch; its -1 index and groupId never
        // reach toggleItem or the grouping, its empty description hides the description line, and
        // with no onPreview it has no sample link.
        val pseudoSelectAll = NewsletterOption(
            index = -1,
            newsletterId = "select_all",
            title = stringResource(R.string.manage_newsletters_subscribe_all_title),
            description = "",
            groupId = -1,
            isChecked = state.isSelectAllEnabled,
            isExclusive = false,
            isDisabled = false
        )
        // This switch reports to toggleAll instead of toggleItem, and its checked value comes
        // straight from isSelectAllEnabled.
        NewsletterSwitch(
            checked = state.isSelectAllEnabled,
            onCheckedChange = { checked ->
                toggleAll(checked)
            },
            modifier = Modifier
                .testTag("manage-newsletters-select-all")
                .fillMaxWidth()
                .padding(
                    horizontal = NewsletterDefaults.horizontal
                )
                .padding(bottom = 16.dp),
            option = pseudoSelectAll
        )
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    horizontal = NewsletterDefaults.horizontal
                )
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // Each groupId is passed to stringResource as a resource id, so it must name an
            // existing string resource; a blank string skips the header for that group.
            groupedOptions.forEach { (categroyIndex, categoryOptions) ->
                stringResource(categroyIndex).takeIf { it.isNotBlank() }?.let {
                    Header(
                        text = it,
                        modifier = Modifier.padding(vertical = 4.dp, horizontal = 20.dp)
                    )
                }
                // Every row gets the same viewSample callback, so each sample link opens the one
                // URL chosen by openSampleUrl; the test tag is built from newsletterId.
                categoryOptions.forEach { option ->
                    NewsletterSwitch(
                        checked = option.isChecked,
                        onCheckedChange = { checked ->
                            toggleItem(option.index, checked)
                        },
                        modifier = Modifier
                            .testTag(ManageNewslettersTags.newsletterItem(option.newsletterId))
                            .fillMaxWidth()
                            .padding(
                                vertical = 4.dp
                            ),
                        option = option,
                        onPreview = viewSample
                    )
                }
            }
        }
        // Adds a 1dp strip after the list, which the 24dp column spacing also separates from the
        // list.
        Spacer(
            Modifier
                .fillMaxWidth()
                .height(1.dp)
        )
    }
}

/**
 * A reusable row made of a badge, a title, a switch, an optional description and an optional
 * sample link, where the whole block acts as a single switch.
 */
@Composable
fun NewsletterSwitch(
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    option: NewsletterOption,
    modifier: Modifier = Modifier,
    onPreview: (() -> Unit)? = null
) {
    // A disabled option gets a grey title; toggling is blocked below through toggleable's enabled
    // flag.
    val titleColor = if (option.isDisabled) Grey50 else Color.Black

    // toggleable covers the whole column, description and sample link included, so a tap anywhere
    // on the row flips it; the clickable sample link inside gets its own taps first.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .toggleable(
                value = checked,
                enabled = !option.isDisabled,
                role = Role.Switch,
                onValueChange = onCheckedChange
            ),
        verticalArrangement = Arrangement.spacedBy(
            0.dp
        ),
        horizontalAlignment = Alignment.Start
    ) {
        // Merges the badge and title into one accessibility node so they are read together.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    horizontal = 20.dp
                )
                .semantics(mergeDescendants = true) { },
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Exclusive options show the labelled subscriber badge before the title.
            if (option.isExclusive) {
                SubscriberBadge(
                    modifier = Modifier.padding(end = 8.dp),
                    showLabel = true
                )
            }
            TextStyles.tertiaryText().also { style ->
                Text(
                    text = option.title,
                    color = titleColor,
                    fontSize = 20.sp,
                    textAlign = TextAlign.Start,
                    style = style.copy(fontSize = 20.sp, lineHeight = 20.sp)
                )
            }
            // The weighted spacer takes the free width and pushes the switch to the end of the
            // row.
            Spacer(
                Modifier
                    .weight(1f)
            )
            // The whole row is toggleable, so the switch itself takes no input or semantics.
            Switch(
                checked = checked,
                onCheckedChange = null,
                modifier = Modifier
                    .align(Alignment.Top)
                    .clearAndSetSemantics { },
                enabled = !option.isDisabled,
                colors = NewsletterDefaults.colors()
            )
        }
        // The description appears only when it is not blank, at 80% of the row width and in grey.
        option.description.takeIf { it.isNotBlank() }?.let { description ->
            TextStyles.tertiaryText().also { style ->
                Text(
                    text = description,
                    modifier = Modifier
                        .fillMaxWidth(0.8f)
                        .padding(horizontal = 20.dp),
                    color = Grey50,
                    fontSize = 17.sp,
                    fontWeight = FontWeight.Normal,
                    textAlign = TextAlign.Start,
                    style = style.copy(fontSize = 17.sp, lineHeight = 17.sp)
                )
            }
        }
        // The sample link appears only when a callback is given, which the select-all row does not
        // pass.
        if (onPreview != null) {
            TextStyles.tertiaryText().also { style ->
                val label = stringResource(R.string.manage_newsletters_view_sample)
                // Marked as a button with the same text as its click label, so accessibility
                // services announce it as an action separate from the switch.
                Text(
                    text = label,
                    modifier = Modifier
                        .padding(horizontal = 20.dp)
                        .padding(bottom = 2.dp)
                        .clickable(
                            role = Role.Button,
                            onClickLabel = stringResource(R.string.manage_newsletters_view_sample),
                            onClick = onPreview
                        ),
                    color = Blue40,
                    fontSize = 17.sp,
                    fontWeight = FontWeight.Normal,
                    textAlign = TextAlign.Start,
                    style = style.copy(fontSize = 17.sp, lineHeight = 17.sp)
                )
            }
        }
    }
}
