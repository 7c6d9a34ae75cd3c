package com.cylara.composables.subscriptions.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp

/**
 * Preview content with three ZIP-style fields: an empty editable one, a prefilled one wired to a
 * focus requester, and a prefilled read-only one.
 */
@Composable
internal fun OnboardingInputTextFieldPreviewContent() {
    // TextFieldValue.Saver keeps text and selection across configuration changes and process
    // recreation; plain remember would reset the field to its initial text.
    var textFieldValue by androidx.compose.runtime.saveable.rememberSaveable(stateSaver = TextFieldValue.Saver) {
        androidx.compose.runtime.mutableStateOf(value = TextFieldValue(text = ""))
    }
    var textFieldValue2 by androidx.compose.runtime.saveable.rememberSaveable(stateSaver = TextFieldValue.Saver) {
        androidx.compose.runtime.mutableStateOf(value = TextFieldValue(text = "98021"))
    }
    var textFieldValue3 by androidx.compose.runtime.saveable.rememberSaveable(stateSaver = TextFieldValue.Saver) {
        androidx.compose.runtime.mutableStateOf(value = TextFieldValue(text = "99999"))
    }
    // The first two fields share this source, so pressing or focusing one reports the same
    // interaction to both; the read-only field gets its own source so it stays independent.
    val interactionSource = androidx.compose.runtime.remember {
        androidx.compose.foundation.interaction.MutableInteractionSource()
    }
    val interactionSource2 = androidx.compose.runtime.remember {
        androidx.compose.foundation.interaction.MutableInteractionSource()
    }

    // Passed only to the second field; nothing here calls requestFocus, so it only shows how a
    // caller would hand one in.
    val focusRequester = remember { FocusRequester() }
    androidx.compose.foundation.layout.Column(
        modifier =
            androidx.compose.ui.Modifier
                .fillMaxSize()
                .background(
                    color =
                        com.cylara
                            .ui.theme.SubscriptionColorTheme.color
                            .background,
                ).padding(24.dp),
        verticalArrangement =
            androidx.compose.foundation.layout.Arrangement
                .spacedBy(8.dp, Alignment.CenterVertically),
        horizontalAlignment = androidx.compose.ui.Alignment.Start,
    ) {
        // Fixed 60.dp height, unlike the heightIn minimums below, so this field cannot grow if the
        // label or text needs more room.
        OnboardingInputTextField(
            inputValue = textFieldValue,
            onValueChange = { textFieldValue = it },
            modifier =
                androidx.compose.ui.Modifier
                    .fillMaxWidth()
                    .height(60.dp),
            label = "ZIP Code",
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number, imeAction = ImeAction.Go),
            keyboardActions =
                KeyboardActions(
                    onNext = {},
                ),
            interactionSource = interactionSource,
        )
        // IME action is Next and onNext is supplied, so the keyboard action here runs that empty
        // handler.
        OnboardingInputTextField(
            inputValue = textFieldValue2,
            onValueChange = { textFieldValue2 = it },
            modifier =
                androidx.compose.ui.Modifier
                    .fillMaxWidth()
                    .heightIn(min = 60.dp),
            label = "ZIP Code 2",
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number, imeAction = ImeAction.Next),
            keyboardActions =
                KeyboardActions(
                    onNext = {},
                ),
            interactionSource = interactionSource,
            focusRequester = focusRequester,
        )
        // No label is passed, so this shows the field with the label parameter's default;
        // isReadOnly keeps the text from being edited through the keyboard.
        OnboardingInputTextField(
            inputValue = textFieldValue3,
            onValueChange = { textFieldValue3 = it },
            interactionSource = interactionSource2,
            modifier =
                androidx.compose.ui.Modifier
                    .fillMaxWidth()
                    .heightIn(min = 50.dp),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number, imeAction = ImeAction.Go),
            keyboardActions =
                KeyboardActions(
                    onGo = {},
                ),
            isReadOnly = true,
        )
    }
}
