/*
 * Builds the Compose text inputs of the subscription flow: an outlined field with a floating hint,
 * a filled onboarding field, a filled labelled field with error text and a clear button, email and
 * password inputs with validation, a one-time-code input drawn as separate cells, and the password
 * requirement checklist, plus preview content. The plain fields hold no text state: callers own
 * the TextFieldValue and receive each edit through onValueChange. PasswordInput and EmailInput
 * instead keep their own saveable TextFieldValue, run validatePassword or isValidEmail on each
 * edit, and report the text with its validity through their callbacks. They derive the error state
 * from focus and edit history. The code input keeps a real BasicTextField in a zero-size,
 * invisible box and paints its text one character per cell, dropping edits that are too long or
 * contain refused characters.
 */
package com.cylara.composables.subscriptions.components

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.text.selection.LocalTextSelectionColors
import androidx.compose.foundation.text.selection.TextSelectionColors
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldColors
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.autofill.ContentType
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.takeOrElse
import androidx.compose.ui.platform.LocalTextToolbar
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.contentType
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cylara.R
import com.cylara.composables.TextStyles
import com.cylara.composables.subscriptions.screens.images.BlueCheckmark
import com.cylara.composables.subscriptions.screens.images.UncheckedIndicator
import com.cylara.ui.theme.Blue40
import com.cylara.ui.theme.FoundersGroteskCondensed
import com.cylara.ui.theme.Red40
import com.cylara.ui.theme.SubscriptionColorTheme
import kotlin.text.getOrNull

//region OTP input decoration
// Draws the underline at the bottom of a cell, colored by error and focus state.
private fun DrawScope.drawIndicator(
    width: DpSize,
    value: TextFieldValue,
    isError: Boolean,
    colors: TextFieldColors,
    isFocused: MutableState<Boolean>
) {
    // The line is drawn centred on y, so lifting it by half the stroke keeps the whole 2dp line
    // inside the cell. Example: a 50dp cell at density 1 gives strokeWidth 2 and y 49, so the line
    // covers 48 to 50.
    val strokeWidth = 2.dp.toPx()
    val y = width.height.toPx() - strokeWidth / 2f
    // Error is checked before focus, and the error color needs both isError and non-empty text, so
    // an empty field marked in error still shows the focused or unfocused color. Every cell
    // receives the same value and focus state, so all cells share one underline color.
    drawLine(
        color = if (value.text.isNotEmpty() && isError) colors.errorIndicatorColor
        else if (isFocused.value) colors.focusedIndicatorColor
        else colors.unfocusedIndicatorColor,
        start = Offset(x = 0f, y = y),
        end = Offset(x = width.width.toPx(), y = y),
        strokeWidth = strokeWidth
    )
}

/**
 * Lays out the visible part of the code input: an optional leading slot, a row of cellCount
 * fixed-size cells that are each underlined by drawIndicator and show one character of value, and
 * the real inner text field. The row uses SpaceBetween, so spare width becomes equal gaps. With 6
 * cells of 44dp in 313dp, each gap is (313 − 264) / 5 = 9.8dp. The inner field sits in a
 * zero-size, fully transparent box, so it keeps taking keyboard input while only the cells are
 * seen.
 */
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
        // The leading slot gets a modifier shifted 12dp upward, so its content sits above the top
        // of the cells; OTPInputText passes its error label here.
        leading?.invoke(
            Modifier.offset(y = (-12).dp)
        )
        // The row height is fixed to the cell height, so a taller modifier on the field does not
        // stretch the cells.
        Row(
            modifier = Modifier
                .height(bounds.height)
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // There is one cell per index up to cellCount; text shorter than cellCount leaves the
            // trailing cells empty.
            for (index in 0 until cellCount) {
                Box(
                    modifier = Modifier
                        .size(bounds)
                        .drawBehind {
                            // Drawing behind the cell keeps the character text on top of the
                            // underline.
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
                    // getOrNull turns an index past the end of the text into an empty string.
                    // Example: text "12" with 6 cells shows "1", "2" and four blank cells.
                    val char = value.text.getOrNull(index)?.toString().orEmpty()
                    // The character follows the same rule as the underline: the error text color
                    // for non-empty text in error. Otherwise Color.Unspecified lets Text fall back
                    // to the style's color or the local content color.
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
        // The inner field is emitted after the cells; zero size and alpha 0 hide its own glyphs
        // while it still holds the real value and selection.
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
    // Each row reads validationState.value, so writing a new PasswordValidationState into the same
    // state redraws all three rows.
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Each row maps one field of PasswordValidationState to a RequirementIndicator; the fixed
        // texts describe the three checks made in validatePassword: at least 12 characters, a
        // letter and a digit.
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

/**
 * Shows one requirement row: an 18dp icon beside the text, styled from a ValidationState. Checked
 * shows the checkmark tinted with checkedColor. Error shows the unchecked icon tinted with
 * errorColor and fades the text to errorColor. Any other state shows the unchecked icon untinted,
 * and the text keeps the style's own color.
 */
@Composable
fun RequirementIndicator(
    text: String,
    state: ValidationState,
    modifier: Modifier = Modifier,
    textStyle: TextStyle = TextStyles.requirementIndicator(),
    checkedColor: Color = Blue40,
    errorColor: Color = Red40
) {
    // isValid and isError are separate checks, so a state that is neither Checked nor Error, such
    // as Empty, falls through to the neutral look.
    val isValid = state is ValidationState.Checked
    val icon = if (isValid) BlueCheckmark else UncheckedIndicator
    val isError = state is ValidationState.Error

    // The text color animates over 300ms whenever the state moves into or out of Error, instead of
    // switching at once.
    val textColor by animateColorAsState(
        targetValue = if(isError) errorColor else Color.Unspecified,
        animationSpec = tween(300),
        label = "requirement-text-color"
    )

    // Error is tested before Checked. A null filter leaves the vector's own colors, which happens
    // for states that are neither.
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
        // The 1.35dp padding inside the 18dp box leaves 15.3dp for the drawn icon. The icon has no
        // content description; the row's text carries the meaning.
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
 * Preview content that shows RequirementIndicator in its Empty, Error and Checked states, on the
 * theme background with the theme's accent and error colors.
 */
@Composable
internal fun RequirementIndicatorPreviewContent(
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
 * A filled-style field built on BasicTextField, with Material's TextFieldDefaults.DecorationBox
 * and Container around it. The label is passed as the placeholder, in a fixed color, so the
 * decoration box shows it while the field is empty. The eye toggle and the masking turn on only
 * when keyboardOptions asks for KeyboardType.Password.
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
    // A caller-given interaction source is shared with the decoration box, so focus and press
    // states drive its colors; without one, a local source is remembered for the life of this
    // composition.
    val source = interactionSource ?: remember { MutableInteractionSource() }

    // Only the error label gets an explicit color; the border and focused label entries are set to
    // Color.Unspecified.
    val colors = OutlinedTextFieldDefaults.colors(
        unfocusedBorderColor = Color.Unspecified,
        focusedBorderColor = Color.Unspecified,
        focusedLabelColor = Color.Unspecified,
        errorLabelColor = errorColor
    )


    // Only fields with a focus requester are made focusable
    val focusModifier: Modifier = focusRequester?.let {
        // focusable and the text field use the same source, so focus gained through the requester
        // shows up in the interaction stream the decoration reads.
        Modifier
            .focusable(enabled = enabled, interactionSource = source)
            .focusRequester(it)
    } ?: Modifier

    // rememberSaveable keeps the show/hide choice across configuration changes; the text starts
    // hidden.
    var passwordVisible by rememberSaveable { mutableStateOf(false) }

    // Password fields get a toggle for showing or hiding the text
    val trailingIcon: @Composable (() -> Unit)? = if (keyboardOptions.keyboardType == KeyboardType.Password) {
        {
            // Icon and description follow the current state: visible text shows the Visibility
            // icon with "Hide password", and masked text shows VisibilityOff with "Show password".
            val icon = if (passwordVisible) Icons.Filled.Visibility else Icons.Filled.VisibilityOff
            val description = if (passwordVisible) "Hide password" else "Show password"
            // Flipping passwordVisible recomposes the field, which swaps the visual transformation
            // used below.
            IconButton(onClick = { passwordVisible = !passwordVisible }) {
                Icon(icon, contentDescription = description)
            }
        }
    } else {
        null
    }

    // The caller's modifier comes first and the focus modifier after it, so size and padding from
    // the caller wrap the focus target.
    val mergedModifier = modifier.then(focusModifier)

    // The transformation is only visual: value and onValueChange always carry the real text, so
    // callers see unmasked input.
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
                // The decoration box gets a transformation computed by the same rule as the
                // field's, so both treat the text the same way.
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

/**
 * An outlined field whose hint moves between two slots: it is the placeholder while unfocused, and
 * it becomes the floating label once the field is focused or holds text. Focus is read from the
 * interaction source, so fields sharing a source also share this behaviour. Example: empty and
 * unfocused shows the hint as the placeholder. Focused and empty shows it as the label, with no
 * placeholder. Unfocused with text shows only the label, since the placeholder is drawn only for
 * empty text.
 */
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
    // Merging puts the resolved color into the style, so both the text and the cursor brush below
    // use a concrete color instead of Unspecified.
    val mergedStyle = textStyle.merge(
        TextStyle(
            color = textColor
        )
    )

    val source = interactionSource ?: remember { MutableInteractionSource() }

    // Padding inside the outline is 11dp above and below and 16dp left and right.
    val contentPadding =
        OutlinedTextFieldDefaults.contentPadding(top = 11.dp, start = 16.dp, end = 16.dp, bottom = 11.dp)

    // The outline uses focusedColor when focused, errorColor in error, and the fixed unfocused
    // color otherwise. errorTextColor is left unspecified, so the typed text keeps its normal
    // color in error.
    val colors = OutlinedTextFieldDefaults.colors(
        errorTextColor = Color.Unspecified,
        focusedBorderColor = focusedColor,
        unfocusedBorderColor = Color(0xFFCCCCCC),
        errorBorderColor = errorColor,
        errorTrailingIconColor = errorColor,
        focusedLabelColor = focusedColor,
        errorLabelColor = errorColor
    )

    // This is true while the source reports focus, and it drives both the placeholder and the
    // label choice.
    val isFocused by source.collectIsFocusedAsState()

    // The placeholder is null while focused, so the hint is not drawn twice once it has moved into
    // the label.
    val placeholder: (@Composable () -> Unit)? = if (!isFocused) {
        @Composable {
            InputText(text = hint, textStyle = textStyle)
        }
    } else {
        null
    }

    // The label slot exists only once the field is focused or has text; passing null otherwise
    // leaves the hint to the placeholder alone.
    val label: (@Composable () -> Unit)? = if (value.text.isNotEmpty() || isFocused) {
        // In error state the focused hint, when given, replaces the hint
        val textToShow = if (isError && focusedHint != null) {
            focusedHint
        } else {
            hint
        }
        // The label gets isError and colors, so InputText can switch to the error label color. The
        // placeholder call above passes neither and always keeps textStyle's color.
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

    // Starts as an empty modifier. The focusable and focusRequester modifiers are added only when
    // a requester is given, and they reuse source so that the focus they give feeds isFocused.
    var composable: Modifier = Modifier
    if (focusRequester != null) {
        composable = composable
            .focusable(enabled, source)
            .focusRequester(focusRequester)
    }

    // The content color is read here, outside the icon lambda, so the eye icon is tinted with the
    // content color at this call site rather than the one provided inside the trailing slot.
    val contentColor = LocalContentColor.current
    // Plain remember, unlike the onboarding field, so the show/hide choice is not saved across
    // configuration changes and starts masked again.
    var passwordVisible by remember { mutableStateOf(false) }

    // Password fields get a toggle that shows or hides the entered text
    val trailingIcon: (@Composable () -> Unit)? = if (keyboardOptions.keyboardType == KeyboardType.Password) {
        // Tapping flips passwordVisible, which swaps the masking both on the field and in the
        // decoration box.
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

    // readOnly is fixed to false, so only enabled can block edits.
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
                    // The decoration box gets a transformation computed by the same rule as the
                    // field's, so both handle the text the same way.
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



// Preview content: several input fields backed by saveable state, laid out in one column.
@Composable
internal fun InputTextFieldPreviewContent(
    accentColor: Color = SubscriptionColorTheme.color.inputAccent,
    errorColor: Color = SubscriptionColorTheme.color.inputError,
) {
    // The first two fields both read and write this state, so typing in either updates both.
    val firstValue = rememberSaveable(stateSaver = TextFieldValue.Saver) { mutableStateOf(TextFieldValue("")) }
    // The third field starts prefilled, so it shows the floating label without focus.
    val secondValue = rememberSaveable(stateSaver = TextFieldValue.Saver) { mutableStateOf(TextFieldValue("demo@demo.com")) }
    // The password field starts prefilled, so the masking and the eye toggle are visible at once.
    val passwordValue = rememberSaveable(stateSaver = TextFieldValue.Saver) { mutableStateOf(TextFieldValue("password")) }
    // Fixed to true, this keeps the password field in error, so its label shows focusedHint in the
    // error color whenever the label is visible.
    val invalidPassword = true
    // Shared by the first two fields; each reads focus from this one source, so focusing either
    // field marks both as focused.
    val interactionSource = remember { MutableInteractionSource() }
    // Shared by the last two fields in the same way.
    val disabledInteractionSource = remember { MutableInteractionSource() }
    // Given only to the second field, which is therefore the only one that receives the explicit
    // focusable modifier.
    val focusRequester = remember { FocusRequester() }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(SubscriptionColorTheme.color.background)
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.Start
    ) {

        // Fixed 50dp height, while the other fields use a 50dp minimum.
        InputTextField(
            value = firstValue.value,
            onValueChange = { firstValue.value = it },
            modifier = Modifier
                .fillMaxWidth()
                .height(50.dp),
            hint = "Email",
            focusedColor = accentColor,
            errorColor = errorColor,
            interactionSource = interactionSource,
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Email,
                imeAction = ImeAction.Next
            ),
            keyboardActions = KeyboardActions(
                onNext = {},
            ),
        )

        // Same value and interaction source as the field above, plus the focus requester.
        InputTextField(

            value = firstValue.value,
            onValueChange = { firstValue.value = it },
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min=50.dp),
            hint = "Email 1",
            focusedColor = accentColor,
            errorColor = errorColor,
            interactionSource = interactionSource,
            focusRequester = focusRequester,
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Email,
                imeAction = ImeAction.Next
            ),
            keyboardActions = KeyboardActions(
                onNext = {},
            ),
        )

        // A prefilled email field with the Go action.
        InputTextField(
            value = secondValue.value,
            onValueChange = { secondValue.value = it },
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min=50.dp),
            hint = "Email",
            focusedColor = accentColor,
            errorColor = errorColor,
            interactionSource = disabledInteractionSource,
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Email,
                imeAction = ImeAction.Go
            ),
            keyboardActions = KeyboardActions(
                onGo = {},
            )
        )

        // The Password keyboard type turns on the eye toggle and the masking; isError with
        // focusedHint exercises the error label.
        InputTextField(
            value = passwordValue.value,
            onValueChange = { passwordValue.value = it },
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min=50.dp),
            hint = "Password",
            focusedHint = "Enter correct password!",
            isError = invalidPassword,
            focusedColor = accentColor,
            errorColor = errorColor,
            interactionSource = disabledInteractionSource,
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Password,
                imeAction = ImeAction.Go
            ),
            keyboardActions = KeyboardActions(
                onGo = {},
            )
        )
    }
}

// Preview of the OTP input in its plain and error states, with a checkbox to toggle the error.
@Composable
internal fun OTPInputTextPreviewContent(
    tint: Color = SubscriptionColorTheme.color.inputAccent,
    errorTint: Color = SubscriptionColorTheme.color.inputError
) {
    // Shared by all three code inputs, so they always show the same digits. It starts with "1", so
    // a filled cell and the error colors are visible at once.
    var input by rememberSaveable(stateSaver = TextFieldValue.Saver) {
        mutableStateOf(TextFieldValue("1"))
    }
    // One requester and one interaction source go to all three inputs. Passing a requester is what
    // makes OTPInputText add its focusable modifier and track focus.
    val focusRequester: FocusRequester = remember {
        FocusRequester()
    }
    val interactionSource = remember {
        MutableInteractionSource()
    }
    // Starts true; the checkbox below toggles it.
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
        // A separate plain TextField with its own string state, independent of the code inputs.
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

        // No showError is passed, so this input always uses the normal colors.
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
            normalColor = tint,
            errorColor = errorTint,
            focusRequester = focusRequester,
            interactionSource = interactionSource,
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.NumberPassword
            ),
        )

        // showError needs both the checkbox and non-empty text. Together with errorLabel, this
        // input can show the label above its cells.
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
            showError = isError && input.text.isNotEmpty(),
            errorLabel = "Incorrect verification code",
            normalColor = tint,
            errorColor = errorTint,
            focusRequester = focusRequester,
            interactionSource = interactionSource,
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.NumberPassword
            ),
        )

        // showError without an errorLabel: the digits and underlines take the error color, but no
        // text appears above the cells.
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
            showError = isError,
            normalColor = tint,
            errorColor = errorTint,
            focusRequester = focusRequester,
            interactionSource = interactionSource,
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.NumberPassword
            ),
        )
    }
}

/**
 * Preview content that shows OnboardingInputTextField empty, prefilled with a focus requester, and
 * disabled, each backed by saveable state.
 */
@Composable
internal fun OnboardingInputTextFieldPreviewContent() {
    // Starts empty, so the label appears as the placeholder.
    var textFieldValue by androidx.compose.runtime.saveable.rememberSaveable(stateSaver = TextFieldValue.Saver) {
        androidx.compose.runtime.mutableStateOf(value = TextFieldValue(text = ""))
    }
    // Starts prefilled, so the placeholder is hidden.
    var textFieldValue2 by androidx.compose.runtime.saveable.rememberSaveable(stateSaver = TextFieldValue.Saver) {
        androidx.compose.runtime.mutableStateOf(value = TextFieldValue(text = "98021"))
    }
    var textFieldValue3 by androidx.compose.runtime.saveable.rememberSaveable(stateSaver = TextFieldValue.Saver) {
        androidx.compose.runtime.mutableStateOf(value = TextFieldValue(text = "99999"))
    }
    // Shared by the first two fields, so their focus and press states are shared.
    val interactionSource = androidx.compose.runtime.remember {
        androidx.compose.foundation.interaction.MutableInteractionSource()
    }
    // The disabled field has its own source.
    val interactionSource2 = androidx.compose.runtime.remember {
        androidx.compose.foundation.interaction.MutableInteractionSource()
    }

    // Only the second field gets the requester, and so only it gets the focusable modifier.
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
        OnboardingInputTextField(
            value = textFieldValue,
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
        OnboardingInputTextField(
            value = textFieldValue2,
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
        // enabled = false keeps the text from being edited.
        OnboardingInputTextField(
            value = textFieldValue3,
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
            enabled = false,
        )
    }
}

/**
 * A password field with the requirement checklist below it. It keeps its own saveable
 * TextFieldValue, seeded from password. Each edit re-runs validatePassword and calls
 * onPasswordChanged with the text and the result's isValid. The field shows an error only after
 * focus leaves a non-empty password that fails validation. Any IME action calls onSubmit.
 */
@Composable
fun PasswordInput(
    password: String,
    onPasswordChanged: (String, Boolean) -> Unit,
    onSubmit: () -> Unit,
    modifier: Modifier = Modifier,
    key: String? = null,
    contentType: ContentType = ContentType.Password,
    label: String = "Password",
    errorMessage: String? = null,
    color: Color = Blue40,
    errorColor: Color = Red40,
    showError: Boolean = false,
    focusRequester: FocusRequester = remember { FocusRequester() }
) {
    // Report an initial password and its validity once
    if (password.isNotEmpty()) {
        // Keyed on Unit, so it runs once each time this branch enters composition: at first
        // composition when password starts non-empty, and again if password becomes non-empty
        // after being empty.
        LaunchedEffect(Unit) {
            onPasswordChanged(password, validatePassword(password).isValid)
        }
    }
    // Seeded from password only on first creation; later changes to the password argument do not
    // reach text. key, when given, is the name the state is saved under.
    var text by rememberSaveable(stateSaver = TextFieldValue.Saver, key = key) {
        mutableStateOf(
            TextFieldValue(
                text = password
            )
        )
    }
    // Starts from the password argument; after that, onValueChange replaces it on each edit.
    var validation by remember { mutableStateOf(validatePassword(password)) }
    // Derived from validation, so reads of isValid follow each new validation result.
    val isValid by remember { derivedStateOf { validation.isValid } }

    // Set by onFocusChanged on the field; used both for the error rule and for showing the
    // checklist.
    var isFocused by remember { mutableStateOf(false) }
    val interactionSource = remember { MutableInteractionSource() }

    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The label, errorMessage and isPassword arguments make this call resolve to the private
        // labelled InputTextField, not the outlined one. Example of the error rule: typing "abc"
        // and then moving focus away shows the error, and focusing the field again hides it while
        // typing.
        InputTextField(
            value = text,
            onValueChange = { value ->
                text = value
                validation = validatePassword(value.text)
                onPasswordChanged(value.text, isValid)
            },
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(50.dp)
                .onFocusChanged { focusState -> isFocused = focusState.isFocused }
                .semantics { this.contentType = contentType },
            label = label,
            errorMessage = errorMessage ?: "Please enter a valid password",
            textStyle = TextStyles.inputText().copy(color = Color.Unspecified),
            enabled = true,
            isPassword = true,
            isError = !isFocused && text.text.isNotEmpty() && !isValid,
            focusedColor = color,
            errorColor = errorColor,
            focusRequester = focusRequester,
            interactionSource = interactionSource,
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Password,
                imeAction = ImeAction.Done,
                showKeyboardOnFocus = true
            ),
            keyboardActions = KeyboardActions { onSubmit() }
        )

        // With showError set, the requirements are shown only while the field is focused
        if (!showError || isFocused) {
            // Fades the checklist in when it appears. PasswordRequirements is an
            // AnimatedVisibilityScope extension, so it can be called only inside this block.
            AnimatedVisibility(
                visible = !showError || isFocused,
                enter = fadeIn(),
                exit = fadeOut()
            ) {
                // The checklist follows each new validation result.
                PasswordRequirements(
                    validationState = remember { mutableStateOf(validation) }.apply { value = validation },
                    checkedColor = color,
                    errorColor = errorColor
                )
            }
        }
    }
}

/**
 * An email field with its own saveable TextFieldValue that also follows the email argument. Each
 * edit reports the text and its isValidEmail result through onEmailChanged. An IME action marks
 * the field as edited, runs onImeAction and reports again. The error appears for non-empty invalid
 * text when the user has edited or used an IME action, and also whenever the field is unfocused.
 */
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
    // key, when given, is the name the state is saved under.
    var emailInput by rememberSaveable(stateSaver = TextFieldValue.Saver, key = key) {
        mutableStateOf(TextFieldValue(email))
    }
    // Runs on first composition and whenever email changes, replacing the text; copy keeps the
    // current selection and composition ranges.
    LaunchedEffect(email) {
        emailInput = emailInput.copy(text = email)
    }
    // Recomputed from emailInput, so it follows both typed text and text pushed in from email.
    val isEmailValid by remember { derivedStateOf { emailInput.text.isValidEmail() } }
    var isFocused by remember { mutableStateOf(false) }
    val interactionSource = remember { MutableInteractionSource() }
    val focusRequester = remember { FocusRequester() }
    // Becomes true on the first edit or IME action and is never reset here, so from then on an
    // invalid address shows its error even while the field is focused.
    var isEmailUpdated by remember { mutableStateOf(false) }
    // Reports a non-empty email argument with its validity on first composition and on each
    // change; an empty argument is not reported.
    LaunchedEffect(email) {
        if (email.isNotEmpty()) {
            onEmailChanged(email, email.isValidEmail())
        }
    }

    // Resolves to the private labelled overload through label and errorMessage. Example: with
    // "a@b" prefilled and focused but not edited, no error shows; typing one character or leaving
    // the field shows it.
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
                // The content type is set only when one is given; a null contentType leaves these
                // semantics without one.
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
            // Marked first, so the error can turn on after the action even while the field stays
            // focused.
            isEmailUpdated = true
            onImeAction(this)
            // Validity is recomputed from the current text rather than read from isEmailValid.
            onEmailChanged(emailInput.text, emailInput.text.isValidEmail())
        }
    )
}

fun String.isValidEmail(): Boolean {
    // \$ escapes Kotlin's template sign, so the regex receives an end anchor.
    val emailRegex = "[a-zA-Z0-9_.+-]+@[a-zA-Z0-9-]+\\.[a-zA-Z0-9-.]+\$".toRegex()
    return this.matches(emailRegex)
}

/** Hint or label text of [InputTextField]; in the error state it takes the error label colour. */
@Composable
private fun InputText(text: String, textStyle: TextStyle, isError: Boolean = false, colors: TextFieldColors? = null) {
    // The error label color applies only when colors are given; without them the text keeps
    // textStyle's color even in error.
    Text(text, style = if (isError && colors != null) textStyle.copy(color = colors.errorLabelColor) else textStyle)
}

/** Neutral grey of idle field labels and icons. */
private val Color.Companion.World970: Color get() = Color(0xFF5C5C5C)

/** Filled-field colours on a transparent container, underlined in the accent colour when focused. */
@Composable
private fun textFieldColors(): TextFieldColors = TextFieldDefaults.colors(
    focusedContainerColor = Color.Transparent,
    unfocusedContainerColor = Color.Transparent,
    disabledContainerColor = Color.Transparent,
    errorContainerColor = Color.Transparent,
    focusedIndicatorColor = SubscriptionColorTheme.color.inputAccent,
    errorIndicatorColor = SubscriptionColorTheme.color.inputError,
)

/**
 * Inner padding of the labelled field: 12dp left and right, 4dp above and below.
 */
private fun smallPadding(): PaddingValues = PaddingValues(horizontal = 12.dp, vertical = 4.dp)

/**
 * A filled field with a rectangular container and a 2dp underline, always single line and full
 * width, used by PasswordInput and EmailInput. JvmName gives it a JVM name separate from the
 * public InputTextField, and Kotlin callers reach it through its label, errorMessage and
 * isPassword parameters. It keeps its own focus flag and shows errorMessage and a warning icon
 * while isError. It also shows a clear icon while focused with text, when a focus requester was
 * given.
 */
@Composable
@JvmName("LabeledInputTextField")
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
    // Its own focus flag, set by onFocusChanged below and separate from any flag a caller keeps
    // for the same field.
    var isFocused by remember { mutableStateOf(false) }
    // Define colors for focused and unfocused states
    val iconColor = when {
        // Error wins over focus for the icon color; the idle color applies only when neither
        // holds.
        isError -> errorColor
        isFocused -> focusedColor
        else -> Color.World970
    }

    // The same order holds for the label color.
    val labelColor = when {
        isError -> errorColor
        // Color.Unspecified lets the label take the style's color or the content color provided
        // around the label slot.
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
            .then(focusRequester?.let { Modifier.focusRequester(it) } ?: Modifier)
            .onFocusChanged {
                // Updates on both gain and loss of focus; the Clear icon, label weight and colors
                // all read it.
                isFocused = it.isFocused
            },
        enabled = enabled,
        interactionSource = interactionSource,
        singleLine = true,
        visualTransformation = if (isPassword) PasswordVisualTransformation() else VisualTransformation.None,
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
                        // Drawn only while isError, so the supporting area is empty otherwise.
                        Text(
                            text = errorMessage,
                            color = errorColor,
                            style = TextStyles.inputError()
                        )
                    }
                },
                trailingIcon = {
                    if (isError) {
                        // The Warning and Clear icons can both appear in the trailing slot when
                        // the field is in error, focused and not empty.
                        Icon(
                            imageVector = Icons.Filled.Warning,
                            contentDescription = "Error",
                            tint = errorColor
                        )
                    }
                    if(isFocused&& value.text.isNotEmpty()&& focusRequester!=null) {
                        // Needs a focus requester, because tapping the icon hands focus back
                        // through it.
                        Icon(
                            imageVector = Icons.Filled.Clear,
                            contentDescription = "Clear",
                            modifier = Modifier.clickable {
                                // Clears the text through the caller's onValueChange;
                                // TextFieldValue clamps the kept selection to the new empty text.
                                onValueChange(value.copy(""))
                                // Requests focus again, so the field stays focused after the tap
                                // on the icon.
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

/**
 * A one-time-code input of maxLength cells over a hidden BasicTextField; characters are checked
 * with acceptChar, which by default takes digits only. Focus tracking, the focusable modifier and
 * the tap-to-focus step depend on a focusRequester being passed. The error label appears above the
 * cells only with showError, an errorLabel, and text or focus.
 */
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
    // True when no requester is given; then no focus modifier is added, and isOtpFocusedState
    // stays false.
    val focusManagerEnabled = focusRequester == null
    // Shared with the decoration for the underline color and read here for the error label; it is
    // updated only by onFocusChanged in the requester branch.
    val isOtpFocusedState = remember { mutableStateOf(false) }

    // The same source goes to focusable, the click handler and the BasicTextField.
    val interactionSourceState = interactionSource ?: remember { MutableInteractionSource() }
    val focusModifier = if (focusManagerEnabled) {
        Modifier
    } else {
        Modifier
            .focusable(enabled, interactionSourceState)
            .focusRequester(focusRequester!!)
            .onFocusChanged { isOtpFocusedState.value = it.isFocused }
    }
    // A fixed cell size handed to the decoration, used both for the row height and for each cell.
    val boxSize = DpSize(44.dp, 50.dp)

    // errorTextColor and errorLabelColor color the digits and the label in error. drawIndicator
    // reads the indicator entries, which keep their OutlinedTextFieldDefaults values here.
    val colors = OutlinedTextFieldDefaults.colors(
        focusedTextColor = Color.Unspecified,
        errorTextColor = errorColor,

        focusedBorderColor = normalColor,
        unfocusedBorderColor = Color(0xFFCCCCCC),
        errorBorderColor = errorColor,
        errorLabelColor = errorColor
    )

    // Transparent handles and background hide the selection visuals inside the provider below.
    val selectionColors = TextSelectionColors(
        handleColor = Color.Transparent,
        backgroundColor = Color.Transparent
    )
    // Built only when showError is set, an errorLabel is given, and the field has text or the
    // focus flag is set. Otherwise the leading slot is null and nothing is drawn above the cells.
    val errorLabelComposable: @Composable ((modifier: Modifier) -> Unit)? =
        if ((value.text.isNotEmpty() || isOtpFocusedState.value) && showError && errorLabel != null) {
            { m ->
                otpErrorText(
                    errorLabel,
                    textStyle,
                    colors,
                    m
                )
            }
        } else {
            null
        }
    // The provider limits the transparent selection colors to this field.
    CompositionLocalProvider(LocalTextSelectionColors provides selectionColors) {
        // The arguments are positional, so their order must match otpInputContent's parameters.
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

/**
 * The hidden text field of [OTPInputText], drawn as [maxLength] cells: edits longer than the cells
 * or with a character [acceptChar] refuses are dropped, and a tap moves the caret to the end.
 */
@Composable
private fun otpInputContent(
    modifier: Modifier,
    focusModifier: Modifier,
    interactionSource: MutableInteractionSource,
    focusRequester: FocusRequester?,
    onValueChange: (TextFieldValue) -> Unit,
    value: TextFieldValue,
    maxLength: Int,
    acceptChar: (Char) -> Boolean,
    enabled: Boolean,
    keyboardOptions: KeyboardOptions,
    keyboardActions: KeyboardActions,
    errorLabel: @Composable ((modifier: Modifier) -> Unit)?,
    boxSize: DpSize,
    showError: Boolean,
    colors: TextFieldColors,
    isFocused: MutableState<Boolean>,
    textStyle: TextStyle
) {
    // Edits are filtered before they reach the caller: an edit is passed on only when it is no
    // longer than maxLength and every character passes acceptChar. Example with maxLength 6 and
    // the default check: "123456" passes, while a seventh digit or "12a" is dropped and the
    // caller's value stays. An empty string passes, so deleting still works.
    BasicTextField(
        value = value,
        onValueChange = {
            if (it.text.length <= maxLength && it.text.all(acceptChar)) onValueChange(it)
        },
        modifier = modifier
            .then(focusModifier)
            .clickable(interactionSource = interactionSource, indication = null) {
                // requestFocus is skipped when no requester is given.
                focusRequester?.requestFocus()
                // Moves the caret to the end, so the next typed character lands in the next empty
                // cell; cells show characters in text order, and the caret itself is invisible.
                onValueChange(value.copy(selection = TextRange(value.text.length)))
            },
        enabled = enabled,
        keyboardOptions = keyboardOptions,
        keyboardActions = keyboardActions,
        singleLine = true,
        interactionSource = interactionSource,
        cursorBrush = SolidColor(Color.Transparent),
        decorationBox = { innerTextField ->
            OTPInputTextDecoration(errorLabel, boxSize, maxLength, value, showError, colors, isFocused, textStyle, innerTextField)
        }
    )
}

/**
 * Error label text for the code input: the code's text style at 16sp in errorLabelColor, with 16dp
 * side padding.
 */
@Composable
private fun otpErrorText(
    errorLabel: String,
    textStyle: TextStyle,
    colors: TextFieldColors,
    m: Modifier
) {
    // The modifier from the leading slot comes first, so the 12dp upward shift wraps the padding.
    Text(
        errorLabel,
        modifier = m.padding(horizontal = 16.dp),
        style = textStyle.copy(
            color = colors.errorLabelColor,
            fontSize = 16.sp
        )
    )
}

/**
 * Text drawn in the given style with its color replaced by a fixed color.
 */
@Composable
private fun inputTextValue(v: String, style: TextStyle) {
    Text(v, style = style.copy(color = Color(0xFFCCCCCC)))
}

/**
 * Label text at 16sp, in errorLabelColor when showError is set and in focusedLabelColor otherwise.
 */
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
                true -> colors.errorLabelColor
                else -> colors.focusedLabelColor
            },
            fontSize = 16.sp
        )
    )
}

/**
 * A Material filled container with a 1dp rectangular border and 1dp indicator lines. The border is
 * the error indicator color when showError is set and the unfocused indicator color otherwise,
 * whatever the focus.
 */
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

/**
 * An eye toggle that flips the given MutableState, so a field reading the same state swaps its
 * masking on the next recomposition.
 */
@Composable
private fun passwordToggle(
    isPasswordVisible: MutableState<Boolean>,
    normalColor: Color
) {
    val image =
        when (isPasswordVisible.value) {
            true -> Icons.Filled.Visibility
            else -> Icons.Filled.VisibilityOff
        }

    val description =
        when (isPasswordVisible.value) {
            true -> "Hide password"
            else -> "Show password"
        }

    // Each tap inverts the state; the icon is always tinted with normalColor.
    IconButton(onClick = { isPasswordVisible.value = !isPasswordVisible.value }) {
        Icon(imageVector = image, contentDescription = description, tint = normalColor)
    }
}

/**
 * Turns a password into one ValidationState per rule: Checked when the rule holds and Error when
 * it does not. Examples: "abc" gives Error for length, Checked for letter and Error for number.
 * "abcdefghijk1" (12 characters) gives Checked for all three.
 */
fun validatePassword(password: String): PasswordValidationState {
    // An empty password gets the no-argument PasswordValidationState rather than any rule results.
    if (password.isEmpty()) {
        return PasswordValidationState()
    }

    // length counts UTF-16 characters; isLetter and isDigit use Unicode categories, so non-Latin
    // letters and digits also count.
    return PasswordValidationState(
        isMinimumLength = if (password.length >= 12) ValidationState.Checked else ValidationState.Error,
        containsLetter = if (password.any { it.isLetter() }) ValidationState.Checked else ValidationState.Error,
        containsNumber = if (password.any { it.isDigit() }) ValidationState.Checked else ValidationState.Error,
    )
}

/** OTP cells take digits only. */
private fun isAcceptedOtpChar(c: Char): Boolean = c.isDigit()
