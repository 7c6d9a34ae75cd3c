/*
 * Opens the app's private preferences file through the application context, so callers need no
 * Context of their own.
 */
package com.cylara.androidottweb.utils

import android.content.Context
import android.content.SharedPreferences
import com.cylara.androidottweb.NewsApplication

fun getSharedPrefs(): SharedPreferences {
  return NewsApplication.context.getSharedPreferences("com.renravel.msnbc", Context.MODE_PRIVATE)
}
