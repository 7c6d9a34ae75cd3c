package com.cylara.utils

import android.content.SharedPreferences

/** The stored string, or [defaultValue] when none is stored. */
fun SharedPreferences.getNonNullString(key: String, defaultValue: String): String =
    getString(key, defaultValue) ?: defaultValue
