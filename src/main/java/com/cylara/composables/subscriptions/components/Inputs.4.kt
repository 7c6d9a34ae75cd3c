package com.cylara.composables.subscriptions.components

import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import com.cylara.ui.theme.SubscriptionColorTheme

// Preview of the OTP input in its plain and error states, with a checkbox to toggle the error.
@Composable
private fun OTPInputTextPreviewContent(
    tint: Color = SubscriptionColorTheme.color.inputAccent,
    errorTint: Color = SubscriptionColorTheme.color.inputError
) {
    // TextFieldValue.Saver keeps the text and the selection across configuration changes, and the
    // preview starts with one digit so the error states show at once.
    var input by rememberSaveable(stateSaver = TextFieldValue.Saver) {
        mutableStateOf(TextFieldValue("1"))
    }
    // One FocusRequester and one interaction source are passed to all three inputs, so all three
    // receive the same objects rather than each having its own.
    val focusRequester: FocusRequester = remember {
        FocusRequester()
    }
    val interactionSource = remember {
        MutableInteractionSource()
    }
    // The checkbox starts ticked so the error variants are visible without any interaction.
    var isError by remember {
        mutableStateOf(true)
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(SubscriptionColorTheme.color.background)
            .padding(8.dp),
        verticalArrangement = Arrangement.spacedBy(20.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // This plain field gives focus somewhere to go other than the code inputs. Its text uses
        // remember rather than rememberSaveable, so it is lost when the activity is recreated.
        val textFieldState =
            remember {
                mutableStateOf("")
            }

        TextField(
            value = textFieldState.value,
            onValueChange = {
                textFieldState.value = it
            },
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp)
        )

        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            Checkbox(
                checked = isError,
                onCheckedChange = {
                    isError = it
                },
            )
            Text("Is Error?")
        }

        // All three inputs read and write the same input state, so typing in any one updates the
        // other two.
        OTPInputText(
            input,
            onValueChange = {
                input = it
            },
            6,
            modifier = Modifier
                .widthIn(max = 313.dp)
                .fillMaxWidth()
                .heightIn(min = 50.dp),
            tint = tint,
            errorTint = errorTint,
            focusRequester = focusRequester,
            interactionSource = interactionSource,
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.NumberPassword
            ),
        )

        // The error shows only once something is typed, so clearing the input hides it even when
        // the checkbox is ticked.
        OTPInputText(
            input,
            onValueChange = {
                input = it
            },
            6,
            modifier = Modifier
                .widthIn(max = 313.dp)
                .fillMaxWidth()
                .heightIn(min = 50.dp),
            isError = isError && input.text.isNotEmpty(),
            errorText = "Incorrect verification code",
            tint = tint,
            errorTint = errorTint,
            focusRequester = focusRequester,
            interactionSource = interactionSource,
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.NumberPassword
            ),
        )

        // The error follows the checkbox alone, even on empty input, and no error text is passed.
        OTPInputText(
            input,
            onValueChange = {
                input = it
            },
            6,
            modifier = Modifier
                .widthIn(max = 313.dp)
                .fillMaxWidth()
                .heightIn(min = 50.dp),
            isError = isError,
            tint = tint,
            errorTint = errorTint,
            focusRequester = focusRequester,
            interactionSource = interactionSource,
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.NumberPassword
            ),
        )
    }
}
