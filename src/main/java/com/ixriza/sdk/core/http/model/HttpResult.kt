/*
 * Represents an HTTP outcome: Success holds an optional entity and raw JSON, Error an optional
 * exception and message.
 */
package com.ixriza.sdk.core.http.model

sealed class HttpResult<out T> {

    /**
     * data是实体类
     */
    class Success<T>(val data: T?, val json: String? = null) : HttpResult<T>()

    class Error<T>(val exception: Throwable? = null, val errorMsg: String = "") : HttpResult<T>()
}
