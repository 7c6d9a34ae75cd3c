package com.cylara.composables.subscriptions.components

import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.material3.TextFieldColors
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import kotlin.text.getOrNull
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.getValue
import androidx.compose.ui.graphics.ColorFilter
import com.cylara.composables.TextStyles
import com.cylara.composables.subscriptions.screens.images.BlueCheckmark
import com.cylara.composables.subscriptions.screens.images.UncheckedIndicator
import com.cylara.ui.theme.Blue40
import com.cylara.ui.theme.Red40
import com.cylara.ui.theme.SubscriptionColorTheme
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
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.sp
import com.cylara.ui.theme.FoundersGroteskCondensed

//region OTP input decoration
// Draws the underline at the bottom of a cell, colored by error and focus state.
private fun DrawScope.drawIndicator(
    width: DpSize,
    value: TextFieldValue,
    isError: Boolean,
    colors: TextFieldColors,
    isFocused: MutableState<Boolean>
) {
    val strokeWidth = 2.dp.toPx()
    // The line is centred on its stroke, so shifting up by half the stroke keeps the full 2dp
    // inside the cell's bottom edge.
    val y = width.height.toPx() - strokeWidth / 2f
    // Error color applies only once some text is entered, so an empty field shows focus state even
    // when isError is set.
    drawLine(
        color = if (value.text.isNotEmpty() && isError) colors.errorIndicatorColor
        else if (isFocused.value) colors.focusedIndicatorColor
        else colors.unfocusedIndicatorColor,
        start = Offset(x = 0f, y = y),
        end = Offset(x = width.width.toPx(), y = y),
        strokeWidth = strokeWidth
    )
}

@Composable
private fun OTPInputTextDecoration(
    leading: (@Composable (Modifier) -> Unit)?,
    bounds: DpSize,
    cellCount: Int,
    value: TextFieldValue,
    isError: Boolean,
    colors: TextFieldColors,
    isFocused: MutableState<Boolean>,
    textStyle: TextStyle,
    innerTextField: @Composable (() -> Unit)
) {
    Box(
        modifier = Modifier,
        contentAlignment = Alignment.TopStart
    ) {
        // The leading content is lifted 12dp above the cell row's top edge.
        leading?.invoke(
            Modifier.offset(y = (-12).dp)
        )
        Row(
            modifier = Modifier
                .height(bounds.height)
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // SpaceBetween spreads the cells evenly across the full width, pinning the first and
            // last to the edges.
            for (index in 0 until cellCount) {
                Box(
                    modifier = Modifier
                        .size(bounds)
                        .drawBehind {
                            // Every cell reads the same value and focus state, so all underlines
                            // change color together rather than per cell.
                            drawIndicator(
                                width = bounds,
                                value = value,
                                isError = isError,
                                colors = colors,
                                isFocused = isFocused
                            )
                        },
                    contentAlignment = Alignment.Center,
                ) {
                    // Cells past the typed length get an empty string rather than failing, so a
                    // partly filled code shows blank cells after the last digit.
                    val char = value.text.getOrNull(index)?.toString().orEmpty()
                    Text(
                        text = char,
                        textAlign = TextAlign.Center,
                        style = textStyle.copy(
                            color = if (value.text.isNotEmpty() && isError) colors.errorTextColor
                            else Color.Unspecified
                        )
                    )
                }
            }
        }
    }
    // Actual input.
    Box(
        modifier = Modifier
            .size(0.dp)
            .alpha(0f)
            .focusable(false),
        contentAlignment = Alignment.TopStart
    ) {
        // The real text field is drawn at zero size and fully transparent, so it still receives
        // keyboard input while only the cells above show the text.
        innerTextField()
    }
}
//endregion

// Content of the password requirements list shown inside the password input's AnimatedVisibility.
@Composable
internal fun AnimatedVisibilityScope.PasswordRequirements(
    validationState: MutableState<PasswordValidationState>,
    checkedColor: Color,
    errorColor: Color
) {
    // The labels are fixed strings. They have to agree with the rules that compute each field of
    // PasswordValidationState, such as a minimum length of 12.
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The state is read through validationState.value, so each change to the MutableState
        // recomposes these rows with the new per-rule results.
        RequirementIndicator(
            text = "Minimum 12 characters",
            state = validationState.value.isMinimumLength,
            checkedColor = checkedColor,
            errorColor = errorColor
        )
        RequirementIndicator(
            text = "Contains a letter",
            state = validationState.value.containsLetter,
            checkedColor = checkedColor,
            errorColor = errorColor
        )
        RequirementIndicator(
            text = "Contains a number",
            state = validationState.value.containsNumber,
            checkedColor = checkedColor,
            errorColor = errorColor
        )
    }
}

@Composable
fun RequirementIndicator(
    text: String,
    state: ValidationState,
    modifier: Modifier = Modifier,
    textStyle: TextStyle = TextStyles.requirementIndicator(),
    checkedColor: Color = Blue40,
    errorColor: Color = Red40
) {
    // Only ValidationState.Checked selects the checkmark. Empty and Error both use the unchecked
    // indicator and differ only in tint and text color.
    val isValid = state is ValidationState.Checked
    val icon = if (isValid) BlueCheckmark else UncheckedIndicator
    val isError = state is ValidationState.Error

    // Color.Unspecified lets Text fall back to the color from textStyle or the surrounding theme,
    // so only the Error state overrides it. Switching between error and normal fades over 300 ms.
    val textColor by animateColorAsState(
        targetValue = if(isError) errorColor else Color.Unspecified,
        animationSpec = tween(300),
        label = "requirement-text-color"
    )

    // Error takes precedence over valid when choosing the tint. A null filter leaves the vector's
    // own colors untouched, so any state other than Error or Checked shows the unchecked icon in
    // its original colors.
    val iconColorFilter: ColorFilter? = when {
        isError -> ColorFilter.tint(errorColor)
        isValid -> ColorFilter.tint(checkedColor)
        else -> null
    }

    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon is decorative and has no contentDescription, because the requirement text
        // beside it already carries the meaning for accessibility.
        Image(
            imageVector = icon,
            modifier = Modifier
                .size(18.dp)
                .padding(1.35.dp),
            contentDescription = null,
            colorFilter = iconColorFilter
        )
        Text(
            text = text,
            color = textColor,
            style = textStyle
        )
    }
}

/**
 * This preview shows one row in each of the three states, using the theme's input accent and error
 * colors.
 */
@Composable
private fun RequirementIndicatorPreviewContent(
    inputAccent: Color = SubscriptionColorTheme.color.inputAccent,
    inputError: Color = SubscriptionColorTheme.color.inputError
) {
    Column(
        modifier = Modifier
            .background(SubscriptionColorTheme.color.background)
            .padding(8.dp),
        verticalArrangement = Arrangement.spacedBy(0.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        RequirementIndicator(
            text = "Minimum 12 characters (empty)",
            state = ValidationState.Empty,
            checkedColor = inputAccent,
            errorColor = inputError
        )
        RequirementIndicator(
            text = "Contains a letter (error)",
            state = ValidationState.Error,
            checkedColor = inputAccent,
            errorColor = inputError
        )
        RequirementIndicator(
            text = "Contains a number (valid)",
            state = ValidationState.Checked,
            checkedColor = inputAccent,
            errorColor = inputError
        )
    }
}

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
