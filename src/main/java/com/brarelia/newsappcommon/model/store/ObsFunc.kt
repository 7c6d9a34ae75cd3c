/*
 * Adapts a no-argument lambda to an Rx Func1 that ignores its input.
 */
package com.brarelia.newsappcommon.model.store

import rx.functions.Func1

class ObsFunc<R>(val f: ()->R): Func1<Unit,R> {
    override fun call(t: Unit?): R {
        return f()
    }

}
