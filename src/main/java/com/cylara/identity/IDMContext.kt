/*
 * Immutable bundle of brand, product and endpoint settings passed as one value.
 */
package com.cylara.identity

data class IDMContext(
    val brand: String,
    val product: String,
    val forgeRockUrl: String,
    val zeroBounceUrl: String,
    val googleClientType: String
)
