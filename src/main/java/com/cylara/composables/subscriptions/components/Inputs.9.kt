package com.cylara.composables.subscriptions.components

import androidx.compose.foundation.border
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.text.selection.LocalTextSelectionColors
import androidx.compose.foundation.text.selection.TextSelectionColors
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldColors
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cylara.ui.theme.Blue40
import com.cylara.ui.theme.FoundersGroteskCondensed
import com.cylara.ui.theme.Red40

@Composable
fun OTPInputText(
    value: TextFieldValue,
    onValueChange: (TextFieldValue) -> Unit,
    maxLength: Int,
    modifier: Modifier = Modifier,
    textStyle: TextStyle = TextStyle(
        fontSize = 24.sp,
        lineHeight = 24.sp,
        fontFamily = FoundersGroteskCondensed,
        fontWeight = FontWeight.SemiBold
    ),
    enabled: Boolean = true,
    showError: Boolean = false,
    errorLabel: String? = null,
    normalColor: Color = Blue40,
    errorColor: Color = Red40,
    acceptChar: (c: Char) -> Boolean = { c -> isAcceptedOtpChar(c) },
    focusRequester: FocusRequester? = null,
    interactionSource: MutableInteractionSource? = null,
    keyboardOptions: KeyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
    keyboardActions: KeyboardActions = KeyboardActions()
) {
    // A null requester means no extra focus handling is attached here; supplying one makes this
    // field focusable through the shared interaction source and routes focus changes into
    // isOtpFocusedState.
    val focusManagerEnabled = focusRequester == null
    // Remembered so focus tracking persists across recompositions; it starts false, so the field
    // counts as unfocused until a focus change arrives.
    val isOtpFocusedState = remember { mutableStateOf(false) }

    // A caller-supplied source is used as is so the caller can observe interactions; otherwise one
    // is remembered so it survives recomposition.
    val interactionSourceState = interactionSource ?: remember { MutableInteractionSource() }
    val focusModifier = if (focusManagerEnabled) {
        Modifier
    } else {
        Modifier
            .focusable(enabled, interactionSourceState)
            .focusRequester(focusRequester!!)
            .onFocusChanged { onOtpFocusChanged(isOtpFocusedState, it) }
    }
    // Fixed size for each code box, 44 dp wide and 50 dp tall.
    val boxSize = DpSize(44.dp, 50.dp)

    val colors = OutlinedTextFieldDefaults.colors(
        focusedTextColor = Color.Unspecified,
        errorTextColor = errorColor,

        focusedBorderColor = normalColor,
        unfocusedBorderColor = Color(0xFFCCCCCC),
        errorBorderColor = errorColor,
        errorLabelColor = errorColor
    )

    // Transparent handle and selection colours hide the selection UI, so long-pressing the code
    // boxes shows no handles or highlight.
    val selectionColors = TextSelectionColors(
        handleColor = Color.Transparent,
        backgroundColor = Color.Transparent
    )
    val errorLabelComposable: @Composable ((modifier: Modifier) -> Unit)? =
        if ((value.text.isNotEmpty() || isOtpFieldFocused(isOtpFocusedState)) && showError && errorLabel != null) {
            { m ->
                otpErrorText(
                    errorLabel,
                    textStyle,
                    colors,
                    m
                )
            }
        } else {
            // Null tells the content to render no error slot at all.
            null
        }
    // The selection colours apply only to the content inside this provider.
    CompositionLocalProvider(LocalTextSelectionColors provides selectionColors) {
        otpInputContent(
            modifier,
            focusModifier,
            interactionSourceState,
            focusRequester,
            onValueChange,
            value,
            maxLength,
            acceptChar,
            enabled,
            keyboardOptions,
            keyboardActions,
            errorLabelComposable,
            boxSize,
            showError,
            colors,
            isOtpFocusedState,
            textStyle
        )
    }
}

@Composable
private fun otpErrorText(
    errorLabel: String,
    textStyle: TextStyle,
    colors: TextFieldColors,
    m: Modifier
) {
    Text(
        errorLabel,
        modifier = m.padding(horizontal = 16.dp),
        style = textStyle.copy(
            color = colors.errorLabelColor,
            fontSize = 16.sp
        )
    )
}

@Composable
private fun inputTextValue(v: String, style: TextStyle) {
    Text(v, style = style.copy(color = Color(0xFFCCCCCC)))
}

@Composable
private fun inputTextLabel(
    v: String,
    style: TextStyle,
    showError: Boolean,
    colors: TextFieldColors
) {
    Text(
        v, style = style.copy(
            color = when (showError) {
                // Error state takes priority over the focused label colour, whatever the focus.
                true -> colors.errorLabelColor
                else -> colors.focusedLabelColor
            },
            fontSize = 16.sp
        )
    )
}

@Composable
private fun onboardingInputContainer(
    showError: Boolean,
    colors: TextFieldColors,
    enabled: Boolean,
    interactionSourceState: MutableInteractionSource
) {
    TextFieldDefaults.Container(
        enabled,
        showError,
        interactionSourceState,
        Modifier.border(
            width = 1.dp,
            color = when (showError) {
                // The border uses the error indicator colour while showError is true, otherwise
                // the unfocused indicator colour, even when focused.
                true -> colors.errorIndicatorColor
                else -> colors.unfocusedIndicatorColor
            },
            shape = RectangleShape
        ),
        colors,
        shape = RectangleShape,
        focusedIndicatorLineThickness = 1.dp,
        unfocusedIndicatorLineThickness = 1.dp
    )
}

@Composable
private fun passwordToggle(
    isPasswordVisible: MutableState<Boolean>,
    normalColor: Color
) {
    // Icon and description both follow the current state: the visible-eye icon pairs with "Hide
    // password", since clicking then hides it.
    val image =
        when (isPasswordVisible(isPasswordVisible)) {
            true -> Icons.Filled.Visibility
            else -> Icons.Filled.VisibilityOff
        }

    val description =
        when (isPasswordVisible(isPasswordVisible)) {
            true -> "Hide password"
            else -> "Show password"
        }

    // Each click flips the stored visibility, which recomposes this button with the other icon.
    IconButton(onClick = { setPasswordVisible(isPasswordVisible, !isPasswordVisible(isPasswordVisible)) }) {
        passwordIconContent(image, description, normalColor)
    }
}
