/*
 * Names the profile fields by their wire names; each constant carries its name twice, as the
 * serialized form and as value, so the two strings must be kept equal by hand.
 */
package com.dalvolia.bedrock.v4.client.profile.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class ProfileField(val value: String) {
    @SerialName("first_name")
    FIRST_NAME("first_name"),
    @SerialName("last_name")
    LAST_NAME("last_name"),
    @SerialName("display_name")
    DISPLAY_NAME("display_name"),
    @SerialName("gender")
    GENDER("gender"),
    @SerialName("birth_year")
    BIRTH_YEAR("birth_year"),
    @SerialName("phone_number")
    PHONE_NUMBER("phone_number"),
    @SerialName("address_line1")
    ADDRESS_LINE1("address_line1"),
    @SerialName("address_line2")
    ADDRESS_LINE2("address_line2"),
    /**
     * The wire name is zipcode with no underscore, unlike the constant name ZIP_CODE.
     */
    @SerialName("zipcode")
    ZIP_CODE("zipcode"),
    @SerialName("state")
    STATE("state")
}
