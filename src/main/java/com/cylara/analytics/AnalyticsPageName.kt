/*
 * Defines the page-view names reported to analytics, each value a colon-separated path of app
 * name, "mobile" and a page part. getPageName in EventTrackerUtil builds names of the same shape
 * from a PageType and extra parts, so names made either way share one format.
 */
package com.cylara.analytics

/**
 * Analytics page view events string enums
 */
enum class AnalyticsPageName(val value: String) {
    /**
     * Values here are written out in full rather than built at runtime, so they do not follow
     * AppValues.analyticsPageAppName the way getPageName does.
     */
    SIGN_IN_WITH_PASSWORD("brarelia:mobile:sign-in-with-password"),
    SIGN_IN_WITH_CODE("brarelia:mobile:sign-in-with-code"),
    SOCIAL_PERMISSIONS_APPLE("brarelia:mobile:social-permissions-apple"),
    SOCIAL_PERMISSIONS_GOOGLE("brarelia:mobile:social-permissions-google"),
    RESET_PASSWORD("brarelia:mobile:reset-password"),
    RESET_PASSWORD_CONFIRMATION("brarelia:mobile:reset-password-confirmation"),
    CREATE_ACCOUNT("brarelia:mobile:create-account"),
    VERIFY_EMAIL("brarelia:mobile:verify-email"),
    CONFIRM_CODE("brarelia:mobile:confirm-code"),
    ACCOUNT_CREATED("brarelia:mobile:account-created"),
    SIGN_IN_CONFIRM("brarelia:mobile:sign-in-confirm"),
    SELECT_PREFERENCES("brarelia:mobile:select-preferences"),
    PAYWALL("brarelia:mobile:paywall"),
    FIRST_NAME("brarelia:mobile:first-name"),
    SUBSCRIPTION_GETTING_READY("brarelia:mobile:subscription-getting-ready"),
    SOCIAL_PERMISSIONS_APPLE_WEBVIEW("brarelia:mobile:social-permissions-apple-webview"),
    PROFILE("brarelia:mobile:profile"),
    SUBSCRIPTION_ERROR("brarelia:mobile:subscription-error"),
    SUBSCRIPTION_PURCHASE_CANCELLED("brarelia:mobile:subscription-purchase-cancelled"),
    MANAGE_PROFILE("brarelia:mobile:manage-profile"),
    MANAGE_SUBSCRIPTION("brarelia:mobile:manage-subscription"),
    MANAGE_FIRST_NAME("brarelia:mobile:manage-first-name"),
    MANAGE_PASSWORD("brarelia:mobile:manage-password"),
    MANAGE_EMAIL("brarelia:mobile:manage-email"),
    EMAIL_CONFIRM_WITH_PASSWORD("brarelia:mobile:email-confirm-with-password"),
    EMAIL_CONFIRM_WITH_CODE("brarelia:mobile:email-confirm-with-code"),
    MANAGE_NEWSLETTERS("brarelia:mobile:manage-newsletters"),
    DELETE_ACCOUNT("brarelia:mobile:delete-account"),
    DELETE_ACCOUNT_WITH_CODE("brarelia:mobile:delete-account-with-code"),
    /**
     * The value puts "confirm" before "delete-account", which is the reverse of the member name's
     * word order.
     */
    DELETE_ACCOUNT_CONFIRM("brarelia:mobile:confirm-delete-account"),
    DELETE_ACCOUNT_SUBMITTED("brarelia:mobile:delete-account-submitted"),
    CONFIRM_SUBSCRIPTION("brarelia:mobile:confirm-subscription"),
    LOCATION("brarelia:mobile:location"),
    ZIPCODE_OVERLAY("brarelia:mobile:zipcode-overlay"),
    REGISTER("brarelia:mobile:register")
}
