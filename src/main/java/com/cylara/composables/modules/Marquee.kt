/*
 * Renders a marquee module in Compose by inflating a classic view layout and binding it through
 * MarqueeHolder. One item picks the single layout and anything else picks the multiple layout. The
 * notch check and the list position are handed to a new holder on each update.
 */
package com.cylara.composables.modules

import android.app.Activity
import android.content.Context
import android.os.Build
import android.view.LayoutInflater
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.viewinterop.AndroidView
import androidx.constraintlayout.widget.ConstraintLayout
import com.cylara.adapters.component.ComponentItem
import com.cylara.adapters.component.MarqueeHolder
import com.cylara.databinding.MarqueeMultipleBinding
import com.cylara.databinding.MarqueeSingleBinding
import com.cylara.model.modules.Marquee

@Composable
fun MarqueeModuleItem(module: Marquee, position: Int) {
    MarqueeHolderItem(marquee = module, position = position)
}

@Composable
fun MarqueeHolderItem(marquee: Marquee, position: Int, modifier: Modifier = Modifier) {
    val activity = LocalContext.current as? Activity
    // False when the context is not an Activity or the API level is below 28, since display
    // cutouts need API 28.
    val hasNotch = activity != null && Build.VERSION.SDK_INT >= 28
            && activity.window.decorView.rootWindowInsets.displayCutout != null

    val type = when {
        // Only exactly one item selects SINGLE; null items, an empty list or two or more items all
        // fall to MULTIPLE.
        marquee.items?.size == 1 -> MarqueeHolder.MarqueeType.SINGLE
        else -> MarqueeHolder.MarqueeType.MULTIPLE
    }

    val factory = remember(type) {
        { ctx: Context ->
            val root = when (type) {
                MarqueeHolder.MarqueeType.SINGLE -> MarqueeSingleBinding.inflate(LayoutInflater.from(ctx), null, false).root
                else -> MarqueeMultipleBinding.inflate(LayoutInflater.from(ctx), null, false).root
            }
            // isAccessibilityHeading exists only from API 28, so older devices rely on the
            // semantics heading modifier alone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                root.isAccessibilityHeading = true
            }
            root
        }
    }

    // Keyed on marquee, notch and position, so a change to any of them yields a new update lambda;
    // each run builds a fresh MarqueeHolder with an empty list and binds the view.
    val updater = remember(marquee, hasNotch, position) {
        { view: ConstraintLayout ->
            MarqueeHolder(marquee, hasNotch, arrayListOf<ComponentItem>(), position).bind(view)
        }
    }

    key(type) {
        AndroidView(
            factory = factory,
            update = updater,
            modifier = modifier.semantics { heading() }
        )
    }
}
