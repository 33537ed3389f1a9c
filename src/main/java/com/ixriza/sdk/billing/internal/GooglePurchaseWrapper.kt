/*
 * Adapts a Play Billing Purchase, or no purchase at all, to the SDK's BasePurchaseWrapper, falling
 * back to the attached PayInfo whenever the purchase lacks a value. Wrappers come from four
 * places: the constructor, fromPayInfo for a payment known only by its pay info, a shared empty
 * instance, or queryWrappers. queryWrappers restores each purchase's cached PayInfo, keyed by its
 * game order number, and then settles the product type.
 */
package com.ixriza.sdk.billing.internal

import android.text.TextUtils
import com.android.billingclient.api.Purchase
import com.ixriza.sdk.billing.internal.repository.CacheManager
import com.ixriza.sdk.billing.model.PayInfo
import com.ixriza.sdk.core.util.GsonUtil

class GooglePurchaseWrapper(purchase: Purchase?) : BasePurchaseWrapper<Purchase>(purchase) {

    /**
     * Always 2 for this wrapper; the shared empty instance also stamps 2 into its PayInfo's
     * payChannel.
     */
    override fun getPayChannel(): Int = 2

    override fun shouldCache(): Boolean = true

    override fun getGameOrderSn(): String {
        val sn = purchase?.accountIdentifiers?.obfuscatedProfileId ?: ""
        return if (TextUtils.isEmpty(sn)) {
            payInfo.gameOrderSn ?: ""
        } else {
            sn
        }
    }

    override fun getOrderId(): String {
        return purchase?.orderId ?: ""
    }

    /**
     * Returns the purchase's first product; with no purchase or an empty product list it falls
     * back to payInfo.productId, which may be null.
     */
    override fun getProductId(): String? {
        return if (purchase != null) {
            val productIds = purchase?.products ?: emptyList()
            if (productIds.isNotEmpty()) {
                productIds[0]
            } else {
                payInfo.productId
            }
        } else {
            payInfo.productId
        }
    }

    override fun getProductIds(): List<String> {
        return purchase?.products ?: super.getProductIds()
    }

    /**
     * Maps billing states to SDK codes: PURCHASED to 1, PENDING to 2, and any other state or a
     * missing purchase to -1.
     */
    override fun getPurchaseState(): Int {
        return when (purchase?.purchaseState) {
            Purchase.PurchaseState.PURCHASED -> 1
            Purchase.PurchaseState.PENDING -> 2
            else -> -1
        }
    }

    override fun getReceiptData(): String {
        return purchase?.originalJson ?: ""
    }

    override fun getSignature(): String {
        return purchase?.signature ?: ""
    }

    /**
     * A purchase with a null or empty orderId counts as a reward order; a wrapper with no purchase
     * never does.
     */
    override fun isRewardOrder(): Boolean {
        return if (purchase != null) {
            TextUtils.isEmpty(purchase?.orderId)
        } else {
            false
        }
    }

    companion object {

        @JvmStatic
        fun getEmpty(): GooglePurchaseWrapper {
            return emptyLazy.value
        }

        @JvmStatic
        fun fromPayInfo(payInfo: PayInfo?): BasePurchaseWrapper<Purchase> {
            return GooglePurchaseWrapper(null).apply {
                setPayInfo(payInfo)
            }
        }

        /**
         * Built on first use, then shared by every getEmpty call.
         */
        private val emptyLazy = lazy {
            GooglePurchaseWrapper(null).apply {
                setPayInfo(PayInfo.empty().also { info ->
                    info.payChannel = 2
                })
            }
        }

        /**
         * Wraps the given purchases, restoring each one's cached pay info by its game order number.
         * Purchases without cached pay info get the given product type.
         */
        @JvmStatic
        fun queryWrappers(
            repository: CacheManager,
            purchases: List<Purchase>?,
            productType: Int
        ): List<BasePurchaseWrapper<Purchase>>? {
            // A null list yields an empty list, not null, even though the return type allows null.
            if (purchases == null) {
                return emptyList()
            }
            return purchases.map { purchase ->
                GooglePurchaseWrapper(purchase).apply {
                    setPayInfo(
                        GsonUtil.fromJsonStr(
                            repository.queryValue(gameOrderSn),
                            PayInfo::class.java
                        )
                    )
                    // A missing or empty cached entry keeps the caller's productType; otherwise
                    // the type stored at payment time wins, e.g. a cached PayInfo with productType
                    // 1 overrides a caller's 0.
                    if (payInfo == null || payInfo == PayInfo.empty()) {
                        setProductType(productType)
                    } else {
                        setProductType(payInfo.productType)
                    }
                }
            }
        }

    }

}
