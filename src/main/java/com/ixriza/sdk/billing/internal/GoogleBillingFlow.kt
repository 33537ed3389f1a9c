package com.ixriza.sdk.billing.internal

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProxyBillingActivity
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.ixriza.sdk.billing.BillingReporter
import com.ixriza.sdk.billing.IxriZaPayment
import com.ixriza.sdk.billing.internal.google.GoogleCipher
import com.ixriza.sdk.billing.internal.google.GoogleConsumeFlow
import com.ixriza.sdk.billing.internal.google.GoogleRestoreFlow
import com.ixriza.sdk.billing.internal.google.GoogleRewardHelper
import com.ixriza.sdk.billing.internal.google.ResponseCodeFormatter
import com.ixriza.sdk.billing.internal.google.RestoreOrderFilter
import com.ixriza.sdk.billing.internal.util.CryptUtil
import com.ixriza.sdk.billing.model.PayInfo
import com.ixriza.sdk.billing.model.ProductInfo
import com.ixriza.sdk.component.util.LogUtil
import com.ixriza.sdk.core.IxriZaCore
import com.ixriza.sdk.core.util.GsonUtil
import com.ixriza.sdk.user.facebook.GetBillingConfigParams
import java.lang.ref.WeakReference
import java.util.Locale

internal class GoogleBillingFlow : BaseBillingFlow<Purchase>(), PurchasesUpdatedListener {

    @Volatile
    private var isConnected = false

    private val billingClient by lazy {
        return@lazy BillingClient.newBuilder(activity)
            .d()
            .setListener(this)
            .a()
    }


    private val onetimeProductDetails: MutableList<ProductDetails> = ArrayList()
    private val subsProductDetails: MutableList<ProductDetails> = ArrayList()

    private var activityRef: WeakReference<Activity>? = null

    private var currentPayInfo: PayInfo? = null

    private val activity: Activity
        get() = activityRef?.get() ?: IxriZaCore.getGameActivity()

    /**
     * 重连次数
     */
    private var connectionRetryCount = 0

    private val stateListener: BillingClientStateListener = object : BillingClientStateListener {
        override fun onBillingSetupFinished(billingResult: BillingResult) {
            if (billingResult.b() == BillingClient.BillingResponseCode.OK) {
                isConnected = true
                connectionRetryCount--
                billingClient.getBillingConfigAsync(
                    GetBillingConfigParams.newBuilder().build()
                ) { _, billingConfig ->
                    if (billingConfig != null) {
                        BillingReporter.logBillingFlow(
                            billingResult.b(),
                            billingResult.a(),
                            GoogleCipher.decode(""),
                            "",
                            "",
                            GoogleCipher.decode("") + billingConfig.countryCode
                        )
                    }
                }
            } else {
                if (reportCount < MAX_REPORT_LIMIT) {
                    // 当初始化失败时，上报BI
                    val params = BillingReporter.assembleBasicParams(
                        GooglePurchaseWrapper.empty,
                        billingResult.b().toString(),
                        billingResult.a(),
                        false,
                    )
                    BillingReporter.reportFatal(GoogleCipher.decode(""), params)
                    reportCount++
                }
            }
            if (!isInit) {
                purchaseCallback?.onInit()
                isInit = true
            }
            if (reportCount < MAX_REPORT_LIMIT) {
                BillingReporter.logBillingFlow(
                    billingResult.b(),
                    billingResult.a(),
                    GoogleCipher.decode(""),
                    "",
                    "",
                    null
                )
            }
            LogUtil.e(
                GoogleCipher.decode(""),
                GoogleCipher.decode("") + billingResult.b()
            )
        }

        override fun onBillingServiceDisconnected() {
            LogUtil.e(GoogleCipher.decode(""), Thread.currentThread().name)
            isConnected = false
            if (connectionRetryCount < 3) {
                if (connectionRetryCount < 0) {
                    connectionRetryCount = 0
                }
                connectionRetryCount++
            }
            try {
                // 重连延时随重连次数增加
                BillingManager.getInstance().mainHandler.postDelayed(
                    {
                        billingClient.startConnection(this)
                    },
                    connectionRetryCount * STEP.toLong()
                )
            } catch (t: Throwable) {
                BillingReporter.reportError(t)
            }
        }
    }

    override fun doPurchase(payInfo: PayInfo) {
        val pid = payInfo.productId
        currentPayInfo = payInfo
        val productType = GoogleCipher.decode(if (payInfo.productType == 0) "" else "")
        val builder = StringBuilder(GoogleCipher.decode(""))
        builder.append(productType)
        val skuDetails = querySkeDetailFromLocalCache(pid, productType)
        builder.append(GoogleCipher.decode(""))
        if (skuDetails == null) {
            builder.append(GoogleCipher.decode(""))
            querySkuDetailsAsync(listOf(payInfo.productId), productType, IxriZaPayment.ProductCallback { success, _ ->
                if (success) {
                    builder.append(GoogleCipher.decode(""))
                    BillingReporter.logBillingFlow(
                        0,
                        "",
                        GoogleCipher.decode(""),
                        payInfo.gameOrderSn,
                        "",
                        builder.toString()
                    )
                    val skuDetails = querySkeDetailFromLocalCache(payInfo.productId, productType)
                    if (skuDetails != null) {
                        launchPay(skuDetails, payInfo)
                    }
                } else {
                    builder.append(GoogleCipher.decode(""))
                    BillingReporter.logBillingFlow(
                        -1,
                        "",
                        GoogleCipher.decode(""),
                        payInfo.gameOrderSn,
                        "",
                        builder.toString()
                    )
                    purchaseCallback?.onComplete(1)
                }
            }, 1, false, payInfo)
        } else {
            builder.append(GoogleCipher.decode(""))
            BillingReporter.logBillingFlow(
                -1,
                "",
                GoogleCipher.decode(""),
                payInfo.gameOrderSn,
                "",
                builder.toString()
            )
            launchPay(skuDetails, payInfo)
        }
    }

    private fun querySkeDetailFromLocalCache(pid: String, productType: String): ProductDetails? {
        return if (TextUtils.equals(productType, GoogleCipher.decode(""))) {
            onetimeProductDetails.firstOrNull {
                pid == it.d()
            }
        } else {
            subsProductDetails.firstOrNull {
                pid == it.d()
            }
        }
    }

    private fun assembleQueryProductDetailsParams(productIds: List<String>, productType: String): QueryProductDetailsParams {
        val queryProductDetailsParams = ArrayList<QueryProductDetailsParams.Product>()
        queryProductDetailsParams.addAll(productIds.map {
            QueryProductDetailsParams.Product.a().b(it).c(productType).a()
        })
        return QueryProductDetailsParams.a()
            .setProductList(queryProductDetailsParams)
            .a()
    }

    private fun hasPendingOrders(purchaseList: List<Purchase>?): Boolean {
        return purchaseList?.firstOrNull { it.g() == Purchase.PurchaseState.PENDING } != null
    }

    private fun launchPay(skuDetails: ProductDetails, payInfo: PayInfo) {
        fillPayInfo(payInfo, skuDetails)
        // 上报服务端价格信息
        reportPrice(skuDetails, payInfo)
        val callbackString = CryptUtil.xorEncryptWithBase64(
            "${payInfo.zoneId}:${payInfo.serverId}:${payInfo.gameUid}:${payInfo.roleId}:${payInfo.goodsId}:${payInfo.goodsAmount}",
            64
        )
        if (TextUtils.isEmpty(callbackString)) {
            reportDeveloperPayload(null, payInfo, null, GoogleCipher.decode(""))
        }
        val gameOrderSn = payInfo.gameOrderSn
        val orderSnValid = !TextUtils.isEmpty(gameOrderSn) && gameOrderSn.length <= 64
        if (!orderSnValid) {
            reportDeveloperPayload(null, payInfo, null, GoogleCipher.decode(""))
        }
        val sub = BillingFlowParams.a()
        sub.setIsOfferPersonalized(true)
        sub.c(if (TextUtils.isEmpty(callbackString)) "" else callbackString)
        sub.d(if (!orderSnValid) "" else gameOrderSn)
        val params = if (skuDetails.e() == GoogleCipher.decode("")) {
            listOf(BillingFlowParams.ProductDetailsParams.a().setProductDetails(skuDetails).a())
        } else {
            val offerToken = skuDetails.f()?.firstOrNull()?.d() ?: ""
            if (offerToken.isEmpty()) {
                reportProductNotFound(
                    skuDetails.d(),
                    "",
                    GoogleCipher.decode(""),
                    GooglePurchaseWrapper.fromPayInfo(payInfo)
                )
            }
            listOf(BillingFlowParams.ProductDetailsParams.a().setProductDetails(skuDetails).setOfferToken(offerToken).a())
        }
        sub.setProductDetailsParamsList(params)
        val billingFlowParams = sub.a()
        activityRef?.get()?.let {
            val wrapper = GooglePurchaseWrapper.fromPayInfo(payInfo)
            saveCache(wrapper)
            val billingResult = billingClient.launchBillingFlow(it, billingFlowParams)
            reportDeveloperPayload(billingFlowParams, payInfo, null, GoogleCipher.decode("") + billingResult.b())
        }
    }

    private fun reportDeveloperPayload(
        billingFlowParams: BillingFlowParams?,
        payInfo: PayInfo?,
        purchase: Purchase?,
        tips: String
    ) {
        try {
            val result = StringBuilder(tips)
            var obfuscatedAccountId: String? = ""
            var obfuscatedProfileId: String? = ""
            if (billingFlowParams != null) {
                obfuscatedAccountId = billingFlowParams.d()
                obfuscatedProfileId = billingFlowParams.e()
            } else if (purchase != null) {
                val ai = purchase.a()
                if (ai != null) {
                    obfuscatedAccountId = ai.obfuscatedAccountId
                    obfuscatedProfileId = ai.obfuscatedProfileId
                }
            }
            result.append(obfuscatedAccountId)
                .append(GoogleCipher.decode(""))
                .append(obfuscatedProfileId)
            BillingReporter.logBillingFlow(
                0,
                "",
                GoogleCipher.decode(""),
                if (payInfo == null) "" else payInfo.gameOrderSn,
                purchase?.c() ?: "",
                result.toString()
            )
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    override fun requestProductList(productIds: List<String>, callback: IxriZaPayment.ProductCallback) {
        querySkuDetailsAsync(productIds, GoogleCipher.decode(""), callback, 0, true, null)
    }

    override fun requestSubscriptionList(productIds: List<String>, callback: IxriZaPayment.ProductCallback) {
        querySkuDetailsAsync(productIds, GoogleCipher.decode(""), callback, 0, true, null)
    }

    override fun getSubscriptionStatus(gameUid: String) {
    }

    /**
     * 查询商品信息，支持网络重试
     *
     * @param productIds productId 列表
     * @param cache 是否缓存
     * @param payInfo 游戏手动调用querySkuDetails时，payInfo为null
     */
    private fun querySkuDetailsAsync(
        productIds: List<String>,
        productType: String,
        callback: IxriZaPayment.ProductCallback,
        retryCount: Int,
        cache: Boolean,
        payInfo: PayInfo?
    ) {
        val queryProductDetailsParams = assembleQueryProductDetailsParams(productIds, productType)
        billingClient.queryProductDetailsAsync(
            queryProductDetailsParams
        ) { billingResult: BillingResult, list: List<ProductDetails> ->
            val productTypeFlag = if (GoogleCipher.decode("") != productType) 1 else 0
            if (billingResult.b() == BillingClient.BillingResponseCode.OK && list.isNotEmpty()) {
                reportGetProductInfoResult(
                    productIds,
                    GoogleCipher.decode(""),
                    "",
                    GooglePurchaseWrapper.empty,
                    productTypeFlag,
                    true
                )
                callback.onComplete(true, convert(list))
                if (cache) {
                    if (TextUtils.equals(productType, GoogleCipher.decode(""))) {
                        onetimeProductDetails.clear()
                        onetimeProductDetails.addAll(list)
                    } else {
                        subsProductDetails.clear()
                        subsProductDetails.addAll(list)
                    }
                } else {
                    if (TextUtils.equals(productType, GoogleCipher.decode(""))) {
                        onetimeProductDetails.addAll(list)
                    } else {
                        subsProductDetails.addAll(list)
                    }
                }
            } else {
                if (retryCount > 1) {
                    payInfo?.run {
                        reportProductNotFound(productId, "", "", GooglePurchaseWrapper.fromPayInfo(this))
                    }
                    reportGetProductInfoResult(
                        productIds,
                        billingResult.b().toString(),
                        billingResult.a(),
                        GooglePurchaseWrapper.empty,
                        productTypeFlag,
                        false,
                    )
                    callback.onComplete(false, null)
                } else {
                    querySkuDetailsAsync(
                        productIds,
                        productType,
                        callback,
                        retryCount + 1,
                        cache,
                        payInfo,
                    )
                }
            }
        }
    }

    private fun fillPayInfo(payInfo: PayInfo, productDetails: ProductDetails) {
        if (productDetails.e() == GoogleCipher.decode("")) {
            productDetails.c()?.let {
                val price = it.b().div(1000000.0)
                payInfo.paidAmount = price.toString()
                payInfo.paidCurrency = it.c()
            }
        } else {
            val subscriptionList = productDetails.f()?.flatMap { offer ->
                offer.e().a()
            } ?: emptyList()
            payInfo.pricingList = subscriptionList.map { GsonUtil.toJsonStr(it) }
        }
    }

    private fun convert(list: List<ProductDetails>?): List<ProductInfo>? {
        if (list == null) return null
        val converted: MutableList<ProductInfo> = ArrayList(list.size)
        for (detail in list) {
            if (detail.e() == GoogleCipher.decode("")) {
                detail.c()?.let { oneTimePurchaseOfferDetails ->
                    converted.add(
                        ProductInfo(
                            oneTimePurchaseOfferDetails.c(),
                            oneTimePurchaseOfferDetails.a(),
                            String.format(
                                Locale.ENGLISH,
                                GoogleCipher.decode(""),
                                oneTimePurchaseOfferDetails.b().div(1000000.0)
                            ),
                            detail.d(),
                            detail.g(),
                            0
                        )
                    )
                }
            } else {
                detail.f()?.firstOrNull()
                    ?.e()?.a()?.firstOrNull()?.let { pricingPhases ->
                        converted.add(
                            ProductInfo(
                                pricingPhases.e(),
                                pricingPhases.c(),
                                String.format(
                                    Locale.ENGLISH,
                                    GoogleCipher.decode(""),
                                    pricingPhases.d().div(1000000.0)
                                ),
                                detail.d(),
                                detail.g(),
                                1
                            )
                        )
                    }
            }
        }
        return converted
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchaseList: List<Purchase>?) {
        LogUtil.e(
            GoogleCipher.decode("") + billingResult.b(),
            Thread.currentThread().name
        )
        logBillingResult(billingResult, currentPayInfo, purchaseList)
        when (billingResult.b()) {
            BillingClient.BillingResponseCode.OK -> {
                if (hasPendingOrders(purchaseList)) {
                    purchaseCallback?.onComplete(11)
                    currentPayInfo?.let {
                        // 上报BI
                        val validWrappers = GooglePurchaseWrapper.queryWrappers(
                            billingRepository,
                            purchaseList,
                            it.productType
                        )
                        reportPurchaseResult(billingResult.b(), validWrappers)
                        val pendingWrappers = GooglePurchaseWrapper.queryWrappers(
                            billingRepository,
                            purchaseList?.filter { item -> item.g() != Purchase.PurchaseState.PENDING },
                            it.productType
                        )
                        // 上报回调
                        createValidateFlow(null).validate(pendingWrappers, it, false)
                        currentPayInfo = null
                    }
                } else {
                    purchaseCallback?.onComplete(0)
                    currentPayInfo?.let {
                        // 上报BI
                        val validWrappers = GooglePurchaseWrapper.queryWrappers(
                            billingRepository,
                            purchaseList,
                            it.productType
                        )
                        reportPurchaseResult(billingResult.b(), validWrappers)
                        // 上报服务端
                        createValidateFlow(null).validate(validWrappers, it, false)
                        currentPayInfo = null
                    } ?: doRestoreTransaction()
                }
            }
            else -> {
                purchaseCallback?.run {
                    if (billingResult.b() != BillingClient.BillingResponseCode.USER_CANCELED) {
                        currentPayInfo?.let {
                            val validWrappers = GooglePurchaseWrapper.queryWrappers(
                                billingRepository,
                                purchaseList,
                                it.productType
                            )
                            // 上报BI
                            reportPurchaseResult(billingResult.b(), validWrappers)
                            // 上报平台错误
                            validWrappers?.let { wrappers ->
                                wrappers.forEach { wrapper ->
                                    reportPlatformError(
                                        billingResult.b().toString(),
                                        billingResult.a(),
                                        wrapper
                                    )
                                }
                            } ?: reportPlatformError(
                                billingResult.b().toString(),
                                billingResult.a(),
                                GooglePurchaseWrapper.fromPayInfo(it)
                            )
                        }
                    }
                    when (billingResult.b()) {
                        BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED -> {
                            purchaseCallback?.onComplete(4)
                        }
                        BillingClient.BillingResponseCode.NETWORK_ERROR,
                        BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE -> {
                            purchaseCallback?.onComplete(6)
                        }
                        BillingClient.BillingResponseCode.USER_CANCELED -> {
                            purchaseCallback?.onComplete(2)
                            currentPayInfo?.let { payInfo ->
                                if (payInfo.productType == 0) {
                                    BillingReporter.reportCancelPay()
                                }
                            }
                        }
                        BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> {
                            purchaseCallback?.onComplete(7)
                        }
                        BillingClient.BillingResponseCode.ITEM_UNAVAILABLE -> {
                            purchaseCallback?.onComplete(1)
                        }
                        BillingClient.BillingResponseCode.DEVELOPER_ERROR -> {
                            purchaseCallback?.onComplete(3)
                        }
                        BillingClient.BillingResponseCode.ERROR -> {
                            purchaseCallback?.onComplete(5)
                        }
                        BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                            currentPayInfo?.let {
                                val restoreFlow = createRestoreFlow(it, false)
                                submitRestoreFlow(restoreFlow)
                                if (it.productType == 0) {
                                    purchaseCallback?.onComplete(10)
                                }
                            } ?: purchaseCallback?.onComplete(8)
                        }
                        else -> {
                            purchaseCallback?.onComplete(5)
                        }
                    }
                }
                currentPayInfo = null
            }
        }
    }

    override fun createConsumeFlow(): BaseConsumeFlow<Purchase> {
        return GoogleConsumeFlow(this, billingClient)
    }

    override fun createRestoreFlow(payInfo: PayInfo?, userInitiate: Boolean): BaseRestoreFlow<Purchase> {
        return GoogleRestoreFlow(this, payInfo, userInitiate, billingClient).apply {
            addOrderFilter(RestoreOrderFilter())
        }
    }

    override fun processReward() {
        if (GoogleRewardHelper.hasReward()) {
            LogUtil.e(GoogleCipher.decode(""))
        }
    }

    override fun init(activity: Activity, proxy: PurchaseCallbackProxy) {
        super.init(activity, proxy)
        GoogleRewardHelper.init(activity)
        this.activityRef = WeakReference(activity)
        billingClient.startConnection(stateListener)
        activity.application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            }

            override fun onActivityStarted(activity: Activity) {
            }

            override fun onActivityResumed(activity: Activity) {
            }

            override fun onActivityPaused(activity: Activity) {
            }

            override fun onActivityStopped(activity: Activity) {
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
            }

            override fun onActivityDestroyed(activity: Activity) {
                if (ProxyBillingActivity::class.java.name == activity.javaClass.name) {
                    // googleplay选择充值方式页面关闭，订单如果没拉起google或支付失败上报
                    val params = BillingReporter.assembleBasicParams(
                        GooglePurchaseWrapper.fromPayInfo(currentPayInfo),
                        GoogleCipher.decode(""),
                        "",
                        true,
                    )
                    BillingReporter.reportInfo(GoogleCipher.decode(""), params)
                    purchaseCallback?.onComplete(1000)
                }
            }
        })
    }

    override fun openSubsManagePage(activity: Activity) {
        try {
            val i = Intent(GoogleCipher.decode(""))
            i.data = Uri.parse(GoogleCipher.decode(""))
            activity.startActivity(i)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun reportPurchaseResult(responseCode: Int, purchaseWrappers: List<BasePurchaseWrapper<Purchase>>?) {
        purchaseWrappers?.forEach {
            BillingReporter.reportKafka(
                GoogleCipher.decode(""),
                mapOf(
                    Pair(GoogleCipher.decode(""), it.payChannel),
                    Pair(GoogleCipher.decode(""), it.payInfo.gameOrderSn),
                    Pair(GoogleCipher.decode(""), it.orderId),
                    Pair(GoogleCipher.decode(""), it.payInfo.goodsId),
                    Pair(GoogleCipher.decode(""), it.payInfo.goodsAmount),
                    Pair(GoogleCipher.decode(""), it.payInfo.productId),
                    Pair(GoogleCipher.decode(""), it.payInfo.paidAmount),
                    Pair(GoogleCipher.decode(""), it.purchaseState),
                    Pair(GoogleCipher.decode(""), ResponseCodeFormatter.format(responseCode)),
                ),
                it.payInfo,
            )
            reportDeveloperPayload(null, it.payInfo, it.purchase, GoogleCipher.decode(""))
        }
    }

    private fun reportPrice(productDetails: ProductDetails, payInfo: PayInfo) {
        if (productDetails.e() == GoogleCipher.decode("")) {
            val params = HashMap<String, String>(6)
            productDetails.c()?.let {
                params[GoogleCipher.decode("")] = ""
                params[GoogleCipher.decode("")] = ""
                params[GoogleCipher.decode("")] = it.b().toString()
                params[GoogleCipher.decode("")] = it.a()
            }
            BillingReporter.reportPrice(params, payInfo)
        } else {
            productDetails.f()?.forEach {
                it.e().a().forEach { pricePhase ->
                    val params = HashMap<String, String>(6)
                    params[GoogleCipher.decode("")] = ""
                    params[GoogleCipher.decode("")] = ""
                    params[GoogleCipher.decode("")] = pricePhase.d().toString()
                    params[GoogleCipher.decode("")] = pricePhase.c()
                    BillingReporter.reportPrice(params, payInfo)
                }
            }
        }
    }

    private fun logBillingResult(btResult: BillingResult, payInfo: PayInfo?, purchaseList: List<Purchase>?) {
        payInfo?.run {
            val purchaseWrappers = GooglePurchaseWrapper.queryWrappers(billingRepository, purchaseList, this.productType)
            purchaseWrappers?.forEach { wrapper ->
                reportPurchaseResult(btResult.b().toString(), btResult.a(), wrapper, btResult.b() == BillingClient.BillingResponseCode.OK)
            } ?: reportPurchaseResult(btResult.b().toString(), btResult.a(), GooglePurchaseWrapper.fromPayInfo(this), btResult.b() == BillingClient.BillingResponseCode.OK)
        }
    }

    companion object {
        private var isInit = false

        private const val STEP = 10000
        private const val MAX_REPORT_LIMIT = 5
        private var reportCount = 0
        private val SEPARATOR = GoogleCipher.decode("")
    }
}
