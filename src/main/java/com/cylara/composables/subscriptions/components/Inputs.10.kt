package com.cylara.composables.subscriptions.components

import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.sp
import com.cylara.ui.theme.SubscriptionColorTheme
import com.cylara.ui.theme.FoundersGroteskCondensed

/**
 * Single-line input by default, styled at 24sp with equal line height.
 */
@Composable
fun OnboardingInputTextField(
    value: TextFieldValue,
    onValueChange: (TextFieldValue) -> Unit,
    modifier: Modifier = Modifier,
    label: String? = null,
    textStyle: TextStyle = TextStyle(
        fontFamily = FoundersGroteskCondensed,
        fontSize = 24.sp,
        lineHeight = 24.sp,
        fontWeight = FontWeight.Normal
    ),
    enabled: Boolean = true,
    singleLine: Boolean = true,
    isError: Boolean = false,
    errorColor: Color = SubscriptionColorTheme.color.inputError,
    focusRequester: FocusRequester? = null,
    interactionSource: MutableInteractionSource? = null,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    keyboardActions: KeyboardActions = KeyboardActions.Default
) {
    // One interaction source is shared by focusable, the text field, the decoration box and the
    // container, so focus and press state stay consistent across them; a caller-supplied source is
    // used as is.
    val source = interactionSource ?: remember { MutableInteractionSource() }

    // Border and focused label colors are unspecified, so only the error label color is set
    // explicitly here.
    val colors = OutlinedTextFieldDefaults.colors(
        unfocusedBorderColor = Color.Unspecified,
        focusedBorderColor = Color.Unspecified,
        focusedLabelColor = Color.Unspecified,
        errorLabelColor = errorColor
    )


    // Only fields with a focus requester are made focusable
    val focusModifier: Modifier = focusRequester?.let {
        Modifier
            .focusable(enabled = enabled, interactionSource = source)
            .focusRequester(it)
    } ?: Modifier

    // Visibility survives recomposition and configuration changes; it starts hidden, so a password
    // field masks its text until toggled.
    var passwordVisible by rememberSaveable { mutableStateOf(false) }

    // Password fields get a toggle for showing or hiding the text
    val trailingIcon: @Composable (() -> Unit)? = if (keyboardOptions.keyboardType == KeyboardType.Password) {
        {
            // The icon shows the current state while the description names the action a tap
            // performs.
            val icon = if (passwordVisible) Icons.Filled.Visibility else Icons.Filled.VisibilityOff
            val description = if (passwordVisible) "Hide password" else "Show password"
            IconButton(onClick = { passwordVisible = !passwordVisible }) {
                Icon(icon, contentDescription = description)
            }
        }
    } else {
        // Non-password fields get no trailing slot at all rather than an empty one.
        null
    }

    // The focus modifier goes after the caller's modifier, so the caller's size and padding wrap
    // the focusable area.
    val mergedModifier = modifier.then(focusModifier)

    BasicTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = mergedModifier,
        enabled = enabled,
        textStyle = textStyle,
        keyboardOptions = keyboardOptions,
        keyboardActions = keyboardActions,
        singleLine = singleLine,
        visualTransformation = if (!passwordVisible && keyboardOptions.keyboardType == KeyboardType.Password) {
            PasswordVisualTransformation()
        } else {
            VisualTransformation.None
        },
        interactionSource = source,
        decorationBox = { innerTextField ->
            val text = value.text
            val visualTransformation = if (!passwordVisible && keyboardOptions.keyboardType == KeyboardType.Password) {
                // The decoration box computes the same transformation as the text field so its
                // label and placeholder logic sees the masked state; change both together.
                PasswordVisualTransformation()
            } else {
                VisualTransformation.None
            }
            val shape = TextFieldDefaults.shape
            TextFieldDefaults.DecorationBox(
                value = text,
                innerTextField = innerTextField,
                enabled = enabled,
                singleLine = singleLine,
                visualTransformation = visualTransformation,
                interactionSource = source,
                isError = isError,
                placeholder = {
                    Text(
                        text = label ?: "",
                        style = textStyle.copy(color = Color(0xFFCCCCCC))
                    )
                },
                trailingIcon = trailingIcon,
                supportingText = null,
                shape = shape,
                colors = colors,
                container = {
                    TextFieldDefaults.Container(
                        enabled = enabled,
                        isError = isError,
                        interactionSource = source,
                        colors = colors,
                    )
                }
            )
        }
    )
}
