package com.brarelia.newsappcommon.utils

import java.util.concurrent.FutureTask

/**
 * The returned action runs the task on its first call only; every call rethrows the task's failure.
 */
fun FutureTask<*>.once(): () -> Unit = OnceAction(this)

fun once(action: () -> Unit): () -> Unit = FutureTask<Unit> { action() }.once()
