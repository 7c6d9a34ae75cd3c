/*
 * Defines the fixed click labels sent as analytics events, each member carrying the exact string
 * reported for that click.
 */
package com.cylara.analytics

/**
 * Analytics page click events string enums
 */
enum class AnalyticsPageClickedType(val value: String) {
    SIGN_IN("sign in"),
    RESTORE_PURCHASE("restore purchase"),
    CREATE_ACCOUNT("create account"),
    RESEND_CODE("resend code"),
    CONTINUE_WITH_EMAIL("continue with email"),
    CONTINUE_WITH_APPLE("continue with apple"),
    CONTINUE_WITH_GOOGLE("continue with google"),
    SEND_EMAIL("send email"),
    CONTINUE("continue button"),
    DONE("done"),
    SKIP("skip"),
    CLOSE("close"),
    CONTACT_CUSTOMER_CARE("contact customer care"),
    CANCEL("cancel"),
    LEARN_MORE("learn more"),
    NBC_UNIVERSAL_PROFILE("nbc universal profile"),
    RESET_PASSWORD("reset password"),
    SEND_CODE("send code"),
    SIGN_IN_WITH_CODE("sign in with code"),
    BACK("back"),
    MANAGE_SUBSCRIPTION("manage subscription"),
    MANAGE_PROFILE("manage profile"),
    MANAGE_NEWSLETTERS("manage newsletters"),
    MANAGE_PREFERENCES("manage preferences"),
    /**
     * The %1\$s placeholder is a positional format argument, so this value must be filled in with
     * one argument before it is sent, for example "select sports" for the argument "sports".
     */
    SELECT_PREFERENCE("select %1\$s"),
    EDIT_FIRST_NAME("edit first name"),
    EDIT_EMAIL("edit email"),
    EDIT_PASSWORD("edit password"),
    SIGN_OUT("sign out"),
    DELETE_ACCOUNT("delete account"),
    MANAGE_IN_APP_STORE("manage in app store"),
    MANAGE_IN_BROWSER("manage in browser"),
    UPDATE("update"),
    CANCEL_SUBSCRIPTION("cancel subscription"),
    CONTINUE_TO_ACCOUNT_DELETION("continue to account deletion"),
    BACK_TO_APP("back to app"),
    CONFIRM("confirm"),
    CONFIRM_WITH_PASSWORD("confirm with password"),
    CONFIRM_WITH_EMAIL("confirm with email"),
    ALL_NEWSLETTERS_SUBSCRIPTION("all newsletters subscription: %1\$s"),
    /**
     * This value takes two positional arguments in order, the newsletter first and the
     * subscription state second; the other templated entries take only one.
     */
    NEWSLETTERS_SUBSCRIPTION("newsletter %1\$s subscription: %2\$s"),
    USE_ZIP_CODE("use zip code"),
    SAVED_ARTICLES("saved articles"),
    SIGN_IN_WITH_APPLE("sign in with apple"),
    SIGN_IN_WITH_GOOGLE("sign in with google"),
    SETTINGS("settings"),
    SUBSCRIBE_BUTTON_CLICK("subscribe button")
}
