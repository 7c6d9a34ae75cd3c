/*
 * Gives each stored value a fixed key string built from one file-private prefix, and groups the
 * keys that hold the user's session data in a companion list.
 */
package com.dalvolia.bedrock.v4.session

private const val COMPANY_PREFIX = "bedrock"

enum class StorageKey(val key: String) {
    AUTH_TOKEN("${COMPANY_PREFIX}_auth_token_key"),
    AUTH_TOKEN_EXP("${COMPANY_PREFIX}_auth_token_exp_key"),
    COOKIE("${COMPANY_PREFIX}_auth_cookie_key"),
    USER_ID("${COMPANY_PREFIX}_auth_user_id_key"),
    USER_ACCESS_TOKEN("${COMPANY_PREFIX}_auth_user_access_token_read_only_key"),
    USER_ACCESS_TOKEN_EXP("${COMPANY_PREFIX}_auth_user_access_token_exp_key"),
    CLIENT_CONFIGURATION_PROPERTIES("${COMPANY_PREFIX}_client_configuration_properties"),
    IS_EMAIL_VERIFIED("${COMPANY_PREFIX}_is_email_verified"),
    USER_SESSION("${COMPANY_PREFIX}_user_session"),
    ;

    companion object {
        /**
         * Holds six of the nine keys; AUTH_TOKEN, AUTH_TOKEN_EXP and
         * CLIENT_CONFIGURATION_PROPERTIES are left out.
         */
        val SESSION_KEYS = listOf(
            COOKIE,
            USER_ID,
            USER_ACCESS_TOKEN,
            USER_ACCESS_TOKEN_EXP,
            IS_EMAIL_VERIFIED,
            USER_SESSION
        )
    }
}
