/*
 * Hosts the Compose profile section inside an androidx Preference screen. On each bind it finds a
 * ComposeView in the row layout, sets its composition strategy once per view instance, and
 * replaces its content with ProfilePreference wired to the app-wide repository and analytics
 * object.
 */
package com.cylara.composables.subscriptions.preferences

import android.content.Context
import android.util.AttributeSet
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import com.cylara.R
import com.cylara.analytics.NBCAnalyticsImplementation
import com.cylara.injection.AppModule

class ProfilePreferences(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : Preference(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * Supplies the (Context, AttributeSet) signature used when preferences are inflated from XML,
     * which the default arguments alone do not expose to Java.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0, 0)

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        // The cast throws if the bound layout has no ComposeView with this id.
        val composeView = holder.findViewById(R.id.compose_view) as ComposeView
        // The composition strategy is set only once per view
        val wasCompositionSet = composeView.getTag(R.id.composition_strategy_set) as? Boolean
        // Recycled holders reuse the same view, so the tag marks views that are already
        // configured; the content is still set again on every bind.
        if (wasCompositionSet != true) {
            composeView.setTag(R.id.composition_strategy_set, true)
            composeView.setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
        }
        composeView.setContent { ProfilePreference(repository = AppModule.bedrockRepository, analytics = NBCAnalyticsImplementation) }
    }
}
