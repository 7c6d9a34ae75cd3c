/*
 * Models an operation as idle, loading, failed or succeeded; covariance lets the Nothing-typed
 * cases fit any State.
 */
package com.cylara.identity.state

sealed class State<out DATA, out ERR> {
    object Idle : State<Nothing, Nothing>()
    object Loading : State<Nothing, Nothing>()
    data class Error<ERR>(val error: ERR) : State<Nothing, ERR>()
    data class Success<DATA>(val data: DATA) : State<DATA, Nothing>()

    fun isLoading(): Boolean = this is Loading
    fun isSuccess(): Boolean = this is Success<*>

    /**
     * Runs block only for Success, then returns this so calls can chain.
     */
    fun onSuccess(block: (DATA) -> Unit): State<DATA, ERR> {
        if (this is Success) {
            block(data)
        }
        return this
    }

}
