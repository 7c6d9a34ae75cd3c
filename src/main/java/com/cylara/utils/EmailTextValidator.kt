package com.cylara.utils

import android.util.Patterns

object EmailTextValidator {
    /** True for an address of the form name@domain.tld. */
    fun validate(email: String): Boolean = Patterns.EMAIL_ADDRESS.matcher(email).matches()
}
