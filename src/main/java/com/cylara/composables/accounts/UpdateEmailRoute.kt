/*
 * Enum with exactly two values, PASSWORD then EMAIL, in that ordinal order.
 */
package com.cylara.composables.accounts

enum class UpdateEmailRoute {
    PASSWORD, EMAIL
}
