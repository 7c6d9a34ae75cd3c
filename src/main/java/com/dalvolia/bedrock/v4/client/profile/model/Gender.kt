/*
 * Gender choices serialized as lowercase hyphenated names, so decoding matches those four strings
 * rather than the constant names.
 */
package com.dalvolia.bedrock.v4.client.profile.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class Gender {
    @SerialName("man")
    MAN,
    @SerialName("woman")
    WOMAN,
    @SerialName("none-of-the-above")
    NONE_OF_THE_ABOVE,
    @SerialName("prefer-not-to-say")
    PREFER_NOT_TO_SAY
}
