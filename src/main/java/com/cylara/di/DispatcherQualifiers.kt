/*
 * Holds the names that the dispatcher bindings are registered and looked up under.
 */
package com.cylara.di

object DispatcherQualifiers {
    const val IO = "IO"
    const val MAIN = "MAIN"
    const val DEFAULT = "DEFAULT"
}
