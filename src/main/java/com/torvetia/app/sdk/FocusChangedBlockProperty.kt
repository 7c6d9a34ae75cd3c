/*
 * Exposes one ViewabilityObserver's lateinit focusChangedBlock as a mutable property reference, so
 * the field can be read or replaced through that reference.
 */
package com.torvetia.app.sdk

import kotlin.jvm.internal.MutablePropertyReference0Impl

// Property reference to ViewabilityObserver.focusChangedBlock
internal class FocusChangedBlockProperty(propertyOf: ViewabilityObserver?) :
    MutablePropertyReference0Impl(
        propertyOf,
        ViewabilityObserver::class.java,
        "focusChangedBlock",
        "getFocusChangedBlock()Lkotlin/jvm/functions/Function0;",
        0
    ) {
    /**
     * Throws if the receiver's focusChangedBlock was never assigned.
     */
    override fun get(): Any {
        return (receiver as ViewabilityObserver).focusChangedBlock
    }

    /**
     * A value that is not a function fails with ClassCastException; its return type is not
     * checked.
     */
    @Suppress("UNCHECKED_CAST")
    override fun set(value: Any?) {
        (receiver as ViewabilityObserver).focusChangedBlock = value as () -> Unit
    }
}
