/*
 * Holds constant string keys for url and code entries.
 */
package com.cylara.androidottweb.errors

object ErrorKey {
    const val URL = "url"
    const val CODE = "code"
}
