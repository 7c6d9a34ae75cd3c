/*
 * Callable that throws unless runs is zero, and counts a run only after the action succeeds.
 */
package com.brarelia.newsappcommon.utils

import java.util.concurrent.Callable

import kotlin.jvm.internal.Ref

class OnceTask(private val action: () -> Unit, private val runs: Ref.IntRef) : Callable<Unit> {
    override fun call() {
        if (runs.element > 0) {
            throw IllegalStateException("once didn't work")
        }
        action()
        runs.element++
    }
}
