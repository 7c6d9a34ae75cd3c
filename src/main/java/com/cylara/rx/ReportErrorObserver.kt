/*
 * Passes each value to action and reports any error to the crash manager as nonfatal, tagged with
 * errorContext.
 */
package com.cylara.rx

import com.cylara.injection.AppModule
import rx.Observer

open class ReportErrorObserver<T>(private val errorContext: String, private val action: (T) -> Unit) : Observer<T> {

    /**
     * With this form values are dropped, so only errors have an effect.
     */
    constructor(context: String) : this(context, {})

    override fun onNext(t: T) {
        action(t)
    }

    override fun onCompleted() {
    }

    override fun onError(e: Throwable) {
        AppModule.crashManager.reportNonfatal(e, errorContext)
    }
}
