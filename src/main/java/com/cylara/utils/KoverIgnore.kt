package com.cylara.utils

/** Marks code that test coverage reports leave out, such as preview data. */
@Retention(AnnotationRetention.BINARY)
annotation class KoverIgnore(val reason: String = "")
