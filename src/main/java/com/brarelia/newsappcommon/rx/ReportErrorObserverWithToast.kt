/*
 * Observer that discards items and completion. On error it first reports the throwable through the
 * parent class, then shows a short toast with the given message resource.
 */
package com.brarelia.newsappcommon.rx

import android.content.Context
import android.widget.Toast

open class ReportErrorObserverWithToast<T>(context: String,
                                      private val toastContext: Context,
                                      private val messageResId: Int) : ReportErrorObserver<T>(context) {

    override fun onNext(t: T) {
    }

    override fun onCompleted() {
    }

    override fun onError(e: Throwable) {
        super.onError(e)

        Toast.makeText(toastContext, messageResId, Toast.LENGTH_SHORT).show()
    }
}
