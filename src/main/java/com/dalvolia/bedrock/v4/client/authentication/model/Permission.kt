/*
 * Pairs each permission level with its users scope string; READ_WRITE is the default.
 */
package com.dalvolia.bedrock.v4.client.authentication.model

enum class Permission(val scope: String) {
    READ("users:read"),
    READ_WRITE("users:read_write"),
    DELETE("users:delete");

    companion object {
        val DEFAULT_SCOPE = READ_WRITE
    }
}
