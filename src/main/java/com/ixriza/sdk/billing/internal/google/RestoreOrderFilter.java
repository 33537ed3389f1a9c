/*
 * Drops repeated purchases from a restore's list, keeping the first of each and the list's order.
 */
package com.ixriza.sdk.billing.internal.google;

import com.ixriza.sdk.billing.internal.BasePurchaseWrapper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Keeps each store purchase once (a purchase listed twice is checked and consumed once). */
public class RestoreOrderFilter {

    public <T> List<BasePurchaseWrapper<T>> filter(List<BasePurchaseWrapper<T>> wrappers) {
        Set<String> seen = new HashSet<>();
        List<BasePurchaseWrapper<T>> kept = new ArrayList<>(wrappers.size());
        for (BasePurchaseWrapper<T> wrapper : wrappers) {
            // The key is the order id and the receipt joined by a newline. A null part becomes the
            // text null, and the same order id with another receipt counts as a different
            // purchase.
            if (seen.add(wrapper.getOrderId() + '\n' + wrapper.getReceiptData())) {
                kept.add(wrapper);
            }
        }
        return kept;
    }
}
