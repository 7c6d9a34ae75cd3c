package com.cylara.composables.subscriptions.components

import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import com.cylara.ui.theme.SubscriptionColorTheme

// Preview content: several input fields backed by saveable state, laid out in one column.
@Composable
private fun InputTextFieldPreviewContent(
    accentColor: Color = SubscriptionColorTheme.color.inputAccent,
    errorColor: Color = SubscriptionColorTheme.color.inputError,
) {
    // TextFieldValue.Saver persists both the text and the selection, so the cursor position
    // survives configuration changes as well as the content.
    val firstValue = rememberSaveable(stateSaver = TextFieldValue.Saver) { mutableStateOf(TextFieldValue("")) }
    val secondValue = rememberSaveable(stateSaver = TextFieldValue.Saver) { mutableStateOf(TextFieldValue("demo@demo.com")) }
    val passwordValue = rememberSaveable(stateSaver = TextFieldValue.Saver) { mutableStateOf(TextFieldValue("password")) }
    // This is a constant, so the password field is always drawn in its error state, along with its
    // supporting text.
    val invalidPassword = true
    // The first two fields share this source, so any pressed or focused state read from it is
    // common to both fields.
    val interactionSource = remember { MutableInteractionSource() }
    // The last two fields share this second source, which keeps their interactions apart from the
    // first pair.
    val disabledInteractionSource = remember { MutableInteractionSource() }
    // Only the second field receives this requester, so it is the only field here that can be
    // focused programmatically.
    val focusRequester = remember { FocusRequester() }

    // spacedBy with CenterVertically keeps an 8dp gap between fields and centres the whole group
    // vertically, rather than pinning it to the top.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(SubscriptionColorTheme.color.background)
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.Start
    ) {

        // A fixed 50dp height is used here, while the other fields use a 50dp minimum so they can
        // grow to fit supporting text.
        InputTextField(
            value = valueOfFirstField(firstValue),
            onValueChange = { onFirstFieldChange(firstValue, it) },
            modifier = Modifier
                .fillMaxWidth()
                .height(50.dp),
            label = "Email",
            accentColor = accentColor,
            errorColor = errorColor,
            interactionSource = interactionSource,
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Email,
                imeAction = ImeAction.Next
            ),
            keyboardActions = KeyboardActions(
                onNext = { onFirstFieldNext(this) },
            ),
        )

        InputTextField(

            value = valueOfFirstField(firstValue),
            onValueChange = { onSecondFieldChange(firstValue, it) },
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min=50.dp),
            label = "Email 1",
            accentColor = accentColor,
            errorColor = errorColor,
            interactionSource = interactionSource,
            focusRequester = focusRequester,
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Email,
                imeAction = ImeAction.Next
            ),
            keyboardActions = KeyboardActions(
                onNext = { onSecondFieldNext(this) },
            ),
        )

        // ImeAction.Go makes the keyboard action run onGo; an onNext handler would not be called
        // for this field.
        InputTextField(
            value = valueOfSecondField(secondValue),
            onValueChange = { onThirdFieldChange(secondValue, it) },
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min=50.dp),
            label = "Email",
            accentColor = accentColor,
            errorColor = errorColor,
            interactionSource = disabledInteractionSource,
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Email,
                imeAction = ImeAction.Go
            ),
            keyboardActions = KeyboardActions(
                onGo = { onThirdFieldGo(this) },
            )
        )

        // Supporting text and isError are set only on this field, so it is the only one that shows
        // the error styling.
        InputTextField(
            value = valueOfPasswordField(passwordValue),
            onValueChange = { onPasswordChange(passwordValue, it) },
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min=50.dp),
            label = "Password",
            supportingText = "Enter correct password!",
            isError = invalidPassword,
            accentColor = accentColor,
            errorColor = errorColor,
            interactionSource = disabledInteractionSource,
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Password,
                imeAction = ImeAction.Go
            ),
            keyboardActions = KeyboardActions(
                onGo = { onPasswordGo(this) },
            )
        )
    }
}
