/*
 * Error-mapping function that reports any throwable as a nonfatal crash with the given context,
 * then yields null.
 */
package com.brarelia.newsappcommon.rx

import com.brarelia.newsappcommon.injection.D
import rx.functions.Func1

open class LogAndReturnNull<R>(private val errorContext: String) : Func1<Throwable, R> {

    override fun call(throwable: Throwable): R? {

        D.I().crashManager.reportNonfatal(throwable, errorContext)
        return null
    }
}
