/*
 * Ktor request attribute keys, each holding a Boolean flag.
 */
package com.dalvolia.bedrock.v4.core

import io.ktor.util.AttributeKey

object AttributesKeys {
    val SEND_WITHOUT_REQUEST_ATTRIBUTE = AttributeKey<Boolean>("send_without_request")

    val CHECK_REFRESH_TOKEN_ATTRIBUTE = AttributeKey<Boolean>("check_refresh_token")
}
