/*
 * Gathers payment reporting into static helpers. Each helper builds a key-value map and passes it
 * to one of three sinks: the module logger (info, error or fatal), ReportManager for tracking
 * events, or BillingApiClient for topic uploads. The object keeps no state between calls except
 * the fixed log tag, so the helpers can be called in any order. Map keys and several fixed values
 * come from decode calls, so every helper that writes a given key uses the same text. The
 * reportPay, reportStartCheckOut and reportCancelPay helpers catch every Throwable, so a failed
 * report never reaches the payment flow.
 */
package com.ixriza.sdk.billing

import android.text.TextUtils
import android.util.Log
import com.ixriza.sdk.billing.internal.BasePurchaseWrapper
import com.ixriza.sdk.billing.internal.api.BillingApiClient
import com.ixriza.sdk.billing.model.PayInfo
import com.ixriza.sdk.component.daemon.IxriZaDaemonUtil
import com.ixriza.sdk.component.logger.IxriZaLogger
import com.ixriza.sdk.core.util.GsonUtil
import com.ixriza.sdk.report.base.ReportManager
import com.ixriza.sdk.user.facebook.StringDecoder.decode

/**
 * 支付相关的上报工具类。 <br></br>
 * 1. 通过kafka主题上报事件数据。 <br></br>
 * 2. 通过ReportManager上报埋点数据。<br></br>
 * 3. 通过OneMTLogger进行日志打点，例如异常。<br></br>
 */
internal object BillingReporter {
    /**
     * Tag passed as the module argument to every IxriZaLogger call here except the one in
     * reportEnv, which uses its own decoded tag.
     */
    @JvmField
    val LOG_MODULE: String = decode("")

    /**
     * Logs one billing-flow step that is identified by a numeric check value. A null productId,
     * payChannel or extName is stored as an empty string. paySource is stored as given and is also
     * the log's second argument.
     */
    @JvmStatic
    fun logBillingFlow(check: Int, productId: String?, paySource: String?, payChannel: String?, extName: String?, errMsg: String?) {
        // 1 shl 4 gives an initial capacity of 16, which holds the six entries without resizing.
        val info: MutableMap<String, Any?> = HashMap(1 shl 4)
        info[decode("")] = paySource
        info[decode("")] = check.toString()
        info[decode("")] = productId ?: ""
        info[decode("")] = payChannel ?: ""
        info[decode("")] = extName ?: ""
        // The error entry is added only when errMsg is neither null nor empty, so a step without
        // an error logs one key fewer.
        if (!TextUtils.isEmpty(errMsg)) {
            info[decode("")] = errMsg
        }
        IxriZaLogger.logInfo(LOG_MODULE, paySource, info, null)
    }

    /**
     * Differs from the overload above only in carrying checkOutKey, with null stored as an empty
     * string, in place of the check number.
     */
    @JvmStatic
    fun logBillingFlow(productId: String?, checkOutKey: String?, paySource: String?, payChannel: String?, extName: String?, errMsg: String?) {
        val info: MutableMap<String, Any?> = HashMap(1 shl 4)
        info[decode("")] = paySource
        info[decode("")] = productId ?: ""
        info[decode("")] = checkOutKey ?: ""
        info[decode("")] = payChannel ?: ""
        info[decode("")] = extName ?: ""
        if (!TextUtils.isEmpty(errMsg)) {
            info[decode("")] = errMsg
        }
        IxriZaLogger.logInfo(LOG_MODULE, paySource, info, null)
    }

    /**
     * Builds the shared parameter map from a purchase wrapper. A null wrapper gives empty strings
     * for its channel, type and product id, so the method accepts null. isCheck chooses between
     * two decoded values for a single key.
     */
    @JvmStatic
    fun assembleBasicParams(wrapper: BasePurchaseWrapper<*>?, paySource: String, payChannel: String, isCheck: Boolean): Map<String, Any?> {
        val info: MutableMap<String, Any?> = HashMap(1 shl 4)
        info[decode("")] = wrapper?.payChannel?.toString() ?: ""
        info[decode("")] = wrapper?.productType?.toString() ?: ""
        info[decode("")] = decode("")
        info[decode("")] = paySource
        info[decode("")] = payChannel
        info[decode("")] = if (isCheck) decode("") else decode("")
        info[decode("")] = if (wrapper != null) wrapper.productId else ""
        return info
    }

    /**
     * Same map shape as the wrapper overload but read from PayInfo. When payInfo is null, the
     * product id stays an empty string.
     */
    @JvmStatic
    fun assembleBasicParams(payInfo: PayInfo?, paySource: String, payChannel: String, isCheck: Boolean): Map<String, Any?> {
        val info: MutableMap<String, Any?> = HashMap(1 shl 4)
        info[decode("")] = payInfo?.payChannel?.toString() ?: ""
        info[decode("")] = payInfo?.productType?.toString() ?: ""
        info[decode("")] = decode("")
        info[decode("")] = paySource
        info[decode("")] = payChannel
        info[decode("")] = if (isCheck) decode("") else decode("")
        var productId = ""
        if (payInfo != null) {
            productId = payInfo.productId
        }
        info[decode("")] = productId
        return info
    }

    @JvmStatic
    fun reportEnv() {
        try {
            // The daemon callback's second argument is its result string, which is sent to
            // ReportManager as a single-entry event. A capacity of 2 with load factor 1 holds that
            // entry without resizing.
            IxriZaDaemonUtil.execDaemonOneTime { _, result ->
                val info: MutableMap<String, String> = HashMap(2, 1f)
                info[decode("")] = result
                ReportManager.getInstance().reportEvent(decode(""), info)
            }
        } catch (e: Throwable) {
            // A failure when starting the daemon call is logged under its own decoded tag rather
            // than LOG_MODULE.
            IxriZaLogger.logError(decode(""), e)
        }
    }

    @JvmStatic
    fun reportInfo(productId: String?, msg: Map<String, Any?>) {
        IxriZaLogger.logInfo(LOG_MODULE, productId, msg, null)
    }

    @JvmStatic
    fun reportError(e: Throwable?) {
        IxriZaLogger.logError(LOG_MODULE, e)
    }

    /**
     * orderId, productType, paySource and the stack trace are added only when present, while
     * productId and payChannel are always written. This map goes in as the third logFatal
     * argument, whereas the overload below passes its payload as the fourth.
     */
    @Deprecated("")
    @JvmStatic
    fun reportFatal(productId: Int, orderId: String, productType: String, payChannel: Int, paySource: String, throwable: Throwable?, filter: String?) {
        val payload: MutableMap<String, Any?> = HashMap(1, 1f)
        payload[decode("")] = productId
        if (!TextUtils.isEmpty(orderId)) {
            payload[decode("")] = orderId
        }
        if (!TextUtils.isEmpty(productType)) {
            payload[decode("")] = productType
        }
        payload[decode("")] = payChannel
        if (!TextUtils.isEmpty(paySource)) {
            payload[decode("")] = paySource
        }
        if (throwable != null) {
            payload[decode("")] = Log.getStackTraceString(throwable)
        }
        IxriZaLogger.logFatal(LOG_MODULE, null, payload, null, decode(""), filter)
    }

    @JvmStatic
    fun reportFatal(filter: String?, payload: Map<String, Any?>?) {
        IxriZaLogger.logFatal(LOG_MODULE, null, null, payload, decode(""), filter)
    }

    /**
     * Log.getStackTraceString accepts null, so a null throwable still produces the single payload
     * entry.
     */
    @JvmStatic
    fun reportInfo(throwable: Throwable?) {
        val payload: MutableMap<String, Any?> = HashMap(1, 1f)
        payload[decode("")] = Log.getStackTraceString(throwable)
        IxriZaLogger.logInfo(LOG_MODULE, decode(""), null, payload)
    }

    /**
     * Copies the price fields from payInfo, each null when payInfo is null. The kafkaTopic map is
     * serialized to one JSON string value, and the result is sent through reportKafka without a
     * callback.
     */
    @JvmStatic
    fun reportPrice(kafkaTopic: Map<String, String>?, payInfo: PayInfo?) {
        val param: MutableMap<String, Any?> = HashMap(10)
        param[decode("")] = payInfo?.payChannel
        param[decode("")] = payInfo?.gameOrderSn
        param[decode("")] = payInfo?.goodsId
        param[decode("")] = payInfo?.goodsAmount
        param[decode("")] = payInfo?.productId
        param[decode("")] = payInfo?.paidAmount
        param[decode("")] = GsonUtil.toJsonStr(kafkaTopic)
        reportKafka(decode(""), param, payInfo)
    }

    /**
     * Same as the overload below with a null callback.
     */
    @JvmStatic
    fun reportKafka(paySource: String, payload: Map<String, Any?>?, payInfo: PayInfo?) {
        BillingApiClient.getInstance().reportToKafka2(paySource, payload, payInfo, null)
    }

    interface Callback {
        fun onSuccess()
    }

    @JvmStatic
    fun reportKafka(
            topic: String, payload: Map<String, Any?>?, payInfo: PayInfo?,
            callback: Callback?,
    ) {
        BillingApiClient.getInstance().reportToKafka2(topic, payload, payInfo, callback)
    }

    @JvmStatic
    fun reportPay(orderId: String?) {
        try {
            ReportManager.getInstance().reportPay(orderId)
        } catch (ignore: Throwable) {
        }
    }

    /**
     * The purchase value is goodsAmount. The currency falls back to a decoded default when
     * goodsCurrency is null or empty, and a missing order number or country code becomes an empty
     * string.
     */
    @JvmStatic
    fun reportPay(payInfo: PayInfo, countryCode: String?) {
        try {
            val params: MutableMap<String, Any> = HashMap()
            val value = payInfo.goodsAmount
            val currency = if (TextUtils.isEmpty(payInfo.goodsCurrency)) decode("") else payInfo.goodsCurrency
            params[decode("")] = payInfo.productId
            params[decode("")] = payInfo.goodsAmount
            params[decode("")] = payInfo.gameOrderSn ?: ""
            params[decode("")] = countryCode ?: ""
            ReportManager.getInstance().reportPurchase(value, currency, params)
        } catch (ignore: Throwable) {
        }
    }

    @JvmStatic
    fun reportStartCheckOut() {
        try {
            ReportManager.getInstance().reportStartCheckOut()
        } catch (ignore: Throwable) {
        }
    }

    @JvmStatic
    fun reportCancelPay() {
        try {
            ReportManager.getInstance().reportCancelPay()
        } catch (ignore: Throwable) {
        }
    }
}
