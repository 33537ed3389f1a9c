/*
 * Collects purchases that Play Billing still reports as owned so a restore flow can process them,
 * blocking the calling thread until the asynchronous queries answer. With a launched payment and
 * known pay info, one query runs for that payment; otherwise two queries run, tagging results with
 * product type 0 and 1. Each callback wraps its purchases through
 * GooglePurchaseWrapper.queryWrappers and appends the response code and debug message to a shared
 * log buffer. The combined list is then filtered and each survivor is reported through logFlow
 * with the accumulated text.
 */
package com.ixriza.sdk.billing.internal.google

import androidx.annotation.WorkerThread
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryPurchasesParams
import com.ixriza.sdk.billing.BillingReporter
import com.ixriza.sdk.billing.internal.BaseBillingFlow
import com.ixriza.sdk.billing.internal.BasePurchaseWrapper
import com.ixriza.sdk.billing.internal.BaseRestoreFlow
import com.ixriza.sdk.billing.internal.GooglePurchaseWrapper
import com.ixriza.sdk.billing.model.PayInfo
import com.ixriza.sdk.component.util.LogUtil
import java.util.concurrent.CountDownLatch

class GoogleRestoreFlow(
    billingFlow: BaseBillingFlow<Purchase>,
    currentPayInfo: PayInfo?,
    launchPay: Boolean,
    val billingClient: BillingClient
) : BaseRestoreFlow<Purchase>(billingFlow, currentPayInfo, launchPay) {

    /**
     * Must run off the main thread because it waits on latches for the billing callbacks. Returns
     * null when the queries found nothing at all, but may return an empty list when every found
     * purchase is filtered out.
     */
    @WorkerThread
    override fun queryUnConsumedPurchases(): List<BasePurchaseWrapper<Purchase>>? {
        val unConsumedPurchases = mutableListOf<BasePurchaseWrapper<Purchase>>()
        val sb = StringBuilder()
        // Read once into a local so the null check and the type choice see the same value.
        val localCurrentPayInfo = currentPayInfo
        // A launched payment only queries its own product type; otherwise both types are queried
        if (launchPay && localCurrentPayInfo != null) {
            val productType = if (localCurrentPayInfo.productType == 0) {
                AbsCipher.decrypt("")
            } else {
                AbsCipher.decrypt("")
            }
            // Counted down once by the single callback; await blocks until it fires, so the list
            // is complete before filtering starts.
            val latch = CountDownLatch(1)
            billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(productType).build()
            ) { result, purchases ->
                sb.append(AbsCipher.decrypt(""))
                sb.append(result.responseCode)
                sb.append(AbsCipher.decrypt(""))
                sb.append(result.debugMessage)
                if (purchases.isNotEmpty()) {
                    val wrappers = GooglePurchaseWrapper.queryWrappers(
                        billingFlow.getBillingRepository(),
                        purchases,
                        currentPayInfo.productType
                    )
                    unConsumedPurchases.addAll(wrappers ?: emptyList())
                }
                latch.countDown()
            }
            try {
                // If the wait is interrupted, the error is only printed and the method goes on
                // with whatever the callback has added so far.
                latch.await()
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        } else {
            // A count of 2 makes await wait for both queries below, in whichever order they
            // answer.
            val latch = CountDownLatch(2)
            billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(AbsCipher.decrypt("")).build()
            ) { result, purchases ->
                sb.append(AbsCipher.decrypt(""))
                sb.append(result.responseCode)
                sb.append(AbsCipher.decrypt(""))
                sb.append(result.debugMessage)
                if (purchases.isNotEmpty()) {
                    // Purchases from this query default to product type 0 unless their cached pay
                    // info records another type.
                    val wrappers = GooglePurchaseWrapper.queryWrappers(
                        billingFlow.getBillingRepository(), purchases, 0
                    )
                    unConsumedPurchases.addAll(wrappers ?: emptyList())
                }
                latch.countDown()
            }
            billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(AbsCipher.decrypt("")).build()
            ) { result, purchases ->
                sb.append(AbsCipher.decrypt(""))
                sb.append(result.responseCode)
                sb.append(AbsCipher.decrypt(""))
                sb.append(result.debugMessage)
                if (purchases.isNotEmpty()) {
                    // Purchases from this query default to product type 1, again unless cached pay
                    // info overrides it.
                    val wrappers = GooglePurchaseWrapper.queryWrappers(
                        billingFlow.getBillingRepository(),
                        purchases,
                        1
                    )
                    unConsumedPurchases.addAll(wrappers ?: emptyList())
                }
                latch.countDown()
            }
            try {
                latch.await()
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
        sb.append(AbsCipher.decrypt(""))
        sb.append(unConsumedPurchases.size)
        // With nothing found, a single log entry without pay info or order id is sent and the
        // method returns null.
        if (unConsumedPurchases.size <= 0) {
            logFlow(null, null, sb.toString())
            return null
        }
        // An explicit iterator lets items be removed while walking the list.
        val iterator = unConsumedPurchases.iterator()
        while (iterator.hasNext()) {
            val item = iterator.next()
            // Pending and other non-purchased states are dropped, so only completed purchases go
            // on to processing.
            if (item.purchase?.purchaseState != Purchase.PurchaseState.PURCHASED) {
                LogUtil.d(AbsCipher.decrypt(""))
                iterator.remove()
                continue
            }
            // 订阅类型的未消费订单，如果被确认过了，就不再处理，可以丢弃
            if (item.productType == 1 && item.purchase?.isAcknowledged == true) {
                LogUtil.d(AbsCipher.decrypt(""))
                iterator.remove()
            }
        }
        // Appends the count after filtering next to the count before it, so each log entry carries
        // both.
        sb.append(AbsCipher.decrypt(""))
        sb.append(unConsumedPurchases.size)
        // Sends one log entry per remaining purchase, each with the same accumulated text.
        unConsumedPurchases.forEach {
            logFlow(payInfo = it.payInfo, purchase = it.purchase, desc = sb.toString())
        }
        return unConsumedPurchases
    }

    /**
     * Sends one billing-flow report with fixed leading values 0 and an empty string. It also
     * carries the game order number, empty with no pay info, and the purchase's order id, empty
     * with no purchase.
     */
    fun logFlow(payInfo: PayInfo?, purchase: Purchase?, desc: String) {
        BillingReporter.logBillingFlow(
            0,
            "",
            AbsCipher.decrypt(""),
            if (payInfo == null) "" else payInfo.gameOrderSn,
            purchase?.orderId ?: "",
            desc
        )
    }

}
