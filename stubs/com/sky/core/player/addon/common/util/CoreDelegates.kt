// Stand-in for the player core's property delegates (not served by Maven Central).
package com.sky.core.player.addon.common.util

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

object CoreDelegates {
    /** A non-null property that must be set before it is read; onSet runs after each assignment. */
    fun <T : Any> notNullObservable(onSet: () -> Unit): ReadWriteProperty<Any?, T> = object : ReadWriteProperty<Any?, T> {
        private var value: T? = null

        override fun getValue(thisRef: Any?, property: KProperty<*>): T =
            value ?: throw IllegalStateException("Property ${property.name} should be initialized before get.")

        override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
            this.value = value
            onSet()
        }
    }
}
