package com.cylara.utils

object USZipcodeTextValidator {
    private val ZIP_CODE = Regex("\\d{5}")

    /** True for exactly five digits, e.g. "10112". */
    fun validate(zipCode: String): Boolean = ZIP_CODE.matches(zipCode)
}
