package com.cylara.composables.subscriptions.components

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.autofill.ContentType
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentType
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import com.cylara.ui.theme.Blue40
import com.cylara.ui.theme.Red40

/**
 * Password field with live requirement checklist. Every edit reports the new text and whether it
 * passes validatePassword; pressing Done on the keyboard calls onSubmit.
 */
@Composable
fun PasswordInput(
    password: String,
    onPasswordChanged: (String, Boolean) -> Unit,
    onSubmit: () -> Unit,
    modifier: Modifier = Modifier,
    key: String? = null,
    contentType: ContentType = ContentType.Password,
    label: String = "Password",
    errorMessage: String? = null,
    color: Color = Blue40,
    errorColor: Color = Red40,
    showError: Boolean = false,
    focusRequester: FocusRequester = remember { FocusRequester() }
) {
    // Report an initial password and its validity once
    if (password.isNotEmpty()) {
        // The Unit key makes this run only once while this branch stays in composition, so a
        // prefilled password is reported without waiting for an edit. If password turns empty and
        // later non-empty again, the effect leaves and re-enters composition and reports again.
        LaunchedEffect(Unit) {
            onPasswordChanged(password, validatePassword(password).isValid)
        }
    }
    // The text survives configuration changes and process recreation. A non-null key ties the
    // saved state to that key rather than to the call's position.
    var text by rememberSaveable(stateSaver = TextFieldValue.Saver, key = key) {
        mutableStateOf(
            TextFieldValue(
                text = password
            )
        )
    }
    // Validation starts from the password parameter and then changes only when the user edits.
    var validation by remember { mutableStateOf(validatePassword(password)) }
    // Reading through derivedStateOf recomposes readers only when the boolean itself flips, not on
    // every new validation result.
    val isValid by remember { derivedStateOf { validation.isValid } }

    // Focus state holds back the field's own error while typing. It appears only after focus
    // leaves a non-empty, invalid password.
    var isFocused by remember { mutableStateOf(false) }
    val interactionSource = remember { MutableInteractionSource() }

    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // When no errorMessage is given, a generic message is used.
        InputTextField(
            value = text,
            onValueChange = { value ->
                text = value
                validation = validatePassword(value.text)
                onPasswordChanged(value.text, isValid)
            },
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(50.dp)
                .onFocusChanged { focusState -> isFocused = focusState.isFocused }
                .semantics { this.contentType = contentType },
            label = label,
            errorMessage = errorMessage ?: "Please enter a valid password",
            isSecure = true,
            showError = !isFocused && text.text.isNotEmpty() && !isValid,
            color = color,
            errorColor = errorColor,
            focusRequester = focusRequester,
            interactionSource = interactionSource,
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Password,
                imeAction = ImeAction.Done,
                showKeyboardOnFocus = true
            ),
            keyboardActions = KeyboardActions { onSubmit() }
        )

        // With showError set, the requirements are shown only while the field is focused
        if (!showError || isFocused) {
            AnimatedVisibility(
                visible = !showError || isFocused,
                enter = fadeIn(),
                exit = fadeOut()
            ) {
                // Each new validation result crossfades the checklist, so ticks change with an
                // animation rather than abruptly.
                AnimatedContent(
                    targetState = validation,
                    transitionSpec = { fadeIn() togetherWith fadeOut() },
                    label = "password_validation"
                ) { currentValidation ->
                    Column(
                        modifier = Modifier.fillMaxWidth(),
                        verticalArrangement = Arrangement.spacedBy(5.dp)
                    ) {
                        // The five rows map one-to-one onto the flags of the validation result.
                        // Adding a rule to validatePassword needs a matching row here to be shown.
                        ValidationRequirement(
                            text = "At least 8 characters",
                            isMet = currentValidation.hasMinLength,
                            color = color,
                            errorColor = errorColor
                        )
                        ValidationRequirement(
                            text = "One uppercase letter (A-Z)",
                            isMet = currentValidation.hasUppercase,
                            color = color,
                            errorColor = errorColor
                        )
                        ValidationRequirement(
                            text = "One lowercase letter (a-z)",
                            isMet = currentValidation.hasLowercase,
                            color = color,
                            errorColor = errorColor
                        )
                        ValidationRequirement(
                            text = "One digit (0-9)",
                            isMet = currentValidation.hasDigit,
                            color = color,
                            errorColor = errorColor
                        )
                        ValidationRequirement(
                            text = "One special character (!@#$%^&*...)",
                            isMet = currentValidation.hasSpecialChar,
                            color = color,
                            errorColor = errorColor
                        )
                    }
                }
            }
        }
    }
}
