/*
 * Embeds a web widget, built from an inflated view layout, inside Compose. A WebHolder is created
 * with the module and a listener that sends URL loads to MainActivity. It is handed, with the
 * lifecycle, to ComposableUtils.LifecycleComponentDisposable, and AndroidView binds it to the
 * inflated root on each update.
 */
package com.cylara.composables.modules

import android.view.LayoutInflater
import android.widget.LinearLayout

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.compose.LocalLifecycleOwner

import com.cylara.activities.MainActivity
import com.cylara.adapters.component.WebHolder
import com.cylara.composables.ComposableUtils
import com.cylara.databinding.CoverWebwidgetBinding
import com.cylara.model.modules.WebModule
import com.cylara.web.NBCWebViewClient

@Composable
fun WebModuleItem(module: WebModule) {
    WebHolderItem(module = module)
}

@Composable
fun WebHolderItem(
    module: WebModule,
    modifier: Modifier = Modifier,
    lifecycleOwner: LifecycleOwner = LocalLifecycleOwner.current
) {
    val context = LocalContext.current
    // The holder is not remembered, so each recomposition builds a new WebHolder and listener.
    val component = WebHolder(
        module,
        object : NBCWebViewClient.Listener {
            override fun onLoadUrl(url: String) {
                // If the composition's context is not a MainActivity, the URL is dropped.
                val activity = if (context is MainActivity) context else null
                activity?.loadItemByUrl(url)
            }
        }
    )
    ComposableUtils.LifecycleComponentDisposable(lifecycleOwner.lifecycle, component)
    AndroidView<ConstraintLayout>(
        factory = {
            CoverWebwidgetBinding.inflate(LayoutInflater.from(it), null, false).apply {
                // The inflated root gets LinearLayout params that match the parent's width and
                // wrap its content's height.
                root.layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
            }.root
        },
        modifier = modifier,
        update = {
            component.bind(it)
        }
    )
}
