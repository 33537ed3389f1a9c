/*
 * Turns an Rx observable of SdkHttpResult into a suspending call that returns HttpResult. execute
 * awaits the first emission, URL-decodes a successful payload and hands it to onSuccess. Every
 * failure is routed through dispatchError. dispatchError sorts failures into network, server
 * (business) and local errors and wraps each in HttpResult.Error together with a message.
 * Subclasses can change the messages, the exception conversion and the toast through the open
 * hooks, and must implement onSuccess.
 */
package com.ixriza.sdk.core.http

import android.text.TextUtils
import android.util.Log
import com.ixriza.sdk.component.logger.IxriZaLogger
import com.ixriza.sdk.component.util.ToastUtil
import com.ixriza.sdk.core.IxriZaCore
import com.ixriza.sdk.core.R
import com.ixriza.sdk.core.StringDecoder
import com.ixriza.sdk.core.http.model.HttpResult
import com.ixriza.sdk.core.http.model.SdkHttpResult
import com.ixriza.sdk.core.util.NetWorkUtil
import io.reactivex.Observable
import java.net.URLDecoder
import java.util.HashMap
import kotlinx.coroutines.rx2.awaitFirst

/**
 * 异步请求结果的适配器。可监听到网络请求是否成功，也可监听到数据的请求是否成功。
 * Suspension Point:await()
 */
abstract class SdkHttpResultHandler<T>(private val okHttpObservable: Observable<SdkHttpResult>, private val showToast: Boolean = false) {

    private val UTF8 = StringDecoder.decode("")

    private val LOCAL_ERROR_MESSAGE = StringDecoder.decode("")

    /**
     * Carries the message produced by getNetworkErrorMsg.
     */
    class NetworkError(var msg: String?) : Throwable(msg)

    /**
     * Carries the server's rtnCode. rtnMessage also becomes the Throwable message, which
     * dispatchError reads.
     */
    class BusinessError(var rtnCode: String, var rtnMessage: String?) : Throwable(rtnMessage)

    suspend fun execute(): HttpResult<T> {

        // An error from the observable returns straight from execute. This includes the observable
        // completing without an item, which awaitFirst reports as NoSuchElementException.
        val sdkHttpResult: SdkHttpResult = try {
            okHttpObservable.awaitFirst()
        } catch (exception: Throwable) {
            return dispatchError(exception)
        }

        return try {
            if (sdkHttpResult.isSuccess) {
                try {
                    // An empty payload skips URL decoding, and "" is passed to onSuccess.
                    val sdkHttpRspData = sdkHttpResult.rspData.toString()
                    val decodeRspData = if (TextUtils.isEmpty(sdkHttpRspData)) {
                        ""
                    } else {
                        URLDecoder.decode(sdkHttpRspData, StringDecoder.decode(""))
                    }
                    onSuccess(decodeRspData)
                } catch (exception: Throwable) {
                    try {
                        val properties: MutableMap<String, String> = HashMap()
                        properties[StringDecoder.decode("")] = StringDecoder.decode("")
                        properties[StringDecoder.decode("")] = sdkHttpResult.toString()
                        properties[StringDecoder.decode("")] = Log.getStackTraceString(exception)
                        IxriZaLogger.logInfo(StringDecoder.decode(""), StringDecoder.decode(""), properties)
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                    dispatchError(BusinessError(StringDecoder.decode(""), IxriZaCore.getGameActivity().getString(R.string.sdk_failed_to_retrieve_data_tooltip)))
                }
            } else {
                // The server reported failure (isSuccess is false). The result is logged, then its
                // rtnCode and rtnMsg become a BusinessError.
                try {
                    val properties: MutableMap<String, String> = HashMap()
                    properties[StringDecoder.decode("")] = StringDecoder.decode("")
                    properties[StringDecoder.decode("")] = sdkHttpResult.toString()
                    IxriZaLogger.logInfo(StringDecoder.decode(""), StringDecoder.decode(""), properties)
                } catch (e: Throwable) {
                    e.printStackTrace()
                }

                dispatchError(BusinessError(sdkHttpResult.rtnCode, sdkHttpResult.rtnMsg))
            }
        } catch (exception: Throwable) {
            dispatchError(exception)
        }
    }

    private fun dispatchError(exception: Throwable): HttpResult.Error<T> {
        return try {
            // The network check runs first, so a network exception never reaches the business or
            // local branches.
            if (NetWorkUtil.isNetworkException(exception)) {
                //网络请求错误
                val errMsg = getNetworkErrorMsg(exception)
                HttpResult.Error(NetworkError(errMsg), errMsg ?: "")
            } else if (exception is BusinessError) {
                //服务器返回异常
                val errMsg = getServerErrorMsg(exception.rtnCode, exception.message)
                // The toast is shown only when the handler was built with showToast and both the
                // code and the message are non-empty. The Error's message still comes from
                // getServerErrorMsg.
                if (showToast && !TextUtils.isEmpty(exception.rtnCode) && !TextUtils.isEmpty(exception.message)) {
                    handleShowServerErrorToast(exception.rtnCode, exception.message)
                }
                HttpResult.Error(exception, errMsg ?: "")
            } else {
                //本地错误
                val errMsg = exception.message
                // A local error keeps its own message, but the Throwable itself passes through
                // convertException.
                HttpResult.Error(convertException(exception), errMsg ?: "")
            }
        } catch (exception: Throwable) {
            IxriZaLogger.logError(StringDecoder.decode(""), exception)
            HttpResult.Error(convertException(exception), exception.message ?: "")
        }

    }

    /**
     * Receives the URL-decoded body, or "" when the body is empty.
     */
    abstract fun onSuccess(responseData: String): HttpResult.Success<T>

    //将不同的异常类型在这里进行转换，返回接入方可以处理的异常
    open fun convertException(throwable: Throwable): Throwable {
        return throwable
    }

    //异常上报-处理网络请求错误提示语
    open fun getNetworkErrorMsg(throwable: Throwable?): String? {
        // Ignores the throwable and always returns the same localized connection-error text.
        return IxriZaCore.getGameActivity().getString(R.string.sdk_internet_connection_error_tooltip)
    }

    //异常上报-处理服务器返回异常提示语
    open fun getServerErrorMsg(rtnCode: String?, message: String?): String? {
        // By default returns the server message unchanged; rtnCode is not used.
        return message
    }

    //处理展示服务器返回异常提示语
    open fun handleShowServerErrorToast(rtnCode: String?, message: String?) {
        ToastUtil.showToastShort(IxriZaCore.getApplicationContext(), message)
    }
}
