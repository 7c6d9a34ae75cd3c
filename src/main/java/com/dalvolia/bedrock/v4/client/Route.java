/*
 * Lists the client API routes, each holding a path template with a {clientId} placeholder and, for
 * user-specific routes, a {userId} placeholder. getPath returns the template unchanged; nothing
 * here fills in the placeholders.
 */
package com.dalvolia.bedrock.v4.client;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum Route
{
    /**
     * SIGN_IN, REGISTER and PASSWORD_FORGOT carry only {clientId}, while PROFILE, SIGN_OUT and
     * PASSWORD_UPDATE also need {userId}.
     */
    AUTH_TOKEN("api-v4-client-{clientId}-auth-token"), REFRESH_TOKEN("api-v4-client-{clientId}-users-{userId}-auth-token"), SIGN_IN("api-v4-client-{clientId}-users-signin"), SIGN_OUT("api-v4-client-{clientId}-users-{userId}-signout"), REGISTER("api-v4-client-{clientId}-users-register"), OTP_REQUEST("api-v4-client-{clientId}-users-otp-request"), OTP_VERIFY("api-v4-client-{clientId}-users-otp-verify"), PROFILE("api-v4-client-{clientId}-users-{userId}-profile"), SEARCH_PROFILE("api-v4-client-{clientId}-users-search-profile"), PREFERENCE_PROFILE("api-v4-client-{clientId}-users-{userId}-preferences"), PAYLOAD("api-v4-client-{clientId}-users-{userId}-payload"), UPDATE_EMAIL("api-v4-client-{clientId}-users-{userId}-email"), PRODUCT_ACCESS("api-v4-client-{clientId}-users-{userId}-product-access"), APP_STORE_PROFILE("api-v4-client-{clientId}-users-appstore-profile"), PASSWORD_RESET("api-v4-client-{clientId}-users-password-reset"), PASSWORD_FORGOT("api-v4-client-{clientId}-users-password-forgot"), PASSWORD_UPDATE("api-v4-client-{clientId}-users-{userId}-password"), NEWSLETTER_CREATE("api-v4-client-{clientId}-subscriptions-newsletters"), NEWSLETTER_GET_UPDATE("api-v4-client-{clientId}-users-{userId}-subscriptions-newsletters"), USER_SUBSCRIPTIONS_GET("api-v4-client-{clientId}-users-{userId}-subscriptions"), USER_POST_PAYMENT_RECEIPT("api-v4-client-{clientId}-users-{userId}-subscriptions-payment-receipt"), USER_POST_SOCIAL_REGISTER("api-v4-client-{clientId}-users-social-register"), USER_POST_SOCIAL_SIGNIN("api-v4-client-{clientId}-users-social-signin");
    
    /**
     * Kotlin EnumEntries list built from values(), in declaration order.
     */
    private static final EnumEntries<Route> ENTRIES = EnumEntriesKt.enumEntries(values());
    private final String path;

    Route(String path) {
        this.path = path;
    }

    /**
     * Returns the raw template; for example, SIGN_OUT gives
     * api-v4-client-{clientId}-users-{userId}-signout with both placeholders intact.
     */
    public final String getPath() {
        return this.path;
    }
}
