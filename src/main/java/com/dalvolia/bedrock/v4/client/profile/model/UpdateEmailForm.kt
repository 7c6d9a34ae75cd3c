/*
 * Holds email-change input; toRequest adds the caller's brand and passes the fields by position
 * into UpdateEmailRequest.
 */
package com.dalvolia.bedrock.v4.client.profile.model

data class UpdateEmailForm(
    val newEmail: String,
    val oldEmail: String,
    val password: String
) {
    fun toRequest(brand: String) = UpdateEmailRequest(brand, newEmail, oldEmail, password)
}
