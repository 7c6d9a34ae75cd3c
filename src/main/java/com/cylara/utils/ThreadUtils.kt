/*
 * Thread helpers. once wraps an action so it runs a single time, however often the returned
 * function is called. runOnUiThread runs code directly on the main thread, or reports the
 * off-thread call and posts the code there. printStackTrace writes the current thread's stack to
 * standard output.
 */
package com.cylara.utils

import android.os.Handler
import android.os.Looper
import com.cylara.injection.AppModule
import java.util.concurrent.FutureTask

fun once(action: () -> Unit): () -> Unit {
    var executed = 0
    var future = FutureTask<Unit> {
        if (executed > 0) {
            throw IllegalStateException("once didn't work")
        }
        action()
        executed++
    }
    return fun() {
        // FutureTask.run does nothing once the task is done, so the action runs only on the first
        // call.
        future.run()
        // get waits for a first run still in progress on another thread, and rethrows the action's
        // failure, wrapped in ExecutionException, on every call.
        future.get()
    }
}

fun runOnUiThread(context: String, code: () -> Unit) {
    if (Looper.getMainLooper().thread == Thread.currentThread()) {
        code()
    } else {
        AppModule.crashManager.reportNonfatal(Throwable("Must be called on the main thread"), context)
        val handler = Handler(Looper.getMainLooper())
        // The posted code runs later, so the caller returns before it executes.
        handler.post {
            code()
        }
    }
}

fun printStackTrace() {
    val stackTrace = Thread.currentThread().stackTrace
    // Starting at 1 skips the first stack entry.
    for (i in 1..stackTrace.lastIndex) {
        val element = stackTrace[i]
        println("\tat " + element.className + "." + element.methodName
                + "(" + element.fileName + ":" + element.lineNumber + ")")
    }
}
