/*
 * Shows the XML offline layout inside Compose, filling its parent and setting the no-connection
 * message as its error text on each update.
 */
package com.cylara.composables.listentab.ui.components

import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.compose.runtime.Composable
import androidx.compose.ui.viewinterop.AndroidView
import com.cylara.R
import com.cylara.databinding.OfflineLayoutLightBinding

@Composable
fun OfflineScreen() {
    AndroidView(
        factory = { context ->
            val view = OfflineLayoutLightBinding.inflate(LayoutInflater.from(context), null, false)
                .root.apply {
                    // Inflating with a null parent leaves the root without layout params, so
                    // match-parent params are set here to make it fill the space.
                    layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT,
                    )
                }
            view
        },
        update = { view ->
            // Update the view here
            OfflineLayoutLightBinding.bind(view).errorTextView.setText(R.string.network_failure_no_conn)
        },
    )
}
