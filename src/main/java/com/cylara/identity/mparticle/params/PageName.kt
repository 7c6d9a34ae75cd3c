/*
 * Fixed names for the analytics events. Pages and sign-in types carry the display text that is
 * sent, while OpenType and SignOutType are sent by their enum names.
 */
package com.cylara.identity.mparticle.params

enum class PageName(val pageName: String) {
    AUTHENTICATION_FORK("Authentication Fork"),
    LOGIN("Login"),
    REGISTRATION("Registration"),
    REGISTRATION_WITH_EMAIL("Registration With Email"),
    RESET_PASSWORD("Reset Password"),
    CREATE_NEW_PASSWORD("Create New Password"),
    FACEBOOK_CONFIRMATION("Facebook Confirmation"),
    APPLE_CONFIRMATION("Apple Confirmation"),
    GOOGLE_CONFIRMATION("Google Confirmation"),
}

enum class OpenType { Launch }

enum class SignInType(val typeName: String) {
    Email("Email"), Apple("Apple"), Facebook("Facebook"), Google("Google")
}

enum class SignOutType { Manual }
