/*
 * Defines the fixed set of screens in the subscription and account flow as one sealed hierarchy.
 * Each screen is a singleton object or a data value carrying a route string, an optional analytics
 * page and back and close flags, all set at construction and never changed. Callers that hold only
 * a route string turn it back into a screen through the companion's from lookup, which compares
 * the string against each listed object's route.
 */
package com.cylara.composables.subscriptions

import com.cylara.analytics.AnalyticsPageName

/**
 * Each screen holds its navigation route, an optional analytics page name, and flags for whether
 * back and close are offered. An empty route marks a screen that this class's own lookup cannot
 * resolve.
 */
sealed class SubscriptionScreen(
    val route: String,
    val analyticsPageName: AnalyticsPageName?,
    val backSupported: Boolean,
    val closeSupported: Boolean,
) {
    /**
     * Gives a short label such as "Paywall[route: paywall_screen]".
     */
    override fun toString(): String = "${this::class.java.simpleName}[route: $route]"

    /**
     * Groups sign-in screens that offer both back and close. Subclasses pass only a route and,
     * optionally, an analytics page name, which otherwise stays null.
     */
    sealed class SocialSignIn(
        route: String,
        analyticsPageName: AnalyticsPageName? = null,
    ) : SubscriptionScreen(
        route = route,
        analyticsPageName = analyticsPageName,
        backSupported = true,
        closeSupported = true,
    ) {
        data object Apple : SocialSignIn(
            route = "apple_signin_screen",
            analyticsPageName = AnalyticsPageName.SOCIAL_PERMISSIONS_APPLE,
        )

        /**
         * This screen has its own route and page name separate from Apple, so from can tell the
         * two apart.
         */
        data object AppleWebView : SocialSignIn(
            route = "apple_signin_screen_webview",
            analyticsPageName = AnalyticsPageName.SOCIAL_PERMISSIONS_APPLE_WEBVIEW,
        )

        data object Google : SocialSignIn(
            route = "google_signin_screen",
            analyticsPageName = AnalyticsPageName.SOCIAL_PERMISSIONS_GOOGLE,
        )
    }

    /**
     * Passes an empty route, no analytics page and neither back nor close to the base class. The
     * two objects nested inside do not get these values, because they extend SocialSignIn rather
     * than Preparing.
     */
    sealed class Preparing(
    ) : SubscriptionScreen(
        route = "",
        analyticsPageName = null,
        backSupported = false,
        closeSupported = false,
    ) {
        /**
         * As a SocialSignIn, this screen reports back and close as supported and gives no
         * analytics page name, because null is passed explicitly.
         */
        data object Subscription : SocialSignIn(
            route = "preparing_subscription_screen",
            analyticsPageName = null,
        )

        /**
         * Same as Subscription apart from its route, so from maps each of the two routes to its
         * own object.
         */
        data object Free : SocialSignIn(
            route = "preparing_free_screen",
            analyticsPageName = null,
        )
    }

    data object Paywall : SubscriptionScreen(
        route = "paywall_screen",
        analyticsPageName = AnalyticsPageName.PAYWALL,
        backSupported = false,
        closeSupported = true,
    )

    data object Register : SubscriptionScreen(
        route = "register_screen",
        analyticsPageName = AnalyticsPageName.REGISTER,
        backSupported = false,
        closeSupported = true,
    )

    data object VerifyEmail : SubscriptionScreen(
        route = "verify_email_screen",
        analyticsPageName = AnalyticsPageName.VERIFY_EMAIL,
        backSupported = true,
        closeSupported = false,
    )

    data object SignIn : SubscriptionScreen(
        route = "signin_account_screen",
        analyticsPageName = AnalyticsPageName.SIGN_IN_WITH_PASSWORD,
        backSupported = true,
        closeSupported = true,
    )

    data object CreateAccount : SubscriptionScreen(
        route = "create_account_screen",
        analyticsPageName = AnalyticsPageName.CREATE_ACCOUNT,
        backSupported = true,
        closeSupported = true,
    )

    data object SignInWithPasscode : SubscriptionScreen(
        route = "signin_with_passcode_screen",
        analyticsPageName = AnalyticsPageName.SIGN_IN_WITH_CODE,
        backSupported = true,
        closeSupported = false,
    )

    data object ProfileSheet : SubscriptionScreen(
        route = "profile_sheet",
        analyticsPageName = AnalyticsPageName.PROFILE,
        backSupported = true,
        closeSupported = false,
    )

    /**
     * The {email} segment is a placeholder in the route pattern. from compares the whole string,
     * so only the literal pattern confirm_code/{email} resolves here, while a filled-in route such
     * as confirm_code/abc yields null.
     */
    data object ConfirmCodeScreen : SubscriptionScreen(
        route = "confirm_code/{email}",
        analyticsPageName = AnalyticsPageName.CONFIRM_CODE,
        backSupported = true,
        closeSupported = false,
    )

    data object ResetPasswordScreen : SubscriptionScreen(
        route = "reset_password_screen",
        analyticsPageName = AnalyticsPageName.RESET_PASSWORD,
        backSupported = true,
        closeSupported = false,
    )

    data object ResetPasswordSuccessScreen : SubscriptionScreen(
        route = "reset_password_success_screen",
        analyticsPageName = AnalyticsPageName.RESET_PASSWORD_CONFIRMATION,
        backSupported = true,
        closeSupported = false,
    )

    /**
     * This screen and the two after it set both flags false, so neither back nor close is offered
     * from them.
     */
    data object SignInSuccessScreen : SubscriptionScreen(
        route = "signin_success_screen",
        analyticsPageName = AnalyticsPageName.SIGN_IN_CONFIRM,
        backSupported = false,
        closeSupported = false,
    )

    data object CreateAccountSuccessScreen : SubscriptionScreen(
        route = "create_account_success_screen",
        analyticsPageName = AnalyticsPageName.ACCOUNT_CREATED,
        backSupported = false,
        closeSupported = false,
    )

    data object ContentPreferencesScreen : SubscriptionScreen(
        route = "content_preferences_screen",
        analyticsPageName = AnalyticsPageName.SELECT_PREFERENCES,
        backSupported = false,
        closeSupported = false,
    )

    data object LoadingExperienceScreen : SubscriptionScreen(
        route = "loading_experience_screen",
        analyticsPageName = AnalyticsPageName.SUBSCRIPTION_GETTING_READY,
        backSupported = true,
        closeSupported = false,
    )

    /**
     * As with ConfirmCodeScreen, only the unfilled pattern with {productId} matches in from.
     */
    data object PurchaseCancelled : SubscriptionScreen(
        route = "purchase_cancelled_screen/{productId}",
        analyticsPageName = AnalyticsPageName.SUBSCRIPTION_PURCHASE_CANCELLED,
        backSupported = true,
        closeSupported = false,
    )

    /**
     * Its route is not among those from checks, so from never returns PurchaseError.
     */
    data object PurchaseError : SubscriptionScreen(
        route = "purchase_error_screen/{responseCode}",
        analyticsPageName = AnalyticsPageName.SUBSCRIPTION_ERROR,
        backSupported = true,
        closeSupported = false,
    )

    /**
     * Holds a product id in a private field. Being a data class, two Payment values are equal
     * exactly when their ids match, unlike the singleton objects. With an empty route it cannot be
     * found through from.
     */
    data class Payment protected constructor(
        private val productId: String,
    ) : SubscriptionScreen(
        route = "",
        analyticsPageName = null,
        backSupported = false,
        closeSupported = false,
    )

    data object FirstName : SubscriptionScreen(
        route = "first_name_screen",
        analyticsPageName = AnalyticsPageName.FIRST_NAME,
        backSupported = true,
        closeSupported = false,
    )

    data object LocationScreen : SubscriptionScreen(
        route = "location_screen",
        analyticsPageName = AnalyticsPageName.LOCATION,
        backSupported = true,
        closeSupported = false,
    )

    data object ConfirmSubscriptionScreen : SubscriptionScreen(
        route = "confirm_subscription_screen",
        analyticsPageName = AnalyticsPageName.CONFIRM_SUBSCRIPTION,
        backSupported = true,
        closeSupported = false,
    )

    companion object {
        // Returns the screen whose route equals the argument exactly, or null. Each branch uses
        // ==, so a null argument fails every comparison and falls through to else. Every checked
        // route is distinct, so the order of the branches does not change which screen is
        // returned.
        fun from(route: String?): SubscriptionScreen? {
            return when {
                // For example, from("paywall_screen") stops here and returns the Paywall object,
                // while from("Paywall_screen") matches nothing, since the comparison is
                // case-sensitive.
                route == Paywall.route -> Paywall
                route == CreateAccount.route -> CreateAccount
                route == Register.route -> Register
                route == VerifyEmail.route -> VerifyEmail
                route == SignIn.route -> SignIn
                route == SignInWithPasscode.route -> SignInWithPasscode
                // Nested screens are reached through their enclosing class names, but each is
                // matched by its own route just like the top-level ones.
                route == SocialSignIn.Apple.route -> SocialSignIn.Apple
                route == SocialSignIn.AppleWebView.route -> SocialSignIn.AppleWebView
                route == SocialSignIn.Google.route -> SocialSignIn.Google
                // These two match the non-empty routes of the nested objects, not the empty route
                // of Preparing itself.
                route == Preparing.Subscription.route -> Preparing.Subscription
                route == Preparing.Free.route -> Preparing.Free
                route == ProfileSheet.route -> ProfileSheet
                route == ConfirmCodeScreen.route -> ConfirmCodeScreen
                route == ResetPasswordScreen.route -> ResetPasswordScreen
                route == ResetPasswordSuccessScreen.route -> ResetPasswordSuccessScreen
                route == SignInSuccessScreen.route -> SignInSuccessScreen
                route == CreateAccountSuccessScreen.route -> CreateAccountSuccessScreen
                route == ContentPreferencesScreen.route -> ContentPreferencesScreen
                route == LoadingExperienceScreen.route -> LoadingExperienceScreen
                route == PurchaseCancelled.route -> PurchaseCancelled
                route == FirstName.route -> FirstName
                route == LocationScreen.route -> LocationScreen
                // Any other string, including the empty route used by Preparing and Payment,
                // reaches else and yields null.
                route == ConfirmSubscriptionScreen.route -> ConfirmSubscriptionScreen
                else -> null
            }
        }
    }
}
