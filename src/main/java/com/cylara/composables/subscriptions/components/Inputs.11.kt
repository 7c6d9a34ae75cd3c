package com.cylara.composables.subscriptions.components

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier
import androidx.compose.ui.autofill.ContentType
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.platform.TextToolbar
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentType
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.TextFieldValue
import com.cylara.utils.EmailTextValidator

/** Tracks whether the OTP field holds focus. */
private fun otpInputTextOnFocusChanged(state: MutableState<Boolean>, focusState: FocusState) {
    // Only hasFocus is stored; whether focus is held directly or by a child is not distinguished.
    setOtpInputTextFocused(state, focusState.hasFocus)
}

/** Accepts edits only when they are no longer than the OTP length and every character passes the filter. */
private fun otpInputTextFilteredChange(length: Int, filter: (Char) -> Boolean, onValueChange: (TextFieldValue) -> Unit, value: TextFieldValue) {
    // An edit is either accepted whole or dropped; it is never truncated. For a length of 6,
    // pasting "1234567" leaves the field as it was, while deleting characters always passes the
    // length test. An empty value passes both tests, so clearing the field is accepted.
    if (value.text.length <= length && value.text.all { character -> filter(character) }) {
        onValueChange(value)
    }
}

/** Hides the OTP toolbar, restores focus, moves the selection to the start and shows the toolbar menu at the origin. */
private fun otpInputTextShowToolbar(toolbar: TextToolbar, requester: FocusRequester?, onValueChange: (TextFieldValue) -> Unit, value: TextFieldValue) {
    // The toolbar is hidden before focus is requested and the selection is reset, so showMenu
    // always opens a fresh menu.
    toolbar.hide()
    requester?.requestFocus()
    // The selection collapses to offset 0; the text itself is kept.
    onValueChange(value.copy(selection = TextRange.Zero))
    // The menu is anchored to a zero-size rect at the origin, not at the cursor position.
    toolbar.showMenu(
        rect = Rect(center = Offset.Zero, radius = 0f),
    )
}

/**
 * The result depends entirely on EmailTextValidator.validate; this extension only calls it.
 */
fun String.isValidEmail(): Boolean {
    return EmailTextValidator.validate(this)
}

private fun emailInputNoOpAction(scope: KeyboardActionScope) {
    // Intentionally no-op.
}

private fun emailInputOnValueChange(
    onValueChange: (String, Boolean) -> Unit,
    state: MutableState<Boolean>,
    textState: MutableState<TextFieldValue>,
    validState: State<Boolean>,
    value: TextFieldValue,
) {
    // Clearing the submitted flag comes first, so an edit made after a keyboard submit starts out
    // unsubmitted.
    setEmailInputSubmitted(state, false)
    setEmailInputValue(textState, value)
    // The text is read back from textState after storing the new value, so the caller gets the
    // value just written.
    onValueChange(
        emailInputText(textState).text,
        emailInputValid(validState),
    )
}

private fun emailInputOnFocusChanged(state: MutableState<Boolean>, focusState: FocusState) {
    setEmailInputFocused(state, focusState.hasFocus)
}

private fun emailInputSemantics(type: ContentType, semantics: SemanticsPropertyReceiver) {
    // The content type is set so that autofill can recognise the field.
    semantics.contentType = type
}

private fun emailInputOnKeyboardAction(onValueChange: (String, Boolean) -> Unit, onKeyboardAction: (KeyboardActionScope) -> Unit, state: MutableState<Boolean>, textState: MutableState<TextFieldValue>, keyboardScope: KeyboardActionScope) {
    // The submitted flag is set before the callbacks run; every later edit clears it again.
    setEmailInputSubmitted(state, true)
    // Validity here comes straight from the stored text through isValidEmail, not from validState
    // as it does on each edit. This caller is invoked before onKeyboardAction runs.
    onValueChange(
        emailInputText(textState).text,
        emailInputText(textState).text.isValidEmail(),
    )
    onKeyboardAction(keyboardScope)
}

private fun passwordInputOnValueChange(
    onValueChange: (String, Boolean) -> Unit,
    state: MutableState<TextFieldValue>,
    state1: MutableState<PasswordValidationState>,
    state2: State<Boolean>,
    value: TextFieldValue,
) {
    // The value is stored first and validation is then recomputed from the same text, so both
    // updates are in place before validity is read.
    setPasswordInputValue(state, value)
    setPasswordInputValidation(state1, validatePassword(value.text))
    // The reported validity is read from state2 after both updates, not derived here from the
    // validation result.
    onValueChange(
        value.text,
        passwordInputValid(state2),
    )
}

private fun passwordInputOnFocusChanged(state: MutableState<Boolean>, focusState: FocusState) {
    setPasswordInputFocused(state, focusState.hasFocus)
}

private fun passwordInputSemantics(type: ContentType, semantics: SemanticsPropertyReceiver) {
    // The content type is set so that autofill can recognise the field.
    semantics.contentType = type
}

/**
 * The keyboard scope is ignored, and onSubmit runs on every keyboard action.
 */
private fun passwordInputOnKeyboardAction(onSubmit: () -> Unit, scope: KeyboardActionScope) {
    onSubmit()
}

/**
 * An empty password returns the default state instead of three errors, so nothing is flagged
 * before the user types.
 */
fun validatePassword(password: String): PasswordValidationState {
    if (password.isEmpty()) {
        return PasswordValidationState()
    }

    // Length counts UTF-16 chars, and isLetter and isDigit accept any Unicode letter or digit, not
    // only ASCII. For example, "abc123" gives hasLength Error, hasLetters Checked and hasNumbers
    // Checked; "abcdefghijk1" has 12 chars, so all three are Checked.
    return PasswordValidationState(
        hasLength = if (password.length >= 12) ValidationState.Checked else ValidationState.Error,
        hasLetters = if (password.any { it.isLetter() }) ValidationState.Checked else ValidationState.Error,
        hasNumbers = if (password.any { it.isDigit() }) ValidationState.Checked else ValidationState.Error,
    )
}

private fun inputTextFieldPreviewNoOpAction1(scope: KeyboardActionScope) {
    // Intentionally no-op.
}

private fun inputTextFieldPreviewFirstValueChange(state: MutableState<TextFieldValue>, value: TextFieldValue) {
    setInputTextPreviewValue1(state, value)
}

private fun inputTextFieldPreviewNoOpAction2(scope: KeyboardActionScope) {
    // Intentionally no-op.
}

/**
 * This handler writes through setInputTextPreviewValue1, the same setter as the first handler, so
 * both fields share one value.
 */
private fun inputTextFieldPreviewSecondValueChange(state: MutableState<TextFieldValue>, value: TextFieldValue) {
    setInputTextPreviewValue1(state, value)
}

private fun inputTextFieldPreviewNoOpAction3(scope: KeyboardActionScope) {
    // Intentionally no-op.
}

private fun inputTextFieldPreviewThirdValueChange(state: MutableState<TextFieldValue>, value: TextFieldValue) {
    setInputTextPreviewValue2(state, value)
}

private fun inputTextFieldPreviewNoOpAction4(scope: KeyboardActionScope) {
    // Intentionally no-op.
}

private fun inputTextFieldPreviewFourthValueChange(state: MutableState<TextFieldValue>, value: TextFieldValue) {
    setInputTextPreviewValue3(state, value)
}

private fun onboardingPreviewFirstValueChange(state: MutableState<TextFieldValue>, value: TextFieldValue) {
    setOnboardingPreviewValue1(state, value)
}

private fun onboardingPreviewNoOpAction1(scope: KeyboardActionScope) {
    // Intentionally no-op.
}

private fun onboardingPreviewSecondValueChange(state: MutableState<TextFieldValue>, value: TextFieldValue) {
    setOnboardingPreviewValue2(state, value)
}

private fun onboardingPreviewNoOpAction2(scope: KeyboardActionScope) {
    // Intentionally no-op.
}

private fun onboardingPreviewThirdValueChange(state: MutableState<TextFieldValue>, value: TextFieldValue) {
    setOnboardingPreviewValue3(state, value)
}

private fun onboardingPreviewNoOpAction3(scope: KeyboardActionScope) {
    // Intentionally no-op.
}

private fun otpPreviewTextChange(state: MutableState<String>, value: String) {
    setOtpPreviewText(state, value)
}

private fun otpPreviewFocusChange(state: MutableState<Boolean>, value: Boolean) {
    setOtpPreviewFocused(state, value)
}

private fun otpPreviewFirstValueChange(state: MutableState<TextFieldValue>, value: TextFieldValue) {
    setOtpPreviewValue(state, value)
}

private fun otpPreviewSecondValueChange(state: MutableState<TextFieldValue>, value: TextFieldValue) {
    setOtpPreviewValue(state, value)
}

private fun otpPreviewThirdValueChange(state: MutableState<TextFieldValue>, value: TextFieldValue) {
    setOtpPreviewValue(state, value)
}

private fun emailInputUpdateScope(value: String, onValueChange: (String, Boolean) -> Unit, modifier: Modifier, label: String, enabled: Boolean, type: ContentType, hint: String, error: String, color: Long, background: Long, count: Int, onKeyboardAction: (KeyboardActionScope) -> Unit, changed: Int, changed1: Int, changed2: Int, composer: Composer, changed3: Int) {
    // The changed words are forwarded in the same order that EmailInput takes them.
    EmailInput(value, onValueChange, modifier, label, enabled, type, hint, error, color, background, count, onKeyboardAction, composer, updateChangedFlags(changed or 1), updateChangedFlags(changed1), changed2)
}

private fun inputTextFieldPreviewUpdateScope(color: Long, background: Long, changed: Int, changed1: Int, composer: Composer, changed2: Int) {
    InputTextFieldPreviewContent(color, background, composer, updateChangedFlags(changed or 1), changed1)
}

private fun inputTextFieldUpdateScope(value: TextFieldValue, onValueChange: (TextFieldValue) -> Unit, modifier: Modifier, label: String, placeholder: String, style: TextStyle, enabled: Boolean, readOnly: Boolean, singleLine: Boolean, color: Long, background: Long, requester: FocusRequester, source: MutableInteractionSource, options: KeyboardOptions, actions: KeyboardActions, changed: Int, changed1: Int, changed2: Int, composer: Composer, changed3: Int) {
    InputTextField(value, onValueChange, modifier, label, placeholder, style, enabled, readOnly, singleLine, color, background, requester, source, options, actions, composer, updateChangedFlags(changed or 1), updateChangedFlags(changed1), changed2)
}

private fun otpInputTextPreviewUpdateScope(color: Long, background: Long, changed: Int, changed1: Int, composer: Composer, changed2: Int) {
    OTPInputTextPreviewContent(color, background, composer, updateChangedFlags(changed or 1), changed1)
}

/**
 * The lowest changed-flag bit is set on the first word before the call is repeated; the second
 * word goes through updateChangedFlags and the third is passed on unchanged. Every UpdateScope
 * helper in this file follows the same pattern.
 */
private fun otpInputTextUpdateScope(value: TextFieldValue, onValueChange: (TextFieldValue) -> Unit, length: Int, modifier: Modifier, style: TextStyle, enabled: Boolean, readOnly: Boolean, label: String, color: Long, background: Long, filter: (Char) -> Boolean, requester: FocusRequester?, source: MutableInteractionSource, options: KeyboardOptions, actions: KeyboardActions, changed: Int, changed1: Int, changed2: Int, composer: Composer, changed3: Int) {
    OTPInputText(value, onValueChange, length, modifier, style, enabled, readOnly, label, color, background, filter, requester, source, options, actions, composer, updateChangedFlags(changed or 1), updateChangedFlags(changed1), changed2)
}

private fun onboardingInputTextFieldPreviewUpdateScope(changed: Int, composer: Composer, changed1: Int) {
    // Only the first flag word is passed on, after the lowest bit is set.
    OnboardingInputTextFieldPreviewContent(composer, updateChangedFlags(changed or 1))
}

private fun onboardingInputTextFieldUpdateScope(value: TextFieldValue, onValueChange: (TextFieldValue) -> Unit, modifier: Modifier, label: String, style: TextStyle, enabled: Boolean, readOnly: Boolean, singleLine: Boolean, color: Long, requester: FocusRequester?, source: MutableInteractionSource, options: KeyboardOptions, actions: KeyboardActions, changed: Int, changed1: Int, changed2: Int, composer: Composer, changed3: Int) {
    OnboardingInputTextField(value, onValueChange, modifier, label, style, enabled, readOnly, singleLine, color, requester, source, options, actions, composer, updateChangedFlags(changed or 1), updateChangedFlags(changed1), changed2)
}

private fun passwordInputUpdateScope(value: String, onValueChange: (String, Boolean) -> Unit, onSubmit: () -> Unit, modifier: Modifier, label: String, type: ContentType, hint: String, error: String, color: Long, background: Long, enabled: Boolean, requester: FocusRequester?, changed: Int, changed1: Int, changed2: Int, composer: Composer, changed3: Int) {
    PasswordInput(value, onValueChange, onSubmit, modifier, label, type, hint, error, color, background, enabled, requester, composer, updateChangedFlags(changed or 1), updateChangedFlags(changed1), changed2)
}

private fun requirementIndicatorPreviewUpdateScope(color: Long, background: Long, changed: Int, changed1: Int, composer: Composer, changed2: Int) {
    RequirementIndicatorPreviewContent(color, background, composer, updateChangedFlags(changed or 1), changed1)
}

private fun requirementIndicatorUpdateScope(text: String, state: ValidationState, modifier: Modifier, style: TextStyle, color: Long, background: Long, changed: Int, changed1: Int, composer: Composer, changed2: Int) {
    RequirementIndicator(text, state, modifier, style, color, background, composer, updateChangedFlags(changed or 1), changed1)
}
