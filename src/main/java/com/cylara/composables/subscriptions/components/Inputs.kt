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
