package com.cylara.composables.subscriptions.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import com.cylara.composables.TextStyles
import com.cylara.composables.subscriptions.screens.images.BlueCheckmark
import com.cylara.composables.subscriptions.screens.images.UncheckedIndicator
import com.cylara.ui.theme.Blue40
import com.cylara.ui.theme.Red40
import com.cylara.ui.theme.SubscriptionColorTheme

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
