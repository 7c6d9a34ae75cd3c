/*
 * Embeds a view-based live video tile in Compose: the AndroidView factory inflates the layout and
 * sets its accessibility text once, and each update passes the view to a LiveVideoHolder for
 * binding. The callbacks built here route holder events to the activity, the event bus or
 * EmbedLiveViewModel, and several of them are posted to the main thread.
 */
package com.cylara.composables

import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.cylara.R
import com.cylara.activities.MainActivity
import com.cylara.activities.embedlivevideo.EmbedLiveViewModel
import com.cylara.adapters.component.EmbedLiveVideoConfig
import com.cylara.adapters.component.LiveVideoHolder
import com.cylara.databinding.TileLiveVideoModuleBinding
import com.cylara.injection.AppModule
import com.cylara.model.modules.LiveVideoModule
import com.cylara.model.structures.accessibilityType
import com.calrara.streamsentrycore.shared.StreamSentryError

@Composable
fun LiveVideoEmbed(
    module: LiveVideoModule,
    modifier: Modifier = Modifier,
    viewModel: EmbedLiveViewModel,
    lifecycleOwner: LifecycleOwner = LocalLifecycleOwner.current
) {
    val context = LocalContext.current
    // Main-thread handler that defers the callbacks below to a later message on the UI thread.
    val handler = Handler(Looper.getMainLooper())
    // Item clicks post the URL as a LoadItemByUrl event on the app's event bus.
    val onLoadItem: (url: String) -> Unit = remember {
        { url ->
            AppModule.eventBus.post(MainActivity.LoadItemByUrl(url))
        }
    }
    val onNotAuthenticated: () -> Unit = remember(handler, context) {
        {
            // If the context is not a MainActivity, the cast yields null and nothing happens.
            handler.post {
                (context as? MainActivity)?.onLiveEmbedTileNotAuthenticated()
            }
        }
    }
    // Every error only moves the view model into its error state, and the error value itself is
    // not read.
    val onError: (error: StreamSentryError) -> Unit = remember(viewModel) {
        { error ->
            viewModel.setWithError()
        }
    }
    val onConfigChange: (config: EmbedLiveVideoConfig) -> Unit = remember(handler, viewModel) {
        { config ->
            handler.post {
                // Only an explicit false starts fullscreen playback, and null and true both skip
                // it.
                if (config.shouldAutoPlay == false) {
                    viewModel.playFullscreen(config)
                }
            }
        }
    }
    val onReload: () -> Unit = remember(context) {
        { (context as? MainActivity)?.onReloadVideo() }
    }
    val isDarkMode = isSystemInDarkTheme()
    // After a 500 ms delay, wires the audio button to the view model's toggle and hands the
    // binding and config to the activity.
    val onBind: (binding: TileLiveVideoModuleBinding, config: EmbedLiveVideoConfig) -> Unit =
        remember(handler, viewModel, context) {
            { binding, config ->
                handler.postDelayed({
                    binding.embed.embedVideoAudio.setOnClickListener {
                        viewModel.toggleVideoAudio()
                    }
                    (context as? MainActivity)?.onLiveEmbedTileAuthenticated(binding, config)
                }, 500)
            }
        }

    // Built on every composition from the module and the callbacks above, and bound to the view in
    // update.
    val holder = LiveVideoHolder(
        module = module,
        isNightMode = isDarkMode,
        onHeadlineOverlayClick = onLoadItem,
        onErrorBinding = onError,
        onLoginSuccess = onConfigChange,
        onNotAuthenticatedBinding = onNotAuthenticated,
        onReloadVideo = onReload,
        onAuthenticatedBinding = onBind
    )
    ComposableUtils.LifecycleComponentDisposable(lifecycleOwner.lifecycle, holder)

    // Merges descendant semantics into one node, and the empty block adds no properties of its
    // own.
    val outerModifier = modifier.semantics(mergeDescendants = true) { }

    // factory inflates the layout without a parent, with width matching the parent and height
    // wrapping the content, and a null item returns the view with no description.
    AndroidView(
        factory = { ctx ->
            val binding = TileLiveVideoModuleBinding.inflate(LayoutInflater.from(ctx), null, false)
            val view = binding.root
            view.layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            val item = module.item ?: return@AndroidView view
            val url: String = item.url ?: ""
            val headline: String = item.headline ?: ""
            val summary: String = item.summary?.let { "\n$it" } ?: ""
            if (url.isBlank()) {
                // With no URL the tile is read as content, with the type text, then the headline,
                // then the summary on a new line. For example, headline A and summary B give type
                // + A + newline + B.
                view.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
                view.contentDescription = item.accessibilityType + headline + summary
            } else {
                // With a URL the text starts with the link label, but the view is excluded from
                // accessibility.
                view.contentDescription = AppModule.context.getString(R.string.accessibility_label_link) + headline + summary
                view.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
            }
            view
        },
        update = { view ->
            println("LiveVideoEmbed::update")
            holder.bind(view)
        },
        modifier = outerModifier
    )
}
