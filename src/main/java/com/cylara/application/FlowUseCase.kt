package com.cylara.application

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOn

/**
 * This class represents an executable use case.
 */
abstract class FlowUseCase<in P, R>(private val coroutineDispatcher: CoroutineDispatcher) {

    /** Executes the [FlowUseCase] on [coroutineDispatcher] */
    operator fun invoke(parameters: P) = execute(parameters)
        .catch { emit(Result.failure(Exception(it))) }
        .flowOn(coroutineDispatcher)

    /** Accepts parameters to be processed by [execute]. */
    protected abstract fun execute(parameters: P): Flow<Result<R>>
}
