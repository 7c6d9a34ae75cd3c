package com.sky.core.player.sdk.remoteconfiguration

/**
 * This annotation is used for remote configuration models.
 *
 * Any model property *NOT* annotated with [Required] *MUST* be nullable
 */
annotation class Required
