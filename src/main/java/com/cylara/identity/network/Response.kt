package com.cylara.identity.network

/**
 * Outcome of one IDM call: the server's answer (ServerOk or ServerError), a transport failure
 * (NetworkError) or an answer that could not be read (ResponseFormatError).
 */
sealed class Response<out T>

data class ServerOk<out T>(val idmTxRef: String?, val result: T) : Response<T>()

data class ServerError(
    val errorType: ServerErrorType,
    val message: String,
    val description: String,
    val code: Int,
    val traceId: String
) : Response<Nothing>()

data class NetworkError(val exception: Exception) : Response<Nothing>()

class ResponseException(message: String?, cause: Throwable? = null, val response: Response<*>) :
    Exception(message, cause)
