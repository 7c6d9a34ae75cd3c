/*
 * Builds four Compose screens for deleting an account: an intro screen with the user's
 * subscription state and legal text, a notice that a one-time code will be emailed, a code-entry
 * screen, and a completion screen. Each public entry point collects ManageProfileViewModel state
 * and logs a page click through NBCAnalytics before each action. The action is a view-model call,
 * or for two buttons an event-bus post or an email intent. Each paired ...Content function takes
 * only plain values and callbacks, so it can be shown without a view model. None of these
 * functions switches screens itself; they only report Continue, Cancel, resend and the entered
 * code upward.
 */
package com.cylara.composables.accounts

import androidx.activity.compose.LocalActivity
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.booleanResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.LinkInteractionListener
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.LineBreak
import androidx.compose.ui.text.style.LineHeightStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.core.net.toUri
import androidx.lifecycle.compose.LifecycleResumeEffect
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.android.billingclient.api.Purchase
import com.cylara.R
import com.cylara.analytics.AnalyticsPageClickedType
import com.cylara.analytics.NBCAnalytics
import com.cylara.composables.PrimaryButton
import com.cylara.composables.SecondaryButton
import com.cylara.composables.TextStyles
import com.cylara.composables.subscriptions.buildAnnotatedHtmlString
import com.cylara.composables.subscriptions.components.OTPInputText
import com.cylara.fragments.SubscriptionManagementRequest
import com.cylara.injection.AppModule
import com.cylara.model.store.ModelStore
import com.cylara.model.structures.Config
import com.cylara.model.structures.SubscriptionDetail
import com.cylara.subscriptions.SubscriptionManager
import com.cylara.utils.ActivityStarter
import org.koin.compose.koinInject

/**
 * Connects the code-notice screen to the view model. It reads the email from lifecycle-aware
 * collected state and logs CONTINUE or CANCEL before calling onVerifyDeleteAccount or
 * onCancelDeleteAccount.
 */
@Composable
fun ConfirmDeleteAccount(
    viewModel: ManageProfileViewModel,
    analytics: NBCAnalytics,
    modifier: Modifier = Modifier,
) {
    val state by viewModel.state.collectAsStateWithLifecycle()
    val email = state.email

    ConfirmDeleteAccountContent (
        email = email,

        onDeleteAccountContinue = {
            analytics.trackPageClick(AnalyticsPageClickedType.CONTINUE.value)
            viewModel.onVerifyDeleteAccount()
        },

        onDeleteAccountCancel = {
            analytics.trackPageClick(AnalyticsPageClickedType.CANCEL.value)
            viewModel.onCancelDeleteAccount()
        },
        modifier = modifier,
    )
}

/**
 * Stateless layout of the code-notice screen, so it can be previewed or tested with a plain email
 * and two callbacks. The message block and buttons sit 30dp apart. Unlike the code-entry screen
 * the column has no scroll modifier, so content taller than the available height is not
 * scrollable.
 */
@Composable
internal fun ConfirmDeleteAccountContent(
    email: String,
    onDeleteAccountContinue: () -> Unit,
    onDeleteAccountCancel: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // isLargeLayout is a boolean resource, so the choice follows Android resource qualifiers.
    // Large layouts get 56dp side margins and a 32dp bottom, others 20dp sides and a 20dp bottom,
    // and the top stays 26dp in both cases.
    Column(
        modifier = modifier
            .padding(
                if (booleanResource(R.bool.isLargeLayout)) {
                    PaddingValues(start = 56.dp, end = 56.dp, top = 26.dp, bottom = 32.dp)
                } else {
                    PaddingValues(start = 20.dp, end = 20.dp, top = 26.dp, bottom = 20.dp)
                }
            )
            .fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(30.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 8.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Image(
                modifier = Modifier
                    .align(Alignment.CenterHorizontally),
                imageVector = alertIcon,
                contentDescription = "Alert",
            )

            // Merging descendants makes the title and the three message lines one accessibility
            // node, so a screen reader reads the whole sentence, email included, in one pass.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .semantics(mergeDescendants = true) {  },
                verticalArrangement = Arrangement.spacedBy(10.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    text = "Delete Account with Code",
                    style = TextStyles.subscriptionHeaderTitle(),
                )

                Column(
                    modifier = Modifier,
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Trim.Both drops the extra line-height space above the first line and below
                    // the last line of each Text, so the three separate Texts read as consecutive
                    // lines of one paragraph rather than spaced-out blocks.
                    val textStyle = TextStyles.tertiaryText().copy(
                        lineHeightStyle =
                            LineHeightStyle(LineHeightStyle.Alignment.Center, LineHeightStyle.Trim.Both))

                    Text(
                        text = "Get a one-time code sent to",
                        style = textStyle,
                    )

                    Text(
                        text = email,
                        style = textStyle,
                    )

                    Text(
                        text = "to verify your deletion request",
                        style = textStyle,
                    )
                }
            }
        }

        Column(
            modifier = Modifier
                .fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // Test tags are the handles Compose UI tests use to find nodes, so renaming them
            // breaks any test that looks these buttons up.
            PrimaryButton(
                "Continue",
                onDeleteAccountContinue,
                modifier = Modifier
                    .testTag("continue-button")
                    .fillMaxWidth(),
            )

            SecondaryButton(
                "Cancel",
                onDeleteAccountCancel,
                modifier = Modifier
                    .testTag("cancel-delete-account-button")
                    .fillMaxWidth(),
            )
        }
    }
}

/**
 * Connects the code-entry screen to the view model. A passcode is requested as soon as the screen
 * composes, so the email goes out without a separate tap. Verify, resend and cancel each log a
 * page click first. hasError and resendCooldown come straight from view-model state, and
 * clearErrorState is passed down so that typing clears a stale error.
 */
@Composable
fun VerifyDeleteAccount(
    viewModel: ManageProfileViewModel,
    analytics: NBCAnalytics,
    modifier: Modifier = Modifier,
) {
    // Keyed on the view model, this effect runs when the screen first composes and again only if a
    // different view model is passed. Recompositions caused by state changes do not request
    // another code, but leaving and re-entering composition does.
    LaunchedEffect(viewModel) { viewModel.requestPasscode() }

    val state by viewModel.state.collectAsStateWithLifecycle()
    val email = state.email

    VerifyDeleteAccountContent (
        email = email,

        clearErrorState = viewModel::clearErrorState,

        onDeleteAccountVerification = { code ->
            analytics.trackPageClick(AnalyticsPageClickedType.CONTINUE.value)
            viewModel.onCompleteDeleteAccount(code)
        },

        onResendCode = { analytics.trackPageClick(AnalyticsPageClickedType.RESEND_CODE.value); viewModel.requestPasscode() },

        onDeleteAccountCancel = {
            analytics.trackPageClick(AnalyticsPageClickedType.CANCEL.value)
            viewModel.onCancelDeleteAccount()
        },

        hasError = state.hasError,
        resendCooldown = state.resendCooldown,
        modifier = modifier,
    )
}

/**
 * Holds the typed code locally and decides when it may be submitted. Continue and the keyboard's
 * Go action both run onConfirm, which only fires with exactly six characters. The error label
 * shows only while hasError is set and the field is non-empty, and every edit calls
 * clearErrorState, so an error disappears as soon as the user retypes. Resend is locked while the
 * cooldown is running.
 */
@Composable
internal fun VerifyDeleteAccountContent(
    email: String,
    clearErrorState: () -> Unit,
    onDeleteAccountVerification: (String) -> Unit,
    onResendCode: () -> Unit,
    onDeleteAccountCancel: () -> Unit,
    modifier: Modifier = Modifier,
    hasError: Boolean = false,
    resendCooldown: Int = 0,
) {
    // rememberSaveable with TextFieldValue.Saver keeps the typed code, cursor and selection across
    // configuration changes and process recreation. A plain remember would lose the digits on
    // rotation.
    var code: MutableState<TextFieldValue> = rememberSaveable(stateSaver = TextFieldValue.Saver) {
        mutableStateOf(value = TextFieldValue(text = "")) }

    val keyboardController = LocalSoftwareKeyboardController.current
    val focusManager = LocalFocusManager.current
    // The requester is only handed to OTPInputText; nothing in this function calls requestFocus on
    // it.
    val focusRequester = remember { FocusRequester() }
    // derivedStateOf makes readers recompose only when the boolean flips, not on every keystroke:
    // the fifth digit keeps it false, and the sixth turns it true. The remember has no keys, which
    // works because code is the same saved MutableState for the life of this composable.
    val isCodeEntered by remember { derivedStateOf { code.value.text.length == 6 } }

    // Focus is cleared and the keyboard hidden before the code is handed on. With fewer than six
    // characters the lambda does nothing. This guard matters for the Go action, which, unlike the
    // Continue button, is not disabled by isCodeEntered.
    val onConfirm = {
        if (isCodeEntered) {
            focusManager.clearFocus()
            keyboardController?.hide()
            onDeleteAccountVerification(code.value.text) }
        }

    val textStyle = TextStyles.tertiaryText().copy(lineHeightStyle = LineHeightStyle(LineHeightStyle.Alignment.Center, LineHeightStyle.Trim.Both))

    // Unlike the code-notice screen this column scrolls vertically, so its content stays reachable
    // when it is taller than the available height. The padding rule matches the other screens.
    Column(
        modifier = modifier
            .padding(
                if (booleanResource(R.bool.isLargeLayout)) {
                    PaddingValues(start = 56.dp, end = 56.dp, top = 26.dp, bottom = 32.dp)
                } else {
                    PaddingValues(start = 20.dp, end = 20.dp, top = 26.dp, bottom = 20.dp)
                }
            )
            .fillMaxWidth()
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Image(
            modifier = Modifier.align(Alignment.CenterHorizontally),
            imageVector = alertIcon,
            contentDescription = "Alert",
        )

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 10.dp),
            verticalArrangement = Arrangement.spacedBy(20.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 10.dp)
                    .semantics(mergeDescendants = true) {  },
                verticalArrangement = Arrangement.spacedBy(20.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(20.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    Column(
                        modifier = Modifier.fillMaxWidth(),
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        Text(
                            text = "Delete Account with Code",
                            style = TextStyles.subscriptionHeaderTitle(),
                        )

                        Column(
                            modifier = Modifier,
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.CenterHorizontally,
                        ) {
                            Text(
                                text = "Enter the one-time code we sent to",
                                style = textStyle,
                            )

                            Text(
                                text = email,
                                style = textStyle,
                            )

                            Text(
                                text = "If you couldn’t find our email, please check your spam folder",
                                style = textStyle,
                            )
                        }
                    }

                    // The callback stores the new value first and then clears the error, so any
                    // edit, even deleting a digit, hides the error label. The digit count passed
                    // here and the length of six checked by isCodeEntered are separate literals
                    // and have to be changed together. showError also requires a non-empty field.
                    OTPInputText(
                        code.value,
                        {
                            code.value = it
                            clearErrorState()
                        },
                        // number of code digits
                        6,
                        modifier = Modifier
                            .fillMaxWidth()
                            .heightIn(min = 50.dp),
                        showError = hasError && code.value.text.isNotEmpty(),
                        focusRequester = focusRequester,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword, imeAction = ImeAction.Go),
                        keyboardActions = KeyboardActions(onGo = { onConfirm() }),
                        errorLabel = "Incorrect confirmation code",
                    )
                }

                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // enabled mirrors isCodeEntered, so a partial code cannot be sent by tapping;
                    // onConfirm checks the length again anyway.
                    PrimaryButton(
                        "Continue",
                        onConfirm,
                        modifier = Modifier
                            .fillMaxWidth(),
                        enabled = isCodeEntered,
                    )

                    // Resend is enabled only when the cooldown is exactly zero, while the
                    // countdown below appears only when it is positive. A negative value would
                    // therefore disable the button without showing any countdown.
                    SecondaryButton(
                        "Resend Code",
                        onResendCode,
                        modifier = Modifier.fillMaxWidth(),
                        enabled = resendCooldown == 0,
                    )

                    // With resendCooldown = 30 this reads "Send new code in 30s". The seconds are
                    // whatever the view model last published; this screen does not count down by
                    // itself.
                    if (0 < resendCooldown) {
                        Text(
                            text = "Send new code in ${resendCooldown}s",
                            style = textStyle,
                        )
                    }
                }
            }

            // Cancel sits outside the merged-semantics column, so it stays a separate
            // accessibility node below the code and resend controls.
            SecondaryButton(
                "Cancel",
                onDeleteAccountCancel,
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}

/**
 * Intro screen of the flow. It combines view-model state with the billing purchases published by
 * SubscriptionManager and hands both to DeleteAccountContent. Continue and Cancel go to the view
 * model after logging. Cancel Subscription instead posts a SubscriptionManagementRequest, carrying
 * the string the subscriptions panel passes up, on the app event bus, and never calls the view
 * model.
 */
@Composable
fun DeleteAccount(
    viewModel: ManageProfileViewModel,
    analytics: NBCAnalytics,
    info: Config.SubscriptionInfo?,
    modifier: Modifier = Modifier,
) {
    val state by viewModel.state.collectAsStateWithLifecycle()
    val lifecycleOwner = LocalLifecycleOwner.current
    val subscriptions by SubscriptionManager.activeSubscriptions.collectAsStateWithLifecycle()
    // The body runs on every resume, so coming back to this screen from another activity or app
    // reloads the user with getUser(false). LifecycleResumeEffect requires a pause-or-dispose
    // result, and here it is left empty.
    LifecycleResumeEffect(lifecycleOwner.lifecycle) {
        viewModel.getUser(false)
        onPauseOrDispose { }
    }

    DeleteAccountContent (
        state = state,

        info = info,

        activeSubscriptions = subscriptions,

        onContinue = {
            analytics.trackPageClick(AnalyticsPageClickedType.CONTINUE_TO_ACCOUNT_DELETION.value)
            viewModel.onContinueDeleteAccount()
        },

        onCancel = {
            analytics.trackPageClick(AnalyticsPageClickedType.CANCEL.value)
            viewModel.onCancelDeleteAccount()
        },

        onCancelSubscription = {
            analytics.trackPageClick(AnalyticsPageClickedType.CANCEL_SUBSCRIPTION.value)
            AppModule.eventBus.post(SubscriptionManagementRequest(it))
        },

        modifier = modifier,
    )
}

/**
 * Decides which intro panel to show and whether deletion may proceed. It looks only at the first
 * subscription detail in state and at the active billing purchase whose product list includes that
 * detail's productId. The subscriptions panel appears only when state says subscribed, that detail
 * is active and the matched purchase auto-renews; otherwise the legal-text panel appears. Continue
 * needs the legal text read to its end and no matched auto-renewing purchase.
 */
@Composable
fun DeleteAccountContent(
    state: ManageProfileViewModel.ViewState,
    info: Config.SubscriptionInfo?,
    activeSubscriptions: List<Purchase>,
    onContinue: () -> Unit,
    onCancel: () -> Unit,
    onCancelSubscription: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Only the first subscription detail is considered. With an empty list, detail is null, active
    // is false and the legal-text panel is shown.
    val detail = state.subscriptions.firstOrNull()
    // A purchase counts only when its products include the first detail's productId. Other active
    // purchases are ignored, so an auto-renewing purchase for a different product does not block
    // Continue here.
    val purchase = activeSubscriptions.find { it.products.contains(detail?.productId) }

    val active = detail?.isActive == true
    // True both when no purchase matched and when the matched one has auto-renew off. With no
    // match, noAutoRenew is true and expirationAlert false; a match with auto-renew off makes both
    // true. A match that auto-renews gives noAutoRenew false, which keeps Continue disabled.
    val noAutoRenew = purchase?.isAutoRenewing != true

    // Set only by the legal-text panel's scroll-to-end callback and never reset to false here.
    // Because it uses plain remember, it starts false again whenever this composable re-enters
    // composition.
    var canContinue by remember { mutableStateOf(false) }

    // The caller's modifier is applied before the padding, so any size it sets wraps the padded
    // area and the padding falls inside it.
    Column(
        modifier = Modifier
            .then(modifier)
            .padding(
                if (booleanResource(R.bool.isLargeLayout)) {
                    PaddingValues(start = 56.dp, end = 56.dp, top = 26.dp, bottom = 32.dp)
                } else {
                    PaddingValues(start = 20.dp, end = 20.dp, top = 26.dp, bottom = 20.dp)
                }
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        //If user is active, do not display no subscription text
        if (state.isSubscribed && active && !noAutoRenew) {
            // detail!! cannot fail here because active is true only when detail is non-null.
            // weight(1f) gives the panel all the height left after the email text and buttons,
            // which keeps those at the bottom.
            DeleteAccountWithSubscriptions(
                detail = detail!!,
                onCancelSubscription,
                modifier = Modifier
                    .testTag("delete-account-with-subscriptions")
                    .fillMaxWidth()
                    .weight(weight = 1f)
            )
        } else {
            // This branch also covers users whom state marks as subscribed but whose matched
            // purchase does not auto-renew. For them expirationAlert is true and the cancelled
            // banner shows above the legal text.
            DeleteAccountWithNoSubscriptions(
                info = info,
                expirationAlert = noAutoRenew && purchase != null,
                cancelSubscriptions = { canContinue = true },
                modifier = Modifier
                    .testTag("delete-account-no-subscriptions")
                    .fillMaxWidth()
                    .weight(weight = 1f)
            )
        }

        Column(
            modifier = Modifier
                .fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // The newline puts the email on its own line, and Paragraph line breaking balances
            // line lengths in the centered text.
            Text(
                text = "You are currently signed in as\n${state.email}",
                style = TextStyles.preferenceTitle().copy(
                    lineBreak = LineBreak.Paragraph,
                ),
                textAlign = TextAlign.Center,
                modifier = Modifier
                    .testTag("signed-in-as-email")
                    .fillMaxWidth()
                    .padding(10.dp),
            )

            // Both conditions are needed. canContinue shows the legal text was scrolled to its
            // end, and noAutoRenew blocks deletion while a matched purchase would still renew. In
            // the subscriptions branch canContinue is never set, so the button stays disabled
            // there.
            PrimaryButton(
                "Continue to Account Deletion",
                onContinue,
                modifier = Modifier
                    .testTag("continue-to-account-deletion-button")
                    .fillMaxWidth(),
                enabled = canContinue && noAutoRenew,
            )

            SecondaryButton(
                "Cancel",
                onCancel,
                modifier = Modifier
                    .testTag("cancel-delete-account-button")
                    .fillMaxWidth(),
            )
        }
    }
}

/**
 * Shows an optional "subscription cancelled" banner above the scrollable legal text. It calls
 * cancelSubscriptions once the text has been scrolled to its end, and in DeleteAccountContent that
 * call only enables Continue. A gradient at the bottom marks that more text follows and fades out
 * when the end is reached.
 */
@Composable
private fun DeleteAccountWithNoSubscriptions(
    info: Config.SubscriptionInfo?,
    expirationAlert: Boolean,
    cancelSubscriptions: () -> Unit,
    modifier: Modifier = Modifier
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start,
        modifier = modifier,
    ) {
        // contentDescription is null here, so screen readers skip the icon, unlike on the code
        // screens where it is labelled "Alert".
        Image(
            modifier = Modifier.align(Alignment.CenterHorizontally),
            imageVector = alertIcon,
            contentDescription = null,
        )

        // The grey box is always present. When expirationAlert is false it has no child, so it
        // collapses to zero height and nothing of it shows.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 18.dp)
                .background(color = Color(0xFFF2F2F2))
        ) {
            if (expirationAlert) {
                Text(
                    text = "Your subscription has been cancelled",
                    style = TextStyles.tertiaryText().copy(
                        fontSize = 20.sp,
                        lineHeight = 20.sp,
                        textAlign = TextAlign.Center,
                        lineBreak = LineBreak.Simple,
                    ),
                    modifier = Modifier
                        .padding(horizontal = 18.dp, vertical = 20.dp)
                        .fillMaxWidth(),
                )
            }
        }

        // fillMaxSize takes the weighted height from the caller, so the legal text scrolls inside
        // that space while BottomFade overlays its bottom edge.
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            val verticalScrollState = rememberScrollState()

            // Reports once that the legal text has been scrolled to the end
            var animate by remember { mutableStateOf(false) }
            // Keying on both the scroll value and maxValue re-checks the condition after every
            // scroll step and whenever layout changes the scroll range. Text that fits without
            // scrolling has maxValue 0 once laid out, so the end is reported at once; with
            // maxValue 800 the report waits until value reaches 800. animate blocks a second
            // report and is never reset while this composable stays composed.
            LaunchedEffect(verticalScrollState.value, verticalScrollState.maxValue) {
                if (!animate && verticalScrollState.value >= verticalScrollState.maxValue) {
                    animate = true
                    cancelSubscriptions()
                }
            }

            // The legal text itself is the scrolling element, driven by the same state the effect
            // and BottomFade read, so all three agree on where the end is.
            Text(
                text = getLegalTextCopy(info),
                modifier = Modifier
                    .testTag("delete-account-legal-text")
                    .padding(top = 12.dp)
                    .padding(horizontal = 10.5.dp)
                    .verticalScroll(verticalScrollState),
                style = TextStyles.tertiaryText().copy(
                    fontSize = 20.sp,
                    lineHeight = 20.sp,
                    textAlign = TextAlign.Start,
                    lineBreak = LineBreak.Simple,
                )
            )

            // Visible while more text lies below. With maxValue 500 and value 120 the fade shows;
            // at value 500 it fades out over 200ms, and text that never needed scrolling leaves it
            // hidden.
            BottomFade(
                animate = verticalScrollState.value < verticalScrollState.maxValue,
                modifier = Modifier
                    .testTag("delete-account-legal-bottom-fade")
                    .fillMaxWidth()
                    .align(Alignment.BottomCenter)
            )
        }
    }
}

/**
 * Panel that DeleteAccountContent shows for an active, auto-renewing subscription. It shows a
 * fixed explanation, the detail's period and status description, and a Cancel Subscription button.
 * The button passes detail.productId, or an empty string when that is null, to openUrl, and
 * DeleteAccount turns that value into a SubscriptionManagementRequest.
 */
@Composable
private fun DeleteAccountWithSubscriptions(
    detail: SubscriptionDetail,
    openUrl: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(14.dp),
        horizontalAlignment = Alignment.Start,
        modifier = modifier,
    ) {
        // As in the legal-text panel, the icon has no content description and is skipped by screen
        // readers.
        Image(
            modifier = Modifier.align(Alignment.CenterHorizontally),
            imageVector = alertIcon,
            contentDescription = null,
        )

        Box(
            modifier = Modifier.fillMaxWidth()
        ) {
            Column(
                modifier = Modifier.fillMaxWidth().padding(vertical = 10.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = stringResource(R.string.delete_account_with_subscriptions_text),
                    style = TextStyles.tertiaryText().copy(
                        fontSize = 20.sp,
                        lineHeight = 20.sp,
                        textAlign = TextAlign.Center,
                        lineBreak = LineBreak.Paragraph,
                    ),
                    modifier = Modifier.padding(horizontal = 10.dp)
                )

                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(6.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    Text(
                        text = "Current Subscription",
                        style = TextStyles.tertiaryText().copy(
                            fontSize = 18.sp,
                            lineHeight = 20.sp,
                            textAlign = TextAlign.Center,
                            lineBreak = LineBreak.Paragraph,
                        ),
                        modifier = Modifier.fillMaxWidth(),
                    )

                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(color = Color(0xFFF2F2F2))
                            .padding(horizontal = 10.dp, vertical = 14.dp)
                    ) {
                        Column(
                            modifier = Modifier.fillMaxWidth(),
                            verticalArrangement = Arrangement.spacedBy(8.dp),
                            horizontalAlignment = Alignment.CenterHorizontally,
                        ) {
                            Text(
                                text = detail.period,
                                style = TextStyles.subscriptionPriceText(),
                            )

                            Text(
                                text = detail.subscriptionStatusDescription,
                                style = TextStyles.subscriptionPriceText().copy(fontSize = 16.sp),
                            )
                        }
                    }
                }

                val cancelSubscriptions = { openUrl(detail.productId.orEmpty()) }

                PrimaryButton(
                    "Cancel Subscription",
                    cancelSubscriptions,
                    modifier = Modifier
                        .fillMaxWidth(),
                )
            }
        }
    }
}

/**
 * Chooses the legal text and makes its links open in a browser. Lines from
 * info.legal.accountDeletion are joined with <br> into one HTML-like string, so the lines "A" and
 * "B" become "A<br>B". The bundled string resource is used only when info, legal or that list is
 * null, so an empty list yields empty text rather than the fallback.
 */
@Composable
internal fun getLegalTextCopy(info: Config.SubscriptionInfo?): AnnotatedString {
    val annotatedString: String =
        info?.legal?.accountDeletion?.joinToString("<br>")
            ?: stringResource(R.string.delete_account_no_subscription_text)

    // LocalActivity is null when the composition is not hosted in an activity. The listener is
    // then null, and buildAnnotatedHtmlString receives no click handler.
    val onLegalTextClickedActivity = LocalActivity.current

    // The listener treats each clicked link as a LinkAnnotation.Url and hands its url, converted
    // with toUri, to ActivityStarter.startBrowser together with the current activity.
    val onLegalTextClicked = if (onLegalTextClickedActivity == null) null else
        LinkInteractionListener { link ->
            ActivityStarter.startBrowser(onLegalTextClickedActivity, (link as LinkAnnotation.Url).url.toUri())
        }

    return buildAnnotatedHtmlString(annotatedString, onLegalTextClicked)
}

/**
 * Draws a 40dp strip fading from transparent to full white, placed over the end of scrolling
 * content so that text there appears to fade out. animate controls visibility with a 200ms fade-in
 * and fade-out. AnimatedVisibility removes the strip from layout once its exit animation ends.
 */
@Composable
private fun BottomFade(animate: Boolean, modifier: Modifier = Modifier) {
    val brush = Brush.verticalGradient(
        colors = listOf(
            Color.White.copy(alpha = 0f),
            Color.White
        )
    )

    AnimatedVisibility(
        visible = animate,
        enter = fadeIn(
            animationSpec = tween(200)),
        exit = fadeOut(
            animationSpec = tween(200)),
        modifier = modifier.fillMaxWidth().height(40.dp)
    ) {
        Box(
            modifier = Modifier
                .background(brush)
                .fillMaxSize()
        )
    }
}

/**
 * Wires the completion screen. Back to App logs BACK_TO_APP and calls viewModel.onClose. Contact
 * Customer Care logs its click and starts a feedback email through ActivityStarter, addressed to
 * the feedbackEmail in ModelStore's app config. ModelStore comes from Koin, so a ModelStore
 * binding must be registered for this composable to run.
 */
@Composable
fun CompleteDeleteAccount(
    viewModel: ManageProfileViewModel,
    analytics: NBCAnalytics,
    modifier: Modifier = Modifier,
) {
    // The context is read during composition and used later by the click lambda to start the email
    // intent.
    val context = LocalContext.current
    val store = koinInject<ModelStore>()

    CompleteDeleteAccountContent(
        onComplete = {
            analytics.trackPageClick(AnalyticsPageClickedType.BACK_TO_APP.value)
            viewModel.onClose()
        },

        onContactSupport = {
            analytics.trackPageClick(AnalyticsPageClickedType.CONTACT_CUSTOMER_CARE.value)

            ActivityStarter.startFeedbackEmailIntent(context = context,
                                                             email = store.appConfig.feedbackEmail)
        },
        modifier = modifier,
    )
}

@Composable
internal fun CompleteDeleteAccountContent(
    onComplete: () -> Unit,
    onContactSupport: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Children are chained by top constraints only, with no margins: icon to the parent top, then
    // title, body, Back to App and Contact Customer Care, each below the one before. They
    // therefore stack in that order. Removing or reordering an element means relinking the top of
    // the one that followed it.
    ConstraintLayout(
        modifier = modifier
            .padding(
                if (booleanResource(R.bool.isLargeLayout)) {
                    PaddingValues(start = 56.dp, end = 56.dp, top = 26.dp, bottom = 32.dp)
                } else {
                    PaddingValues(start = 20.dp, end = 20.dp, top = 26.dp, bottom = 20.dp)
                }
            )
            .fillMaxWidth()
            .verticalScroll(rememberScrollState())
    ) {
        val (icon, primaryButton, secondaryButton, title, body) = createRefs()

        Image(
            modifier = Modifier.constrainAs(icon) {
                top.linkTo(parent.top)
            },
            imageVector = alertIcon,
            contentDescription = "Alert",
        )

        Text(
            text = "Account Deletion Submitted",
            style = TextStyles.subscriptionHeaderTitle(),
            modifier = Modifier.constrainAs(title) {
                top.linkTo(icon.bottom)
            },
        )

        Column(
            modifier = Modifier.constrainAs(body) {
                top.linkTo(title.bottom)
            },
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // Unlike the earlier screens' text style, this one also fixes lineHeight at 21sp and
            // uses Paragraph line breaking for both body paragraphs.
            var textStyle = TextStyles.tertiaryText().copy(
                lineHeight = 21.sp,
                lineHeightStyle = LineHeightStyle(LineHeightStyle.Alignment.Center, LineHeightStyle.Trim.Both),
                lineBreak = LineBreak.Paragraph)

            Text(
                text = stringResource(R.string.delete_account_confirmation_text),
                style = textStyle,
                modifier = Modifier.fillMaxSize(),
            )

            Text(
                text = stringResource(R.string.delete_account_customer_care_text),
                style = textStyle,
                modifier = Modifier.fillMaxSize(),
            )
        }

        PrimaryButton(
            "Back to App",
            onComplete,
            modifier = Modifier
                .constrainAs(primaryButton) {
                    top.linkTo(body.bottom)
                },
        )

        SecondaryButton(
            "Contact Customer Care",
            onContactSupport,
            modifier = Modifier
                .constrainAs(secondaryButton) {
                    top.linkTo(primaryButton.bottom)
                },
        )
    }
}
