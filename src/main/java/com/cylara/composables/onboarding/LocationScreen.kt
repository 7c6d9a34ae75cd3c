/*
 * Shows the location step of onboarding, which offers device location, a ZIP code entered in a
 * dialog, or skipping. LocationScreen holds only whether the dialog is visible and hands every
 * choice to its callbacks. ZipCodeDialog keeps the typed text, accepting only up to five digits,
 * and passes it to onZipCodeSubmitted together with a close callback and an error callback. The
 * caller decides which of those to invoke. Page tracking reports DEVICE when the screen appears
 * and again whenever the dialog closes, and ZIP each time the dialog opens.
 */
package com.cylara.composables.onboarding

import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.autofill.ContentType
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.platform.LocalAutofillManager
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentType
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog

import com.cylara.R
import com.cylara.analytics.PageNameComponent
import com.cylara.composables.OrSeparator
import com.cylara.composables.SubscriptionOnboardingPrimaryButton
import com.cylara.composables.SubscriptionOnboardingSecondaryButton
import com.cylara.composables.TextStyles
import com.cylara.composables.VideoView
import com.cylara.composables.subscriptions.components.InputTextField

import kotlinx.coroutines.delay

/**
 * onZipCodeSubmitted receives the ZIP text, a callback that closes the dialog, and a callback that
 * shows an error message under the field.
 */
@Composable
fun LocationScreen(
    onLocationClick: () -> Unit,
    onZipCodeSubmitted: (String, () -> Unit, (String) -> Unit) -> Unit,
    onSkip: () -> Unit,
    trackPage: (List<PageNameComponent>) -> Unit,
    modifier: Modifier = Modifier
) {
    // Plain remember, so this flag survives recomposition but not recreation of the hosting
    // activity.
    var showZipDialog by remember { mutableStateOf(false) }

    // The Unit key makes this run once per entry into composition, not on every recomposition.
    // Later DEVICE reports come from the dialog's dismiss path below.
    LaunchedEffect(Unit) {
        trackPage(mutableListOf(PageNameComponent.DEVICE))
    }

    Column(
        modifier = modifier.testTag("onboarding-location-screen"),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = "Local News",
            modifier = Modifier
                .testTag("onboarding-location-header"),
            style = TextStyles.onboardingSubscribedHeader(),
            textAlign = TextAlign.Center
        )

        // --- Video Section ---
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .size(width = 334.dp, height = 216.dp)
                .clip(RectangleShape)
        ) {
            // Plays the bundled raw video resource, filling the fixed-size box around it.
            VideoView(R.raw.onboarding_location, modifier = Modifier.fillMaxSize())
        }

        // --- Main Content Card ---
        Column(
            modifier = Modifier
                .padding(top = 14.dp)
                .fillMaxWidth()
                .background(color = Color.White, shape = RoundedCornerShape(16.dp))
                .padding(top = 20.dp)
                .padding(horizontal = 20.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Description text
            Text(
                text = "Get local news notifications and your local NBC News channel",
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(4.dp),
                style = TextStyles.onboardingText(),
                textAlign = TextAlign.Center
            )

            // "Use Device Location" button
            SubscriptionOnboardingPrimaryButton(
                text = "Use Device Location",
                onClick = onLocationClick,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 20.dp)
                    .testTag("onboarding-location-use-device-button"),
                textStyle = TextStyles.button()
            )
            // "OR" Separator
            OrSeparator(
                modifier = Modifier
                    .padding(vertical = 12.dp)
                    .fillMaxWidth()
            )
            // "Use Zip Code" button
            SubscriptionOnboardingPrimaryButton(
                text = "Use Zip Code",
                onClick = { showZipDialog = true },
                modifier = Modifier
                    .fillMaxWidth()
                    .testTag("onboarding-location-use-zip-button"),
                textStyle = TextStyles.button()
            )

            // Skip calls onSkip directly, and no page tracking happens on this path.
            SubscriptionOnboardingSecondaryButton(
                text = "Skip",
                onClick = onSkip,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 6.dp, bottom = 12.dp)
                    .testTag("onboarding-location-skip-button"),
                true,
                textStyle = TextStyles.button()
            )
        }
    }

    // The dialog leaves composition whenever the flag is false, so its remembered text and error
    // are dropped. Reopening it starts with an empty field and fires its ZIP tracking and focus
    // request again.
    if (showZipDialog) {
        // onDismissDialog runs for the close icon, a back press, or a tap outside the dialog. It
        // is also the success callback given to onZipCodeSubmitted, so a successful submission
        // reports DEVICE as well.
        ZipCodeDialog(
            onDismissDialog = {
                showZipDialog = false
                // dialog closed, track previous page with user at page (re-)location
                trackPage(mutableListOf(PageNameComponent.DEVICE))
            },
            onZipCodeSubmitted = onZipCodeSubmitted,
            trackPage = { trackPage(mutableListOf(PageNameComponent.ZIP)) }
        )
    }
}

/**
 * Owns the ZIP text and the error message. The callbacks alone decide when the dialog closes.
 */
@Composable
private fun ZipCodeDialog(
    onDismissDialog: () -> Unit,
    onZipCodeSubmitted: (String, () -> Unit, (String) -> Unit) -> Unit,
    trackPage: () -> Unit
) {
    // TextFieldValue.Saver keeps both the text and the cursor selection across state restoration
    // while the dialog stays composed.
    var zipCode by rememberSaveable(stateSaver = TextFieldValue.Saver) { mutableStateOf(TextFieldValue("")) }
    // Null means no error. The field's isError flag is derived from this value being non-empty.
    var zipCodeError by remember { mutableStateOf<String?>(null) }
    val zipCodeFocusRequester = remember { FocusRequester() }

    // Tracking runs first, then focus. The requester is attached only once the text field inside
    // the dialog window has been composed, and the short delay gives that time to happen before
    // requestFocus.
    LaunchedEffect(Unit) {
        trackPage()
        delay(100) // wait briefly before requesting focus
        zipCodeFocusRequester.requestFocus()
    }

    // Dialog routes its dismiss request (back press or outside tap) to the same handler as the
    // close icon.
    Dialog(onDismissRequest = onDismissDialog) {
        Box(
            modifier = Modifier
                .width(393.dp)
                .background(color = Color.White, shape = RoundedCornerShape(16.dp))
                .padding(4.dp)
                .padding(bottom = 16.dp)
                .testTag("onboarding-location-zip-dialog")
        ) {
            Column(
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // Overlaying in a Box keeps the title centred across the full width while the
                // close icon sits at the top-right corner.
                Box(modifier = Modifier.fillMaxWidth().padding(bottom = 10.dp)) {
                    Text(
                        "Enter ZIP Code",
                        modifier = Modifier.align(Alignment.Center),
                        style = TextStyles.onboardingSubscriptionTitle().copy(fontSize = 24.sp),
                    )
                    IconButton(
                        onClick = onDismissDialog,
                        modifier = Modifier
                            .align(Alignment.TopEnd)
                            .testTag("onboarding-location-zip-close-button")
                    ) {
                        CloseIcon()
                    }
                }
                // Remembered so the same interaction source is reused across recompositions of the
                // field.
                val zipCodeInteractionSource = remember { MutableInteractionSource() }
                // The autofill manager can be null, hence the safe calls. Committing before
                // submission tells autofill the entry is finished.
                val autofillManager = LocalAutofillManager.current
                InputTextField(
                    value = zipCode,
                    onValueChange = { newZipCode ->
                        if (newZipCode.text.length <= 5 && newZipCode.text.all { it.isDigit() }) {
                            // Only an accepted edit clears the error. A rejected keystroke leaves
                            // any shown error in place.
                            zipCodeError = null // user is forgiven, clear error now
                            zipCode = newZipCode
                        }
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp)
                        .heightIn(min = 50.dp)
                        .testTag("onboarding-location-zip-input")
                        .semantics {
                            // Marks the field as a postal code so autofill can offer saved ZIP
                            // codes.
                            contentType = ContentType.PostalCode
                        },
                    hint = "ZIP Code",
                    errorText = zipCodeError,
                    textStyle = TextStyles
                        .inputText()
                        .copy(color = Color.Black),
                    hintPadding = true,
                    isError = !zipCodeError.isNullOrEmpty(),
                    focusRequester = zipCodeFocusRequester,
                    interactionSource = zipCodeInteractionSource,
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Number,
                        imeAction = ImeAction.Go
                    ),
                    keyboardActions = KeyboardActions(
                        onGo = {
                            autofillManager?.commit()
                            onZipCodeSubmitted(zipCode.text, onDismissDialog) { error -> zipCodeError = error }
                        }
                    )
                )
                // Continue does the same as the keyboard's Go action: commit autofill, then submit
                // the current text. No minimum length is enforced here, so "123" is passed on as
                // is. The error lambda sets zipCodeError, which switches the field into its error
                // state.
                SubscriptionOnboardingPrimaryButton(
                    "Continue",
                    onClick = {
                        autofillManager?.commit()
                        onZipCodeSubmitted(zipCode.text, onDismissDialog) { error -> zipCodeError = error }
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(16.dp)
                        .testTag("onboarding-location-zip-continue-button"),
                    textStyle = TextStyles.button()
                )
            }
        }
    }
}
