/*
 * Hosts a Compose icon button inside a settings Preference row. On each bind it looks up the
 * ComposeView in the row layout, sets its disposal strategy the first time it sees that view (a
 * view tag records this), and then replaces the content with an outlined icon button that shows
 * the accessibility icon.
 */
package com.cylara.composables.subscriptions.preferences

import androidx.compose.material.icons.filled.Accessibility
import androidx.compose.material.icons.Icons
import android.content.Context
import android.util.AttributeSet
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.res.painterResource
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import com.cylara.R

class SubscriptionPreferences @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : Preference(context, attrs, defStyleAttr, defStyleRes) {

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)

        // The cast throws if the bound layout has no ComposeView under this id, so the Preference
        // needs a layout that contains one.
        val view = holder.findViewById(R.id.compose_view) as ComposeView
        // The composition strategy only needs to be set once per view.
        if (view.getTag(R.id.composition_strategy_set) != true) {
            // Rows are recycled, so this method runs many times on the same view; the tag keeps
            // the strategy from being set again on later binds.
            view.setTag(R.id.composition_strategy_set, true)
            // The composition is released when the view tree's lifecycle owner is destroyed, not
            // when the view is detached from the window, so a recycled row keeps its composition
            // while scrolled off screen.
            view.setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
        }
        // Called on every bind; each call replaces whatever content the view showed before.
        view.setContent {
            IconButton(
                onClick = {},
                colors = IconButtonDefaults.outlinedIconButtonColors(),
            ) {
                Icon(
                    imageVector = Icons.Filled.Accessibility,
                    contentDescription = "Accessible Button",
                )
            }
        }
    }

}
