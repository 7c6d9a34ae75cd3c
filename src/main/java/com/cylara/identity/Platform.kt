/*
 * Names the platform this code runs on as fixed text.
 */
package com.cylara.identity

object Platform {
    fun name(): String = "Android"
}
