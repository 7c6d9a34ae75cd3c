/*
 * Groups the fields of a sign-out event, and each field is required.
 */
package com.cylara.identity.mparticle.params

data class SignOutEventParams(
    val referringPage: String,
    val signOutType: SignOutType,
    val pageName: String,
    val pageType: String,
)
