/*
 * Adapts a no-argument lambda to Func1, ignoring the Unit input and returning the lambda's result.
 */
package com.brarelia.newsappcommon.model.store

import rx.functions.Func1

internal class ActionMapper<T>(private val action: ()->T) : Func1<Unit, T> {
    override fun call(t: Unit?): T = action()
}
