/*
 * Hosts an XML offline layout inside Compose through AndroidView, inflating it once in the factory
 * and, on every update pass, rebinding the view to set the no-connection error text.
 */
package com.cylara.composables

import android.widget.LinearLayout
import android.view.LayoutInflater
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import com.cylara.R
import com.cylara.databinding.OfflineLayoutLightBinding

@Composable
fun OfflineScreen(modifier: Modifier = Modifier) {
    AndroidView(
        factory = { context ->
            OfflineLayoutLightBinding.inflate(LayoutInflater.from(context), null, false)
                .root
                .apply {
                    // Inflating with no parent drops the root's XML layout params, so full-size
                    // params are set here.
                    layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT
                    )
                }
        },
        modifier = modifier,
        update = { view ->
            OfflineLayoutLightBinding.bind(view).errorTextView.setText(R.string.network_failure_no_conn)
        }
    )
}
