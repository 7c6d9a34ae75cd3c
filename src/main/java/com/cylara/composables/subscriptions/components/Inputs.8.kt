package com.cylara.composables.subscriptions.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.autofill.ContentType
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.contentType
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import com.cylara.composables.R
import com.cylara.composables.TextStyles
import com.cylara.ui.theme.Blue40
import com.cylara.ui.theme.Red40

@Composable
fun EmailInput(
    email: String,
    onEmailChanged: (String, Boolean) -> Unit,
    modifier: Modifier = Modifier,
    key: String? = null,
    enabled: Boolean = true,
    contentType: ContentType? = ContentType.EmailAddress,
    label: String = "Email",
    errorMessage: String = "Please enter a valid email address",
    focusedColor: Color = Blue40,
    errorColor: Color = Red40,
    imeAction: ImeAction = ImeAction.Unspecified,
    onImeAction: ((KeyboardActionScope) -> Unit) = {},
) {
    var emailInput by rememberSaveable(stateSaver = TextFieldValue.Saver, key = key) {
        mutableStateOf(TextFieldValue(email))
    }
    // Copies only the text, so the cursor and selection survive when the parent pushes a new email
    // back in. This runs on first composition and again whenever the parent's email changes.
    LaunchedEffect(email) {
        emailInput = emailInput.copy(text = email)
    }
    val isEmailValid by remember { derivedStateOf { emailInput.text.isValidEmail() } }
    var isFocused by remember { mutableStateOf(false) }
    val interactionSource = remember { MutableInteractionSource() }
    val focusRequester = remember { FocusRequester() }
    var isEmailUpdated by remember { mutableStateOf(false) }
    // Reports a non-empty email from the parent along with its validity, so the parent knows about
    // a prefilled value before the user types. Empty values are never reported here.
    LaunchedEffect(email) {
        if (email.isNotEmpty()) {
            onEmailChanged(email, email.isValidEmail())
        }
    }

    InputTextField(
        value = emailInput,
        onValueChange = { newValue ->
            emailInput = newValue
            isEmailUpdated = true
            onEmailChanged(newValue.text, isEmailValid)
        },
        label = label,
        errorMessage = errorMessage,
        textStyle = TextStyles.inputText().copy(
            color = Color.Unspecified
        ),
        isError = (isEmailUpdated || !isFocused) && emailInput.text.isNotEmpty() && !isEmailValid,
        modifier = modifier
            .heightIn(min = 50.dp)
            .onFocusChanged { focusState ->
                isFocused = focusState.isFocused
            }
            .semantics {
                // When contentType is null, no autofill hint is set.
                contentType?.let { this.contentType = it }
            },
        enabled = enabled,
        focusedColor = focusedColor,
        errorColor = errorColor,
        focusRequester = focusRequester,
        interactionSource = interactionSource,
        keyboardOptions = KeyboardOptions(
            capitalization = KeyboardCapitalization.None,
            autoCorrectEnabled = false,
            keyboardType = KeyboardType.Email,
            imeAction = imeAction
        ),
        keyboardActions = KeyboardActions {
            // Pressing the IME action counts as an update, so an invalid address shows its error
            // even while the field keeps focus.
            isEmailUpdated = true
            onImeAction(this)
            // Validity is computed here from the current text rather than taken from the derived
            // state.
            onEmailChanged(emailInput.text, emailInput.text.isValidEmail())
        }
    )
}

fun String.isValidEmail(): Boolean {
    val emailRegex = "[a-zA-Z0-9_.+-]+@[a-zA-Z0-9-]+\\.[a-zA-Z0-9-.]+\$".toRegex()
    return this.matches(emailRegex)
}

/**
 * Single-line field styled as a filled text field with a square shape. The caller owns the text
 * and the error state. This composable only tracks focus, which it uses to pick colours and show
 * the clear icon.
 */
@Composable
private fun InputTextField(
    value: TextFieldValue,
    onValueChange: (TextFieldValue) -> Unit,
    modifier: Modifier = Modifier,
    label: String,
    errorMessage: String,
    textStyle: TextStyle,
    enabled: Boolean,
    isPassword: Boolean = false,
    isError: Boolean,
    focusedColor: Color,
    errorColor: Color,
    focusRequester: FocusRequester? = null,
    interactionSource: MutableInteractionSource? = null,
    keyboardOptions: KeyboardOptions,
    keyboardActions: KeyboardActions
) {
    // This is kept separate from the caller's focus flag. The focus modifier below updates it from
    // the same inner field.
    var isFocused by remember { mutableStateOf(false) }
    // Define colors for focused and unfocused states
    val iconColor = when {
        // Error takes priority over focus, so an invalid field stays in the error colour while it
        // is focused.
        isError -> errorColor
        isFocused -> focusedColor
        else -> Color.World970
    }

    val labelColor = when {
        isError -> errorColor
        // Unspecified lets the label fall back to the colour from the text style or theme while
        // focused.
        isFocused -> Color.Unspecified
        else -> Color.World970
    }

    BasicTextField(
        value = value,
        onValueChange = {
            onValueChange(it)
        },
        keyboardOptions = keyboardOptions,
        keyboardActions = keyboardActions,
        textStyle = textStyle,
        modifier = modifier
            .fillMaxWidth()
            .onFocusChanged {
                isFocused = it.isFocused
            },
        enabled = enabled,
        interactionSource = interactionSource,
        singleLine = true,
        decorationBox = { innerTextField ->
            val colors = textFieldColors()
            val source = interactionSource ?: remember { MutableInteractionSource() }
            TextFieldDefaults.DecorationBox(
                value = value.text,
                innerTextField = innerTextField,
                enabled = enabled,
                isError = isError,
                interactionSource = source,
                colors = colors,
                singleLine = true,
                visualTransformation = if (isPassword) PasswordVisualTransformation() else VisualTransformation.None,
                shape = RectangleShape,
                contentPadding = smallPadding(),

                container = {
                    TextFieldDefaults.Container(
                        enabled = enabled,
                        isError = isError,
                        interactionSource = source,
                        colors = colors,
                        shape = RectangleShape,
                        focusedIndicatorLineThickness = 2.dp,
                        unfocusedIndicatorLineThickness = 2.dp,
                    )
                },
                label = {
                    Text(
                        text = label,
                        color = labelColor,
                        fontWeight = if (isFocused || value.text.isNotEmpty()) FontWeight.Medium else FontWeight.Normal,
                        style = TextStyles.inputLabel()
                    )
                },
                supportingText = {
                    if (isError) {
                        // Supporting text is composed only in the error state, so no message space
                        // is shown otherwise.
                        Text(
                            text = errorMessage,
                            color = errorColor,
                            style = TextStyles.inputError()
                        )
                    }
                },
                trailingIcon = {
                    if (isError) {
                        // This is purely an indicator with no click action.
                        Icon(
                            painter = painterResource(R.drawable.ic_validation_error),
                            contentDescription = "Error",
                            tint = errorColor
                        )
                    }
                    if(isFocused&& value.text.isNotEmpty()&& focusRequester!=null) {
                        // Shown only while focused with text present, and only when a focus
                        // requester is given. Both this icon and the error icon can appear
                        // together.
                        Icon(
                            painter = painterResource(R.drawable.ic_validation_error),
                            contentDescription = "Clear",
                            modifier = Modifier.clickable {
                                // Clearing goes through onValueChange, so the caller's state and
                                // validation see the empty value.
                                onValueChange(value.copy(""))
                                // Requests focus again so that tapping the icon does not leave the
                                // field unfocused after it is cleared.
                                focusRequester.requestFocus()
                            },
                            tint = iconColor
                        )
                    }
                }
            )
        },
    )
}
