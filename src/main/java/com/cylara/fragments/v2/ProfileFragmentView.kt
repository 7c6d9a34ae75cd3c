/*
 * Hosts the profile screen's Compose UI inside a classic Android view. ModelStore and
 * LocalNewsManager come from the current Koin scope. Account status and the user session profile
 * are collected from a BedrockRepository. All of this reaches ProfileScreen, with the news manager
 * and subscription info handed down as composition locals. Host code supplies onProfileEvent and
 * savedArticles from outside.
 */
package com.cylara.fragments.v2

import android.content.Context
import android.util.AttributeSet
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.AbstractComposeView
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.cylara.composables.profile.ProfileScreen
import com.cylara.composables.subscriptions.MockBedrockRepository
import com.cylara.composables.subscriptions.repositories.BedrockRepository
import com.cylara.injection.AppModule
import com.cylara.localnews.LocalLocalNewsManager
import com.cylara.localnews.LocalNewsManager
import com.cylara.model.store.ModelStore
import com.cylara.model.structures.Story
import com.cylara.ui.theme.LocalSubscriptionInfo
import org.koin.compose.currentKoinScope

class ProfileFragmentView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AbstractComposeView(context, attrs, defStyleAttr) {

    @Composable
    override fun Content() {
        val scope = currentKoinScope()
        // Keyed on the Koin scope, so the lookup runs again only if the scope instance changes
        // between recompositions.
        val modelStore = remember(scope) { scope.get<ModelStore>() }

        // isInEditMode is true when the layout editor renders the view, so previews read
        // MockBedrockRepository rather than AppModule.
        val bedrockRepository: BedrockRepository = if (isInEditMode) {
            MockBedrockRepository
        } else {
            AppModule.bedrockRepository
        }
        val accountStatus by bedrockRepository.accountStatus.collectAsStateWithLifecycle()
        // Starts at null, so userName is null until the flow's first emission.
        val userSessionProfile by bedrockRepository.getUserSessionProfileAsFlow(true)
            .collectAsStateWithLifecycle(initialValue = null)

        val localNewsManager = remember(scope) {
            scope.get<LocalNewsManager>()
        }

        CompositionLocalProvider(
            LocalLocalNewsManager provides localNewsManager,
            LocalSubscriptionInfo provides modelStore.appConfig.subscriptionInfo
        ) {
            ProfileScreen(
                accountStatus = accountStatus,
                onProfileEvent = onProfileEvent,
                modifier = Modifier.fillMaxSize(),
                userName = userSessionProfile?.profile?.firstName,
                subscriptionFavorites = savedArticles
            )
        }
    }

    /**
     * A plain property rather than Compose state: Content reads its value during composition, and
     * assigning it alone does not trigger recomposition.
     */
    var onProfileEvent: (ProfileEvent) -> Unit = {}

    /**
     * Backed by mutableStateOf, so assigning a new list from host code recomposes Content and
     * refreshes subscriptionFavorites.
     */
    var savedArticles: List<Story>? by mutableStateOf(null)
}
