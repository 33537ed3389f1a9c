/*
 * View-state holder. Begin carries nothing, Success carries data plus an optional description, and
 * Error carries an exception plus an optional message.
 */
package com.ixriza.sdk.core.http

/**
 * --
 * 视图层统一错误 Error 封装
 * --
 */
sealed class ViewResult<T>(
    val data: T? = null,
    val exception: Throwable? = null) {

    class Success<T>(data: T?, val description: String? = null) : ViewResult<T>(data = data)

    class Begin<T> : ViewResult<T>()
    class Error<T>(exception: Throwable?, val errorMsg: String? = null) : ViewResult<T>(exception = exception)
}
