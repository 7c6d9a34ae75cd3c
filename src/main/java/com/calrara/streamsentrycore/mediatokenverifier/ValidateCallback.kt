/*
 * Function object that forwards each string it receives unchanged to onFinished.
 */
package com.calrara.streamsentrycore.mediatokenverifier

class ValidateCallback(private val onFinished: (String) -> Unit) : (String) -> Unit {
    override fun invoke(mediaSample: String) {
        onFinished(mediaSample)
    }
}
