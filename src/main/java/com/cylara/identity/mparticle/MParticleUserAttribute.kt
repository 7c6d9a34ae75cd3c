/*
 * Maps each tracked user attribute to the name it is reported under, and gives the fallback value
 * used when that attribute has not been set. getDefaultAttributes uses defaultValue to build
 * fallbacks, keyed by attribute name, for attributes missing from a supplied map.
 */
package com.cylara.identity.mparticle

import com.cylara.identity.Platform

internal enum class MParticleUserAttribute(
    val attributeName: String
) {
    UserConverted("User Converted"),
    UserProfile("User Profile"),
    UserRegistrationDate("User Registration Date"),
    UserSignInType("User Sign In Type"),
    UserProduct("User Product"),
    UserPlatform("User Platform"),
    UserRegistrationReferrer("User Registration Referrer"),
    UserRegistrationSource("User Registration Source"),
    UserVPPAOptIn("User VPPA Opt In"),
    UserVPPAOptInDate("User VPPA Opt In Date"),
    UserVPPAOptInProduct("User VPPA Opt In Product"),
    UserVPPAOptInPlatform("User VPPA Opt In Platform"),
    UserEmailStatus("User Email Status"),
    UserGender("User Gender"),
    UserFirstName("User First Name"),
    UserLastName("User Last Name"),
    UserZipCode("User Zip Code"),
    UserDOB("User DOB"),
    UserPeacockAccountTier("User Peacock Account tier"),
    UserPeacockRegistrationDate("User Peacock Registration Date"),
    UserPeacockSignInType("User Peacock Sign In Type"),
    UserPeacockRegistrationReferrer("User Peacock Registration Referrer"),
    UserPeacockRegistrationSource("User Peacock Registration Source");

    /**
     * UserPlatform falls back to the current platform name, UserConverted to "False" and
     * UserProfile to "Unauthenticated". getDefaultAttributes never emits the UserProfile value.
     * Every other attribute falls back to "None".
     */
    fun defaultValue(): String = when (this) {
        UserPlatform -> Platform.name()
        UserConverted -> "False"
        UserProfile -> "Unauthenticated"
        else -> "None"
    }

    companion object {

        /**
         * A null map counts as empty, so every attribute except UserProfile gets a fallback. A key
         * that is already present is skipped whatever its value. Example: with {"User Gender":
         * "F"}, User Gender and User Profile are left out and the other 21 entries are returned.
         */
        fun getDefaultAttributes(currentAttributes: Map<String, Any>?): Map<String, String> = values().filter {
            it !in attributesWithoutDefault && (currentAttributes == null || !currentAttributes.containsKey(it.attributeName))
        }.map { it.attributeName to it.defaultValue() }.toMap()

        /**
         * Attributes that getDefaultAttributes never fills in, even when they are absent.
         */
        private val attributesWithoutDefault = setOf(UserProfile)
    }
}
