/*
 * Keeps caller-supplied sign-in details private and turns them into a SocialSignInRequest; source
 * falls back to "default".
 */
package com.dalvolia.bedrock.v4.client.social.model

data class SocialSignInRequestData(
    private val firstName: String,
    private val lastName: String,
    private val platform: String,
    private val idToken: String,
    private val source: String = "default",
    val email: String? = null

) {
    // builds the serializable request, adding the brand which callers don't supply
    internal fun toRequest(brand: String): SocialSignInRequest {
        // Arguments are positional in the request's declared order, so idToken must sit between
        // firstName and lastName.
        return SocialSignInRequest(
            brand,
            firstName,
            idToken,
            lastName,
            platform,
            source
        )
    }
}
