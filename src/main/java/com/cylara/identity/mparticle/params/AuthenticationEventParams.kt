/*
 * Groups the fields of an authentication event, with defaults describing a launch on the
 * authentication fork page.
 */
package com.cylara.identity.mparticle.params

data class AuthenticationEventParams(
    val page: PageName = PageName.AUTHENTICATION_FORK,
    val registrationReferrer: String = "NBC Login",
    val openType: OpenType = OpenType.Launch,
    val referringPage: String = "None",
)
