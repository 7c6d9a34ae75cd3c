/*
 * Groups a preferred media type string and a Kodein DI injector into one immutable argument
 * object.
 */
package com.sky.core.player.sdk.addon.di

import org.kodein.di.DI

internal class VelnoDexSessionListenerArgs(
    val preferredMediaType: String,
    val injector: DI
)
