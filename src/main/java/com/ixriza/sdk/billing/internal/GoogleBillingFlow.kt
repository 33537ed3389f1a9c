/*
 * Runs Google Play Billing for the SDK. It connects a BillingClient, fetches product details,
 * launches purchases and turns each library result into a numeric callback code plus BI reports.
 * init must run first: it stores the activity that the lazily built client is created from, starts
 * the connection through stateListener and registers a lifecycle watcher. doPurchase resolves
 * ProductDetails from the in-memory caches, or from querySkuDetailsAsync on a miss. launchPay then
 * fills the PayInfo, reports prices and launches the flow, keeping the PayInfo in currentPayInfo.
 * onPurchasesUpdated reads and then clears currentPayInfo and passes purchases to the validate or
 * restore flow.
 */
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
import com.android.billingclient.api.GetBillingConfigParams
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
import java.lang.ref.WeakReference
import java.util.Locale

/**
 * Acts as its own PurchasesUpdatedListener, so every purchase result from billingClient arrives in
 * onPurchasesUpdated on this instance.
 */
internal class GoogleBillingFlow : BaseBillingFlow<Purchase>(), PurchasesUpdatedListener {

    @Volatile
    private var isConnected = false

    /**
     * Built on first access from the activity getter; init sets activityRef before startConnection
     * first touches it, so the client is tied to the activity passed to init.
     */
    private val billingClient by lazy {
        return@lazy BillingClient.newBuilder(activity)
            .enablePendingPurchases()
            .setListener(this)
            .build()
    }


    /**
     * In-memory ProductDetails caches, one per product type, filled by querySkuDetailsAsync and
     * searched by querySkeDetailFromLocalCache.
     */
    private val onetimeProductDetails: MutableList<ProductDetails> = ArrayList()
    private val subsProductDetails: MutableList<ProductDetails> = ArrayList()

    private var activityRef: WeakReference<Activity>? = null

    /**
     * PayInfo of the purchase in progress; set by doPurchase and cleared once onPurchasesUpdated
     * has handled a result, so a result that arrives while it is null is treated as not started
     * here.
     */
    private var currentPayInfo: PayInfo? = null

    /**
     * Falls back to the core game activity when no activity was stored or the weak reference has
     * been cleared.
     */
    private val activity: Activity
        get() = activityRef?.get() ?: IxriZaCore.getGameActivity()

    /**
     * 重连次数
     */
    private var connectionRetryCount = 0

    /**
     * Connection callbacks; the same object is passed again on each reconnect, so retries keep
     * going through these handlers.
     */
    private val stateListener: BillingClientStateListener = object : BillingClientStateListener {
        override fun onBillingSetupFinished(billingResult: BillingResult) {
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                isConnected = true
                // Lowers the reconnect counter after a recovery; onBillingServiceDisconnected
                // clamps it back to zero if it has gone negative.
                connectionRetryCount--
                billingClient.getBillingConfigAsync(
                    GetBillingConfigParams.newBuilder().build()
                ) { _, billingConfig ->
                    if (billingConfig != null) {
                        // The country code is reported only when the config query returns a
                        // non-null config.
                        BillingReporter.logBillingFlow(
                            billingResult.responseCode,
                            billingResult.debugMessage,
                            GoogleCipher.decrypt(""),
                            "",
                            "",
                            GoogleCipher.decrypt("") + billingConfig.countryCode
                        )
                    }
                }
            } else {
                // reportCount lives in the companion object, so at most MAX_REPORT_LIMIT (5) fatal
                // setup reports are sent per process, across all instances and reconnects.
                if (reportCount < MAX_REPORT_LIMIT) {
                    // 当初始化失败时，上报BI
                    val params = BillingReporter.assembleBasicParams(
                        GooglePurchaseWrapper.getEmpty(),
                        billingResult.responseCode.toString(),
                        billingResult.debugMessage,
                        false,
                    )
                    BillingReporter.reportFatal(GoogleCipher.decrypt(""), params)
                    reportCount++
                }
            }
            // onInit fires once per process on the first setup result, whether that result is
            // success or failure; isInit is companion state, so later reconnects do not repeat it.
            if (!isInit) {
                purchaseCallback?.onInit()
                isInit = true
            }
            // Shares the counter with the fatal report, so once five setup failures have been
            // reported this log stops for successful setups as well.
            if (reportCount < MAX_REPORT_LIMIT) {
                BillingReporter.logBillingFlow(
                    billingResult.responseCode,
                    billingResult.debugMessage,
                    GoogleCipher.decrypt(""),
                    "",
                    "",
                    null
                )
            }
            LogUtil.e(
                GoogleCipher.decrypt(""),
                GoogleCipher.decrypt("") + billingResult.responseCode
            )
        }

        override fun onBillingServiceDisconnected() {
            LogUtil.e(GoogleCipher.decrypt(""), Thread.currentThread().name)
            isConnected = false
            // Resets a negative counter, then raises it to at most 3. Example: counter 0 becomes 1
            // and the delay is 10000 ms; after three failed setups it stays at 3 and the delay is
            // 30000 ms.
            if (connectionRetryCount < 3) {
                if (connectionRetryCount < 0) {
                    connectionRetryCount = 0
                }
                connectionRetryCount++
            }
            // The reconnect is posted to the main handler; any throwable from posting is reported
            // instead of being thrown into the library's callback.
            try {
                // 重连延时随重连次数增加
                BillingManager.getInstance().mainHandler.postDelayed(
                    {
                        // this refers to the enclosing listener object, because the lambda has no
                        // receiver of its own.
                        billingClient.startConnection(this)
                    },
                    connectionRetryCount * STEP.toLong()
                )
            } catch (t: Throwable) {
                BillingReporter.reportError(t)
            }
        }
    }

    /**
     * Checks the cache first. On a miss it queries Google with retryCount 1 and cache false, and
     * reports failure with code 1 when the query fails.
     */
    override fun doPurchase(payInfo: PayInfo) {
        val pid = payInfo.productId
        currentPayInfo = payInfo
        val productType = GoogleCipher.decrypt(if (payInfo.productType == 0) "" else "")
        // builder collects a trace of the branch taken, sent as the last field of logBillingFlow.
        val builder = StringBuilder(GoogleCipher.decrypt(""))
        builder.append(productType)
        val skuDetails = querySkeDetailFromLocalCache(pid, productType)
        builder.append(GoogleCipher.decrypt(""))
        if (skuDetails == null) {
            builder.append(GoogleCipher.decrypt(""))
            // Starting at retryCount 1 means attempt 1 fails, the retry runs with 2, and a second
            // failure exceeds 1 and ends the query, so there are at most two attempts.
            querySkuDetailsAsync(listOf(payInfo.productId), productType, IxriZaPayment.ProductCallback { success, _ ->
                if (success) {
                    builder.append(GoogleCipher.decrypt(""))
                    BillingReporter.logBillingFlow(
                        0,
                        "",
                        GoogleCipher.decrypt(""),
                        payInfo.gameOrderSn,
                        "",
                        builder.toString()
                    )
                    val skuDetails = querySkeDetailFromLocalCache(payInfo.productId, productType)
                    if (skuDetails != null) {
                        launchPay(skuDetails, payInfo)
                    }
                } else {
                    builder.append(GoogleCipher.decrypt(""))
                    BillingReporter.logBillingFlow(
                        -1,
                        "",
                        GoogleCipher.decrypt(""),
                        payInfo.gameOrderSn,
                        "",
                        builder.toString()
                    )
                    purchaseCallback?.onComplete(1)
                }
            }, 1, false, payInfo)
        } else {
            builder.append(GoogleCipher.decrypt(""))
            BillingReporter.logBillingFlow(
                -1,
                "",
                GoogleCipher.decrypt(""),
                payInfo.gameOrderSn,
                "",
                builder.toString()
            )
            // On a cache hit, pay is launched straight away without a network query.
            launchPay(skuDetails, payInfo)
        }
    }

    /**
     * Searches onetimeProductDetails when productType equals the compared value, otherwise
     * subsProductDetails; the first entry with a matching productId wins.
     */
    private fun querySkeDetailFromLocalCache(pid: String, productType: String): ProductDetails? {
        return if (TextUtils.equals(productType, GoogleCipher.decrypt(""))) {
            onetimeProductDetails.firstOrNull {
                pid == it.productId
            }
        } else {
            subsProductDetails.firstOrNull {
                pid == it.productId
            }
        }
    }

    /**
     * Builds one QueryProductDetailsParams.Product per id, all with the same productType, so a
     * single query never mixes types.
     */
    private fun assembleQueryProductDetailsParams(productIds: List<String>, productType: String): QueryProductDetailsParams {
        val queryProductDetailsParams = ArrayList<QueryProductDetailsParams.Product>()
        queryProductDetailsParams.addAll(productIds.map {
            QueryProductDetailsParams.Product.newBuilder().setProductId(it).setProductType(productType).build()
        })
        return QueryProductDetailsParams.newBuilder()
            .setProductList(queryProductDetailsParams)
            .build()
    }

    /**
     * True when any purchase is PENDING; a null or empty list gives false.
     */
    private fun hasPendingOrders(purchaseList: List<Purchase>?): Boolean {
        return purchaseList?.firstOrNull { it.purchaseState == Purchase.PurchaseState.PENDING } != null
    }

    private fun launchPay(skuDetails: ProductDetails, payInfo: PayInfo) {
        fillPayInfo(payInfo, skuDetails)
        // 上报服务端价格信息
        reportPrice(skuDetails, payInfo)
        // Joins six PayInfo fields with colons and passes them, together with 64, to CryptUtil; an
        // empty result is reported, and an empty account id is sent in its place below.
        val callbackString = CryptUtil.xorEncryptWithBase64(
            "${payInfo.zoneId}:${payInfo.serverId}:${payInfo.gameUid}:${payInfo.roleId}:${payInfo.goodsId}:${payInfo.goodsAmount}",
            64
        )
        if (TextUtils.isEmpty(callbackString)) {
            reportDeveloperPayload(null, payInfo, null, GoogleCipher.decrypt(""))
        }
        val gameOrderSn = payInfo.gameOrderSn
        // The order sn is used as the profile id only if it is non-empty and at most 64
        // characters. Example: a 65-character sn fails, is reported, and an empty profile id is
        // sent.
        val orderSnValid = !TextUtils.isEmpty(gameOrderSn) && gameOrderSn.length <= 64
        if (!orderSnValid) {
            reportDeveloperPayload(null, payInfo, null, GoogleCipher.decrypt(""))
        }
        val sub = BillingFlowParams.newBuilder()
        sub.setIsOfferPersonalized(true)
        val accountId = if (TextUtils.isEmpty(callbackString)) "" else callbackString
        val profileId = if (!orderSnValid) "" else gameOrderSn
        sub.setObfuscatedAccountId(accountId)
        sub.setObfuscatedProfileId(profileId)
        // Products whose type equals the compared value need no offer token. Others take the first
        // subscription offer's token, or an empty one, which is reported as product-not-found.
        val params = if (skuDetails.productType == GoogleCipher.decrypt("")) {
            listOf(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(skuDetails).build())
        } else {
            val offerToken = skuDetails.subscriptionOfferDetails?.firstOrNull()?.offerToken ?: ""
            if (offerToken.isEmpty()) {
                reportProductNotFound(
                    skuDetails.productId,
                    "",
                    GoogleCipher.decrypt(""),
                    GooglePurchaseWrapper.fromPayInfo(payInfo)
                )
            }
            listOf(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(skuDetails).setOfferToken(offerToken).build())
        }
        sub.setProductDetailsParamsList(params)
        val billingFlowParams = sub.build()
        // Reads activityRef directly, not the fallback getter, so nothing is cached, launched or
        // reported when the stored activity is gone.
        activityRef?.get()?.let {
            val wrapper = GooglePurchaseWrapper.fromPayInfo(payInfo)
            // The wrapper is saved before launchBillingFlow, so it is stored before any purchase
            // result can arrive.
            saveCache(wrapper)
            val billingResult = billingClient.launchBillingFlow(it, billingFlowParams)
            // Logs the ids actually sent plus the launch response code; the purchase outcome
            // arrives later through onPurchasesUpdated.
            reportDeveloperPayload(Pair(accountId, profileId), payInfo, null, GoogleCipher.decrypt("") + billingResult.responseCode)
        }
    }

    private fun reportDeveloperPayload(
        accountIds: Pair<String, String>?,
        payInfo: PayInfo?,
        purchase: Purchase?,
        tips: String
    ) {
        try {
            val result = StringBuilder(tips)
            var obfuscatedAccountId: String? = ""
            var obfuscatedProfileId: String? = ""
            if (accountIds != null) {
                obfuscatedAccountId = accountIds.first
                obfuscatedProfileId = accountIds.second
            } else if (purchase != null) {
                val ai = purchase.accountIdentifiers
                if (ai != null) {
                    obfuscatedAccountId = ai.obfuscatedAccountId
                    obfuscatedProfileId = ai.obfuscatedProfileId
                }
            }
            result.append(obfuscatedAccountId)
                .append(GoogleCipher.decrypt(""))
                .append(obfuscatedProfileId)
            BillingReporter.logBillingFlow(
                0,
                "",
                GoogleCipher.decrypt(""),
                if (payInfo == null) "" else payInfo.gameOrderSn,
                purchase?.orderId ?: "",
                result.toString()
            )
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    /**
     * Starts at retryCount 0 with cache true, so a failing query gets up to three attempts (0, 1,
     * 2) and a success replaces that type's cache.
     */
    override fun requestProductList(productIds: List<String>, callback: IxriZaPayment.ProductCallback) {
        querySkuDetailsAsync(productIds, GoogleCipher.decrypt(""), callback, 0, true, null)
    }

    /**
     * Same retry and cache rules as requestProductList, with a different type string.
     */
    override fun requestSubscriptionList(productIds: List<String>, callback: IxriZaPayment.ProductCallback) {
        querySkuDetailsAsync(productIds, GoogleCipher.decrypt(""), callback, 0, true, null)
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
        // On failure it calls itself from the library callback. Success needs response OK and a
        // non-empty list, so an OK with no products also counts as a failure and is retried.
        val queryProductDetailsParams = assembleQueryProductDetailsParams(productIds, productType)
        billingClient.queryProductDetailsAsync(
            queryProductDetailsParams
        ) { billingResult: BillingResult, list: List<ProductDetails> ->
            val productTypeFlag = if (GoogleCipher.decrypt("") != productType) 1 else 0
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && list.isNotEmpty()) {
                reportGetProductInfoResult(
                    productIds,
                    GoogleCipher.decrypt(""),
                    "",
                    GooglePurchaseWrapper.getEmpty(),
                    productTypeFlag,
                    true
                )
                // The caller gets converted ProductInfo, which can be shorter than list because
                // products without price details are dropped.
                callback.onComplete(true, convert(list))
                // cache true replaces that type's cache. cache false appends and keeps earlier
                // entries, and lookups return the first match.
                if (cache) {
                    if (TextUtils.equals(productType, GoogleCipher.decrypt(""))) {
                        onetimeProductDetails.clear()
                        onetimeProductDetails.addAll(list)
                    } else {
                        subsProductDetails.clear()
                        subsProductDetails.addAll(list)
                    }
                } else {
                    if (TextUtils.equals(productType, GoogleCipher.decrypt(""))) {
                        onetimeProductDetails.addAll(list)
                    } else {
                        subsProductDetails.addAll(list)
                    }
                }
            } else {
                // Gives up when the attempt that just failed had retryCount above 1.
                // Product-not-found is reported only for purchase-driven queries, where payInfo is
                // non-null.
                if (retryCount > 1) {
                    payInfo?.run {
                        reportProductNotFound(productId, "", "", GooglePurchaseWrapper.fromPayInfo(this))
                    }
                    reportGetProductInfoResult(
                        productIds,
                        billingResult.responseCode.toString(),
                        billingResult.debugMessage,
                        GooglePurchaseWrapper.getEmpty(),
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

    /**
     * Writes price data back into PayInfo: micros divided by 1,000,000, e.g. 4990000 becomes 4.99
     * and is stored as "4.99". Subscriptions instead get every pricing phase of every offer as
     * JSON strings.
     */
    private fun fillPayInfo(payInfo: PayInfo, productDetails: ProductDetails) {
        if (productDetails.productType == GoogleCipher.decrypt("")) {
            productDetails.oneTimePurchaseOfferDetails?.let {
                val price = it.priceAmountMicros.div(1000000.0)
                payInfo.paidAmount = price.toString()
                payInfo.paidCurrency = it.priceCurrencyCode
            }
        } else {
            val subscriptionList = productDetails.subscriptionOfferDetails?.flatMap { offer ->
                offer.pricingPhases.pricingPhaseList
            } ?: emptyList()
            payInfo.pricingList = subscriptionList.map { GsonUtil.toJsonStr(it) }
        }
    }

    /**
     * Maps each ProductDetails to a ProductInfo with type 0 or 1; subscriptions use the first
     * phase of the first offer. The price string uses Locale.ENGLISH, so the decimal separator
     * does not follow the device locale.
     */
    private fun convert(list: List<ProductDetails>?): List<ProductInfo>? {
        if (list == null) return null
        val converted: MutableList<ProductInfo> = ArrayList(list.size)
        for (detail in list) {
            if (detail.productType == GoogleCipher.decrypt("")) {
                detail.oneTimePurchaseOfferDetails?.let { oneTimePurchaseOfferDetails ->
                    converted.add(
                        ProductInfo(
                            oneTimePurchaseOfferDetails.priceCurrencyCode,
                            oneTimePurchaseOfferDetails.formattedPrice,
                            String.format(
                                Locale.ENGLISH,
                                GoogleCipher.decrypt(""),
                                oneTimePurchaseOfferDetails.priceAmountMicros.div(1000000.0)
                            ),
                            detail.productId,
                            detail.title,
                            0
                        )
                    )
                }
            } else {
                detail.subscriptionOfferDetails?.firstOrNull()
                    ?.pricingPhases?.pricingPhaseList?.firstOrNull()?.let { pricingPhases ->
                        converted.add(
                            ProductInfo(
                                pricingPhases.priceCurrencyCode,
                                pricingPhases.formattedPrice,
                                String.format(
                                    Locale.ENGLISH,
                                    GoogleCipher.decrypt(""),
                                    pricingPhases.priceAmountMicros.div(1000000.0)
                                ),
                                detail.productId,
                                detail.title,
                                1
                            )
                        )
                    }
            }
        }
        return converted
    }

    /**
     * Handles every result for flows launched by billingClient. currentPayInfo is null after every
     * branch, so each result is matched to at most one doPurchase call.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchaseList: List<Purchase>?) {
        LogUtil.e(
            GoogleCipher.decrypt("") + billingResult.responseCode,
            Thread.currentThread().name
        )
        // Logged before branching, so every response code, including cancels, is recorded against
        // the current PayInfo.
        logBillingResult(billingResult, currentPayInfo, purchaseList)
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                // Any pending purchase makes the whole result code 11; BI gets all purchases, but
                // only purchases not in PENDING state go on to validation.
                if (hasPendingOrders(purchaseList)) {
                    purchaseCallback?.onComplete(11)
                    currentPayInfo?.let {
                        // 上报BI
                        val validWrappers = GooglePurchaseWrapper.queryWrappers(
                            billingRepository,
                            purchaseList,
                            it.productType
                        )
                        reportPurchaseResult(billingResult.responseCode, validWrappers)
                        // pendingWrappers is built from the purchases whose state is not PENDING.
                        val pendingWrappers = GooglePurchaseWrapper.queryWrappers(
                            billingRepository,
                            purchaseList?.filter { item -> item.purchaseState != Purchase.PurchaseState.PENDING },
                            it.productType
                        )
                        // 上报回调
                        createValidateFlow(null).processPurchases(pendingWrappers, it, false)
                        currentPayInfo = null
                    }
                } else {
                    purchaseCallback?.onComplete(0)
                    // Without a currentPayInfo, the purchase was not started by doPurchase here,
                    // so a restore runs instead of validation.
                    currentPayInfo?.let {
                        // 上报BI
                        val validWrappers = GooglePurchaseWrapper.queryWrappers(
                            billingRepository,
                            purchaseList,
                            it.productType
                        )
                        reportPurchaseResult(billingResult.responseCode, validWrappers)
                        // 上报服务端
                        createValidateFlow(null).processPurchases(validWrappers, it, false)
                        currentPayInfo = null
                    } ?: doRestoreTransaction()
                }
            }
            else -> {
                // With no callback registered, nothing is reported or signalled; currentPayInfo is
                // still cleared below.
                purchaseCallback?.run {
                    // Cancels skip the BI and platform error reports. For other errors, one
                    // platform error is sent per wrapper, or one built from PayInfo when no
                    // wrappers are found.
                    if (billingResult.responseCode != BillingClient.BillingResponseCode.USER_CANCELED) {
                        currentPayInfo?.let {
                            val validWrappers = GooglePurchaseWrapper.queryWrappers(
                                billingRepository,
                                purchaseList,
                                it.productType
                            )
                            // 上报BI
                            reportPurchaseResult(billingResult.responseCode, validWrappers)
                            // 上报平台错误
                            validWrappers?.let { wrappers ->
                                wrappers.forEach { wrapper ->
                                    reportPlatformError(
                                        billingResult.responseCode.toString(),
                                        billingResult.debugMessage,
                                        wrapper
                                    )
                                }
                            } ?: reportPlatformError(
                                billingResult.responseCode.toString(),
                                billingResult.debugMessage,
                                GooglePurchaseWrapper.fromPayInfo(it)
                            )
                        }
                    }
                    // Maps library codes to SDK callback codes; any code not listed falls through
                    // to 5, the same as ERROR.
                    when (billingResult.responseCode) {
                        BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED -> {
                            purchaseCallback?.onComplete(4)
                        }
                        BillingClient.BillingResponseCode.NETWORK_ERROR,
                        BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE -> {
                            purchaseCallback?.onComplete(6)
                        }
                        BillingClient.BillingResponseCode.USER_CANCELED -> {
                            purchaseCallback?.onComplete(2)
                            // The cancel report is sent only for productType 0 purchases.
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
                        // With a known PayInfo, an owned item is restored, and code 10 is sent
                        // only for productType 0, so other types get no callback here. Without a
                        // PayInfo the result is code 8.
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

    /**
     * Consume and restore flows receive this instance's billingClient, so they share its
     * connection.
     */
    override fun createConsumeFlow(): BaseConsumeFlow<Purchase> {
        return GoogleConsumeFlow(this, billingClient)
    }

    override fun createRestoreFlow(payInfo: PayInfo?, userInitiate: Boolean): BaseRestoreFlow<Purchase> {
        // Each restore flow gets a fresh RestoreOrderFilter.
        return GoogleRestoreFlow(this, payInfo, userInitiate, billingClient).apply {
            addOrderFilter(RestoreOrderFilter())
        }
    }

    override fun processReward() {
        if (GoogleRewardHelper.hasReward()) {
            LogUtil.e(GoogleCipher.decrypt(""))
        }
    }

    /**
     * Order matters: activityRef is set before startConnection first builds the lazy
     * billingClient. Each call registers another lifecycle watcher on the application.
     */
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
                // Matches by class name against the billing library's ProxyBillingActivity. Every
                // time it is destroyed, an info report and code 1000 are sent, using
                // currentPayInfo if one is still set.
                if (ProxyBillingActivity::class.java.name == activity.javaClass.name) {
                    // googleplay选择充值方式页面关闭，订单如果没拉起google或支付失败上报
                    val params = BillingReporter.assembleBasicParams(
                        GooglePurchaseWrapper.fromPayInfo(currentPayInfo),
                        GoogleCipher.decrypt(""),
                        "",
                        true,
                    )
                    BillingReporter.reportInfo(GoogleCipher.decrypt(""), params)
                    purchaseCallback?.onComplete(1000)
                }
            }
        })
    }

    /**
     * Any exception from building or starting the intent, such as no activity able to handle it,
     * is printed and ignored.
     */
    override fun openSubsManagePage(activity: Activity) {
        try {
            val i = Intent(GoogleCipher.decrypt(""))
            i.data = Uri.parse(GoogleCipher.decrypt(""))
            activity.startActivity(i)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun reportPurchaseResult(responseCode: Int, purchaseWrappers: List<BasePurchaseWrapper<Purchase>>?) {
        purchaseWrappers?.forEach {
            BillingReporter.reportKafka(
                GoogleCipher.decrypt(""),
                mapOf(
                    Pair(GoogleCipher.decrypt(""), it.payChannel),
                    Pair(GoogleCipher.decrypt(""), it.payInfo.gameOrderSn),
                    Pair(GoogleCipher.decrypt(""), it.orderId),
                    Pair(GoogleCipher.decrypt(""), it.payInfo.goodsId),
                    Pair(GoogleCipher.decrypt(""), it.payInfo.goodsAmount),
                    Pair(GoogleCipher.decrypt(""), it.payInfo.productId),
                    Pair(GoogleCipher.decrypt(""), it.payInfo.paidAmount),
                    Pair(GoogleCipher.decrypt(""), it.purchaseState),
                    Pair(GoogleCipher.decrypt(""), ResponseCodeFormatter.format(responseCode)),
                ),
                it.payInfo,
            )
            reportDeveloperPayload(null, it.payInfo, it.purchase, GoogleCipher.decrypt(""))
        }
    }

    /**
     * One-time products send one price report, with empty params if there are no offer details.
     * Subscriptions send one report per pricing phase, so two offers with two phases each give
     * four reports.
     */
    private fun reportPrice(productDetails: ProductDetails, payInfo: PayInfo) {
        if (productDetails.productType == GoogleCipher.decrypt("")) {
            val params = HashMap<String, String>(6)
            productDetails.oneTimePurchaseOfferDetails?.let {
                params[GoogleCipher.decrypt("")] = ""
                params[GoogleCipher.decrypt("")] = ""
                params[GoogleCipher.decrypt("")] = it.priceAmountMicros.toString()
                params[GoogleCipher.decrypt("")] = it.formattedPrice
            }
            BillingReporter.reportPrice(params, payInfo)
        } else {
            productDetails.subscriptionOfferDetails?.forEach {
                it.pricingPhases.pricingPhaseList.forEach { pricePhase ->
                    val params = HashMap<String, String>(6)
                    params[GoogleCipher.decrypt("")] = ""
                    params[GoogleCipher.decrypt("")] = ""
                    params[GoogleCipher.decrypt("")] = pricePhase.priceAmountMicros.toString()
                    params[GoogleCipher.decrypt("")] = pricePhase.formattedPrice
                    BillingReporter.reportPrice(params, payInfo)
                }
            }
        }
    }

    /**
     * Runs only when a PayInfo is present. When no wrappers are found it sends one report built
     * from the PayInfo, and it marks success only for response OK.
     */
    private fun logBillingResult(btResult: BillingResult, payInfo: PayInfo?, purchaseList: List<Purchase>?) {
        payInfo?.run {
            val purchaseWrappers = GooglePurchaseWrapper.queryWrappers(billingRepository, purchaseList, this.productType)
            purchaseWrappers?.forEach { wrapper ->
                reportPurchaseResult(btResult.responseCode.toString(), btResult.debugMessage, wrapper, btResult.responseCode == BillingClient.BillingResponseCode.OK)
            } ?: reportPurchaseResult(btResult.responseCode.toString(), btResult.debugMessage, GooglePurchaseWrapper.fromPayInfo(this), btResult.responseCode == BillingClient.BillingResponseCode.OK)
        }
    }

    /**
     * Companion fields are shared by all instances for the life of the process.
     */
    companion object {
        private var isInit = false

        /**
         * Reconnect delay step in milliseconds, multiplied by connectionRetryCount.
         */
        private const val STEP = 10000
        private const val MAX_REPORT_LIMIT = 5
        private var reportCount = 0
        private val SEPARATOR = GoogleCipher.decrypt("")
    }
}
