/*
 * Draws a help bottom sheet with a white, scrollable column of three full-width outlined buttons:
 * contact customer care, FAQs and cancel. Each label is paired with its callback in a list, and
 * the list order sets the top-to-bottom button order. The composable keeps no state of its own, so
 * hiding the sheet after a tap is up to the callbacks.
 */
package com.cylara.composables

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cylara.R

@Composable
fun HelpBottomSheetContent(
    onContactCustomerCare: () -> Unit,
    onFAQ: () -> Unit,
    onCancel: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Labels are resolved from string resources during composition. Reordering this list reorders
    // the buttons on screen.
    val options = listOf(
        stringResource(R.string.contact_customer_care) to onContactCustomerCare,
        stringResource(R.string.faqs) to onFAQ,
        stringResource(R.string.cancel) to onCancel
    )

    // Scrolling is applied before the padding, so the 28dp and 38dp insets scroll with the
    // buttons. The background is fixed to white whatever the theme.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(Color.White)
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 28.dp, vertical = 38.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Each pair is destructured into a label and a callback. The callback is passed straight
        // to onClick, with nothing else done on the tap.
        options.forEach { (label, action) ->
            OutlinedButton(
                onClick = action,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(54.dp),
                shape = RoundedCornerShape(8.dp),
                border = BorderStroke(
                    width = 2.dp,
                    color = Color(0xFFE5E5E5)
                ),
                colors = ButtonDefaults.outlinedButtonColors(
                    containerColor = Color.White,
                    contentColor = Color.Black
                ),
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 0.dp)
            ) {
                // The line height equals the font size and the button has no vertical content
                // padding, so the 54dp height alone sets the button's size. The text colour
                // repeats the button's black content colour.
                Text(
                    text = label,
                    style = MaterialTheme.typography.labelLarge.copy(
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Medium,
                        letterSpacing = 0.sp,
                        textAlign = TextAlign.Center,
                        lineHeight = 16.sp
                    ),
                    color = Color.Black
                )
            }
        }
    }
}
