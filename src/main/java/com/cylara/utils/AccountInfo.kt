package com.cylara.utils

/**
 * Account information.
 */
data class AccountInfo(val email: String, val userId: String, val status: String)
