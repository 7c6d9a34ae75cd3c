/*
 * Runs a profile screen whose root view reports each user action as a ProfileEvent callback, which
 * this fragment turns into an analytics page click plus a request posted on the app event bus, a
 * browser launch or a zip-code update. Newsletters are fetched once per created view and cached
 * for the sample link, while saved articles are fetched again on every resume and pushed into the
 * root view. The binding exists only between onCreateView and onDestroyView. Coroutines run in the
 * view lifecycle scope, so they are cancelled when the view is torn down.
 */
package com.cylara.fragments.v2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.net.toUri
import androidx.lifecycle.lifecycleScope
import com.cylara.R
import com.cylara.activities.MainActivity
import com.cylara.analytics.AnalyticsPageClickedType
import com.cylara.analytics.NBCAnalyticsImplementation
import com.cylara.analytics.PageType
import com.cylara.composables.subscriptions.SubscriptionFlow
import com.cylara.composables.subscriptions.SubscriptionScreen
import com.cylara.composables.subscriptions.newsletters.Newsletter
import com.cylara.databinding.FragmentProfileBinding
import com.cylara.fragments.BaseProfileFragment
import com.cylara.fragments.ManageContentPreferencesRequest
import com.cylara.fragments.ManageNewslettersRequest
import com.cylara.fragments.ManageProfileRequest
import com.cylara.fragments.NBCFragment
import com.cylara.fragments.SubscriptionManagementRequest
import com.cylara.injection.AppModule
import com.cylara.instrumentation.NBCLog
import com.cylara.model.structures.Story
import com.cylara.usecases.FetchFavoritesUseCase
import com.cylara.usecases.FetchNewslettersUseCase
import com.cylara.utils.ActivityStarter
import io.ktor.client.HttpClient
import kotlinx.coroutines.launch
import org.koin.android.ext.android.get
import org.koin.core.qualifier.named

/**
 * Keeps no state of its own besides the binding and the cached newsletter list, and forwards most
 * navigation to whoever listens on the event bus.
 */
class ProfileFragment : NBCFragment() {
    companion object {
        fun newInstance(): ProfileFragment = ProfileFragment()
    }

    /**
     * Set in onCreateView and cleared in onDestroyView, so it is null whenever no view exists.
     */
    private var _binding: FragmentProfileBinding? = null

    /**
     * Throws a NullPointerException if read before onCreateView or after onDestroyView, which is
     * why every use sits inside a callback or a view-scoped coroutine.
     */
    private val binding get() = _binding!!

    private val fetchNewslettersUseCase by lazy { FetchNewslettersUseCase(AppModule.apiManager) }
    /**
     * The HttpClient is looked up from Koin by its named qualifier only when first read, which
     * happens through fetchFavoritesUseCase on the first resume.
     */
    private val favoritesHttpClient by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        get<HttpClient>(qualifier = named("FavoritesHttpClient"))
    }
    private val fetchFavoritesUseCase by lazy {
        FetchFavoritesUseCase(favoritesHttpClient, AppModule.bedrockRepository)
    }

    /**
     * Remains empty until the fetch in onViewCreated finishes, so a sample tap made before then
     * uses the fallback URL.
     */
    private var newsletters: List<Newsletter> = emptyList()

    override fun resetFrag() {}

    /**
     * onCreateView has already installed the event callback by the time this runs, so events can
     * arrive before newsletters are loaded.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewLifecycleOwner.lifecycleScope.launch {
            // A failed fetch becomes an empty list, so an error and an account with no newsletters
            // look the same to launchNewsletterSample.
            newsletters = fetchNewslettersUseCase().getOrNull() ?: emptyList()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentProfileBinding.inflate(inflater, container, false)
        with(binding.root) {
            // Every event is logged first and then dispatched; the when covers each event type
            // this view emits here.
            onProfileEvent = { profileEvent ->
                NBCLog.d("ProfileFragment", "onProfileEvent(event: $profileEvent)")
                when(profileEvent) {
                    is ProfileEvent.BackClicked -> navigateBack()
                    is ProfileEvent.SettingsClicked -> launchSettings()
                    is ProfileEvent.SignInClicked -> launchSignIn()
                    is ProfileEvent.SocialSignInClicked -> {
                        // Only the exact lowercase strings "google" and "apple" are handled; any
                        // other provider string leaves the click with no effect.
                        when(profileEvent.provider) {
                            "google" -> launchSocialSignIn(SubscriptionScreen.SocialSignIn.Google)
                            "apple" -> launchSocialSignIn(SubscriptionScreen.SocialSignIn.Apple)
                        }
                    }
                    is ProfileEvent.SubscribeClicked -> launchPaywall()
                    is ProfileEvent.RegistrationClicked -> launchRegistration()
                    is ProfileEvent.SavedArticlesClicked -> launchSavedArticles()
                    is ProfileEvent.ViewSampleNewsletterClicked -> NBCAnalyticsImplementation.trackPageClick(AnalyticsPageClickedType.MANAGE_NEWSLETTERS.value).run { launchNewsletterSample() }
                    is ProfileEvent.ZipCodeChanged -> handleZipCodeChanged(profileEvent.zipCode)
                    is ProfileEvent.MyProfileClicked -> launchMyProfile()
                    is ProfileEvent.InterestsClicked -> launchContentPreferences()
                    is ProfileEvent.ManageNewslettersClicked -> launchManageNewsletters()
                    is ProfileEvent.ManageOrCancelSubscriptionClicked -> launchManageSubscription()
                    is ProfileEvent.ViewSavedArticleClicked -> viewSavedArticle(profileEvent.article)
                    is ProfileEvent.ShowProfileSheetClicked -> NBCAnalyticsImplementation.trackPageClick(AnalyticsPageClickedType.NBC_UNIVERSAL_PROFILE.value)
                }
            }
        }

        return _binding!!.root
    }

    private fun navigateBack() {
        NBCAnalyticsImplementation.trackPageClick(AnalyticsPageClickedType.BACK.value)
        parentFragmentManager.popBackStack()
    }

    private fun viewSavedArticle(article: Story) {
        AppModule.eventBus.post(MainActivity.RouteContentItemEvent(article))
    }

    private fun launchRegistration() {
        AppModule.eventBus.post(BaseProfileFragment.Subscriptions(flow = SubscriptionFlow.FreeToRegistered.value))
    }

    private fun launchManageSubscription() {
        NBCAnalyticsImplementation.trackPageClick(AnalyticsPageClickedType.MANAGE_SUBSCRIPTION.value)
        AppModule.eventBus.post(SubscriptionManagementRequest())
    }

    /**
     * For example, if the list holds an exclusive newsletter followed by a non-exclusive one, the
     * second one's sampleUrl is opened; an empty list falls back to the string resource.
     */
    private fun launchNewsletterSample() {
        // If the fragment is detached there is no context to start the browser, so the tap does
        // nothing.
        val context = context ?: return
        // First non-exclusive newsletter's sample, or the bundled fallback
        val sampleUrl = newsletters
            .firstOrNull { !it.isExclusive }?.sampleUrl
            ?: getString(R.string.newsletters_fallback_sample_url)
        val uri = sampleUrl.toUri()
        ActivityStarter.startBrowser(context, uri)
    }

    private fun launchManageNewsletters() {
        NBCAnalyticsImplementation.trackPageClick(AnalyticsPageClickedType.MANAGE_NEWSLETTERS.value)
        AppModule.eventBus.post(ManageNewslettersRequest)
    }

    private fun launchContentPreferences() {
        NBCAnalyticsImplementation.trackPageClick(AnalyticsPageClickedType.MANAGE_PREFERENCES.value)
        AppModule.eventBus.post(ManageContentPreferencesRequest)
    }

    private fun launchMyProfile() {
        NBCAnalyticsImplementation.trackPageClick(AnalyticsPageClickedType.MANAGE_PROFILE.value)
        AppModule.eventBus.post(ManageProfileRequest)
    }

    private fun launchSavedArticles() {
        NBCAnalyticsImplementation.trackPageClick(AnalyticsPageClickedType.SAVED_ARTICLES.value)
        AppModule.eventBus.post(ViewSavedArticles)
    }

    private fun handleZipCodeChanged(zipCode: String) {
        // Unlike the other handlers, this records no analytics click and posts no bus event.
        AppModule.bedrockRepository.updateZipCode(zipCode)
    }

    private fun launchSettings() {
        NBCAnalyticsImplementation.trackPageClick(AnalyticsPageClickedType.SETTINGS.value)
        AppModule.eventBus.post(MainActivity.RouteToSettingsEvent())
    }

    private fun launchSignIn() {
        NBCAnalyticsImplementation.trackPageClick(AnalyticsPageClickedType.SIGN_IN.value)
        AppModule.eventBus.post(
            BaseProfileFragment.Subscriptions(
                route = SubscriptionScreen.SignIn.route,
                flow = SubscriptionFlow.FreeToRegistered.value
            )
        )
    }

    private fun launchSocialSignIn(provider: SubscriptionScreen.SocialSignIn) {
        // The else branch is required because SocialSignIn has values beyond these two; those
        // still navigate below, just without a tracking call.
        when(provider) {
            SubscriptionScreen.SocialSignIn.Google -> NBCAnalyticsImplementation.trackPageClick(AnalyticsPageClickedType.SIGN_IN_WITH_GOOGLE.value)
            SubscriptionScreen.SocialSignIn.Apple -> NBCAnalyticsImplementation.trackPageClick(AnalyticsPageClickedType.SIGN_IN_WITH_APPLE.value)
            else -> Unit
        }
        // The route comes from the provider, so each provider opens its own sign-in screen inside
        // the free-to-registered flow.
        AppModule.eventBus.post(
            BaseProfileFragment.Subscriptions(
                route = provider.route,
                flow = SubscriptionFlow.FreeToRegistered.value
            )
        )
    }

    private fun launchPaywall() {
        NBCAnalyticsImplementation.trackPageClick(AnalyticsPageClickedType.SUBSCRIBE_BUTTON_CLICK.value)
        // No route is given, so the destination is whatever the Subscriptions event uses by
        // default for the free-to-subscribed flow.
        AppModule.eventBus.post(
            BaseProfileFragment.Subscriptions(
                flow = SubscriptionFlow.FreeToSubscribed.value
            )
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The callback is swapped for a no-op before the binding is cleared, so an event that
        // arrives late cannot reach handlers after the view is gone.
        _binding?.root?.onProfileEvent = {}
        _binding = null
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning from any pushed screen counts as another view of the
        // profile tab.
        eventTracker.trackPage(PageType.TAB, "profile")
        AppModule.eventBus.post(NBCFragment.HideNavBar())
        // Refetching here means articles saved or removed on other screens show up once the user
        // comes back.
        refreshSavedArticles()
    }

    override fun refreshContent() {
        // This needs a live view, because viewLifecycleOwner throws when no view exists.
        viewLifecycleOwner.lifecycleScope.launch {
            AppModule.bedrockRepository.refreshEntitlements()
        }
    }

    private fun refreshSavedArticles() {
        viewLifecycleOwner.lifecycleScope.launch {
            // A failure becomes null, and the line below then shows an empty list, replacing any
            // articles already on screen.
            val response = fetchFavoritesUseCase().getOrNull()
            binding.root.savedArticles = response?.articles ?: emptyList()
        }
    }
}
