package com.cylara.composables.subscriptions.components

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.text.selection.LocalTextSelectionColors
import androidx.compose.foundation.text.selection.TextSelectionColors
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.takeOrElse
import androidx.compose.ui.platform.LocalTextToolbar
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp

import com.cylara.composables.TextStyles
import com.cylara.ui.theme.Blue40
import com.cylara.ui.theme.Red40

@Composable
fun InputTextField(
    value: TextFieldValue,
    onValueChange: (TextFieldValue) -> Unit,
    modifier: Modifier = Modifier,
    hint: String,
    focusedHint: String? = null,
    textStyle: TextStyle = TextStyles.inputText().copy(color = Color.Unspecified),
    enabled: Boolean = true,
    singleLine: Boolean = true,
    isError: Boolean = false,
    focusedColor: Color = Blue40,
    errorColor: Color = Red40,
    focusRequester: FocusRequester? = null,
    interactionSource: MutableInteractionSource? = null,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    keyboardActions: KeyboardActions = KeyboardActions.Default
) {
    // Use the style's color if it is set, otherwise the local content color
    val textColor = textStyle.color.takeOrElse { LocalContentColor.current }
    val mergedStyle = textStyle.merge(
        TextStyle(
            color = textColor
        )
    )

    // A caller-supplied source is shared so callers can observe focus; without one a remembered
    // source keeps focus state across recompositions.
    val source = interactionSource ?: remember { MutableInteractionSource() }

    val contentPadding =
        OutlinedTextFieldDefaults.contentPadding(top = 11.dp, start = 16.dp, end = 16.dp, bottom = 11.dp)

    // errorTextColor is Unspecified so error state does not recolor the entered text; only border,
    // icon and label change.
    val colors = OutlinedTextFieldDefaults.colors(
        errorTextColor = Color.Unspecified,
        focusedBorderColor = focusedColor,
        unfocusedBorderColor = Color(0xFFCCCCCC),
        errorBorderColor = errorColor,
        errorTrailingIconColor = errorColor,
        focusedLabelColor = focusedColor,
        errorLabelColor = errorColor
    )

    val isFocused by source.collectIsFocusedAsState()

    // The placeholder only shows while unfocused, and the label only when focused or holding text,
    // so the hint is never drawn twice at once.
    val placeholder: (@Composable () -> Unit)? = if (!isFocused) {
        @Composable {
            InputText(text = hint, textStyle = textStyle)
        }
    } else {
        null
    }

    // An empty, unfocused field has no label; the placeholder carries the hint instead.
    val label: (@Composable () -> Unit)? = if (value.text.isNotEmpty() || isFocused) {
        // In error state the focused hint, when given, replaces the hint
        val textToShow = if (isError && focusedHint != null) {
            focusedHint
        } else {
            hint
        }
        @Composable {
            InputText(
                text = textToShow,
                textStyle = textStyle,
                isError = isError,
                colors = colors
            )
        }
    } else {
        null
    }

    // Focus modifiers are added only when a focusRequester is given; otherwise BasicTextField
    // handles focus by itself. They are appended after the caller's modifier.
    var composable: Modifier = Modifier
    if (focusRequester != null) {
        composable = composable
            .focusable(enabled, source)
            .focusRequester(focusRequester)
    }

    val contentColor = LocalContentColor.current
    // Visibility is remembered per field and starts hidden, so a password field masks its text
    // until the toggle is pressed.
    var passwordVisible by remember { mutableStateOf(false) }

    // Password fields get a toggle that shows or hides the entered text
    val trailingIcon: (@Composable () -> Unit)? = if (keyboardOptions.keyboardType == KeyboardType.Password) {
        @Composable {
            IconButton(onClick = { passwordVisible = !passwordVisible }) {
                Icon(
                    imageVector = if (passwordVisible) Icons.Filled.Visibility else Icons.Filled.VisibilityOff,
                    contentDescription = null,
                    tint = contentColor
                )
            }
        }
    } else {
        null
    }

    BasicTextField(
        value = value,
        onValueChange = onValueChange,
        enabled = enabled,
        readOnly = false,
        textStyle = mergedStyle,
        keyboardOptions = keyboardOptions,
        keyboardActions = keyboardActions,
        singleLine = singleLine,
        visualTransformation = if (!passwordVisible && keyboardOptions.keyboardType == KeyboardType.Password) {
            PasswordVisualTransformation()
        } else {
            VisualTransformation.None
        },
        interactionSource = source,
        modifier = modifier.then(composable),
        cursorBrush = SolidColor(mergedStyle.color),
        decorationBox = @Composable { innerTextField ->
            OutlinedTextFieldDefaults.DecorationBox(
                value = value.text,
                innerTextField = innerTextField,
                enabled = enabled,
                singleLine = singleLine,
                visualTransformation = if (!passwordVisible && keyboardOptions.keyboardType == KeyboardType.Password) {
                    PasswordVisualTransformation()
                } else {
                    VisualTransformation.None
                },
                interactionSource = source,
                isError = isError,
                label = label,
                placeholder = placeholder,
                trailingIcon = trailingIcon,
                colors = colors,
                contentPadding = contentPadding
            )
        }
    )
}

@Composable
private fun OTPInputText(
    value: TextFieldValue,
    onValueChange: (TextFieldValue) -> Unit,
    length: Int,
    isValidInput: (String) -> Boolean,
    cellColor: Color,
    colors: TextFieldColors,
    leadingContent: @Composable RowScope.() -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    isError: Boolean = false,
    textStyle: TextStyle = TextStyle.Default,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    keyboardActions: KeyboardActions = KeyboardActions.Default
) {
    val interactionSource = remember { MutableInteractionSource() }
    val focusRequester = remember { FocusRequester() }
    // Focus is tracked through onFocusChanged rather than the interaction source, because the
    // clickable uses that source and the field itself is not given it.
    val isFocused = remember { mutableStateOf(false) }

    val focusModifier = Modifier
        .focusRequester(focusRequester)
        .onFocusChanged { isFocused.value = it.isFocused }

    // The real text field stays hidden; the cells below show its content
    CompositionLocalProvider(
        LocalTextSelectionColors provides TextSelectionColors(Color.Transparent, Color.Transparent)
    ) {
        val textToolbar = LocalTextToolbar.current
        // The hidden field's onValueChange drops any edit that would exceed length or fails
        // isValidInput, so the cells never receive more characters than they can show; a rejected
        // edit leaves the previous value in place.
        BasicTextField(
            value = value,
            onValueChange = {
                if (it.text.length <= length && isValidInput(it.text)) {
                    onValueChange(it)
                }
            },
            modifier = modifier
                .then(focusModifier)
                .clickable(
                    interactionSource = interactionSource,
                    indication = null
                ) {
                    // The toolbar is hidden before focusing so a tap on a cell does not bring up
                    // copy and paste actions over a field whose real text is never drawn.
                    textToolbar.hide()
                    focusRequester.requestFocus()
                    // Moving the selection to the end on every tap keeps typing appending after
                    // the last entered character, since the caret is invisible and the user cannot
                    // place it; a value of "12" gets selection 2..2.
                    onValueChange(value.copy(selection = TextRange(value.text.length)))
                },
            enabled = enabled,
            keyboardOptions = keyboardOptions,
            keyboardActions = keyboardActions,
            singleLine = true,
            cursorBrush = SolidColor(Color.Transparent),
            decorationBox = { _ ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    leadingContent()
                    repeat(length) { index ->
                        val borderColor = when {
                            // Error takes priority over focus, so every cell shows the error color
                            // even while typing.
                            isError -> colors.errorIndicatorColor
                            // The cell at the index equal to the text length is the next one to be
                            // filled, so only it is highlighted while focused; with "123" and
                            // length 6, cell 3 gets cellColor. Once the text is full no index
                            // matches and no cell is highlighted.
                            isFocused.value && index == value.text.length -> cellColor
                            else -> colors.unfocusedIndicatorColor
                        }
                        Box(
                            modifier = Modifier.border(1.dp, borderColor),
                            contentAlignment = Alignment.Center
                        ) {
                            // getOrNull gives null past the end of the text, so unfilled cells
                            // render an empty string instead of failing.
                            Text(
                                text = value.text.getOrNull(index)?.toString().orEmpty(),
                                style = textStyle
                            )
                        }
                    }
                }
            }
        )
    }
}
