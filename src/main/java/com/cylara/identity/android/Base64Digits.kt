/*
 * Helpers that convert between 6-bit Base64 indexes and base-2 digit strings.
 */
package com.cylara.identity.android

internal fun Int.toBinary(): String = Integer.toBinaryString(this).padStart(6, '0')
/**
 * Treats decimal digits as binary digits, so 101 gives 1 + 2*2 = 5.
 */
internal fun Int.toDecimal(): Int {
    return when {
        this < 0 -> throw Base64Exception()
        this == 0 -> 0
        else -> (this % 10) + 2 * (this / 10).toDecimal()
    }
}
