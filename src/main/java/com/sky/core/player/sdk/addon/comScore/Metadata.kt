/*
 * Base for label maps. toNative rekeys a map by label string, and stringSwitch maps true to "1"
 * and false to "0".
 */
package com.sky.core.player.sdk.addon.comScore

public open class Metadata protected constructor(private val props: Map<Label, String>) {
    public fun toNative(): Map<String, String> = props.mapKeys { (label, _) -> label.label }
}

internal fun Boolean.stringSwitch() = if (this) "1" else "0"
