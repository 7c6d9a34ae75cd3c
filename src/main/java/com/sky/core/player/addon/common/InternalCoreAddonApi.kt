package com.sky.core.player.addon.common

/**
 * This annotation marks API intended only for internal usage by Core addons.
 */
@Target(AnnotationTarget.CLASS, AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.BINARY)
annotation class InternalCoreAddonApi
