/*
 * Runs the wrapped task; get() then rethrows any failure wrapped in ExecutionException.
 */
package com.brarelia.newsappcommon.utils

import java.util.concurrent.FutureTask

class OnceAction(private val task: FutureTask<*>) : () -> Unit {
    override fun invoke() {
        task.run()
        task.get()
    }
}
