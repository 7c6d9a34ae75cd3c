/*
 * Models what sign-in and registration requests are made with. IdmAddress is either an e-mail with
 * a password or a third party's id token, and each variant carries the vppaOptIn flag.
 * IdmRegistration pairs a third-party id token with the user's profile fields. The two
 * validation-state types give the steps of checking a typed e-mail. The companion factories fix
 * the ThirdPartyType, so callers pick the provider by method name.
 */
package com.cylara.identity.coordinators

import com.cylara.identity.model.ThirdPartyType

/**
 * What a login is made with: e-mail and password, or a third party's id token.
 */
sealed class IdmAddress {
    /**
     * Every variant declares vppaOptIn, so callers can read it without first checking which kind
     * of address they have.
     */
    abstract val vppaOptIn: Boolean

    data class Email(val email: String?, val password: String?, override val vppaOptIn: Boolean) : IdmAddress()
    data class ThirdParty(val type: ThirdPartyType, val idToken: String?, override val vppaOptIn: Boolean) : IdmAddress()

    companion object {
        fun email(email: String?, password: String?, vppaOptIn: Boolean) = Email(email, password, vppaOptIn)
        fun apple(idToken: String?, vppaOptIn: Boolean) = ThirdParty(ThirdPartyType.APPLE, idToken, vppaOptIn)
        fun facebook(idToken: String?, vppaOptIn: Boolean) = ThirdParty(ThirdPartyType.FACEBOOK, idToken, vppaOptIn)
        fun google(idToken: String?, vppaOptIn: Boolean) = ThirdParty(ThirdPartyType.GOOGLE, idToken, vppaOptIn)
    }
}

/**
 * A new account made from a third party's id token and the details the user gave.
 */
data class IdmRegistration(
    val type: ThirdPartyType,
    val idToken: String?,
    val email: String? = null,
    val name: String?,
    val lastName: String?,
    val gender: String?,
    val year: Int?,
    val zip: String?
) {
    companion object {
        /**
         * Only the Apple factory takes an e-mail. The Facebook and Google ones pass null, which
         * registrationBody then leaves out of the request.
         */
        fun apple(appleIdToken: String?, email: String?, name: String?, lastName: String?, gender: String?, year: Int?, zip: String?) =
            IdmRegistration(ThirdPartyType.APPLE, appleIdToken, email, name, lastName, gender, year, zip)
        fun facebook(idToken: String?, name: String?, lastName: String?, gender: String?, year: Int?, zip: String?) =
            IdmRegistration(ThirdPartyType.FACEBOOK, idToken, null, name, lastName, gender, year, zip)
        fun google(idToken: String?, name: String?, lastName: String?, gender: String?, year: Int?, zip: String?) =
            IdmRegistration(ThirdPartyType.GOOGLE, idToken, null, name, lastName, gender, year, zip)
    }
}

/**
 * The registration-side states; they differ from the login states only by EmailExists.
 */
sealed class EmailValidationState {
    object Loading : EmailValidationState()
    object NotEmail : EmailValidationState()
    object IsEmail : EmailValidationState()
    object EmailExists : EmailValidationState()
}

sealed class EmailValidationStateLogin {
    object Loading : EmailValidationStateLogin()
    object NotEmail : EmailValidationStateLogin()
    object IsEmail : EmailValidationStateLogin()
}
