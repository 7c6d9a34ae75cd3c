/*
 * Holds both emails and a passcode; toRequest adds the brand.
 */
package com.dalvolia.bedrock.v4.client.profile.model

data class UpdateEmailWithCodeForm(
    val newEmail: String,
    val oldEmail: String,
    val passcode: String
) {
    /**
     * Positional arguments must follow the request constructor's parameter order.
     */
    fun toRequest(brand: String) = UpdateEmailWithCodeRequest(
        brand,
        newEmail,
        oldEmail,
        passcode) 
}
