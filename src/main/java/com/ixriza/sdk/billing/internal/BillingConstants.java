/*
 * Holds the billing module's shared constants: integer status codes that the purchase verification
 * flow switches on, and several groups of string keys, each set by a StringDecoder.decode call.
 * Each group of keys sits in its own static nested class. Java initializes a nested class only
 * when it is first used, so the decode calls for one group run when code first reads that group,
 * not when BillingConstants itself loads.
 */
package com.ixriza.sdk.billing.internal;

import com.ixriza.sdk.user.facebook.StringDecoder;

public class BillingConstants {

    /**
     * Decoded once while BillingConstants is being initialized; because it is static final, every
     * later reader gets that same reference.
     */
    public static final String KEY = StringDecoder.decode("");

    /**
     * Server verification statuses. In PurchaseProcessor, STATUS_1, STATUS_2 and the literal 4
     * lead to consumption, and STATUS_1 also reports a pay event for product type 0. STATUS_3
     * triggers a retry when the HTTP result failed and a fatal report when it succeeded.
     */
    public static class StatusCode {
        public static final int STATUS_1 = 1;
        public static final int STATUS_2 = 2;
        public static final int STATUS_3 = 3;

        /**
         * Matches no case of the status switch in PurchaseProcessor.ResultConsumer, so a -1 status
         * falls to the default branch and finishes that purchase with code 100.
         */
        public static final int STATUS_NONE = -1;
    }

    /**
     * Request parameter names; all seven are decoded together the first time any constant of
     * ParamKeys is read.
     */
    public static class ParamKeys {
        public static final String PARAM_1 = StringDecoder.decode("");
        public static final String PARAM_2 = StringDecoder.decode("");
        public static final String PARAM_3 = StringDecoder.decode("");
        public static final String PARAM_4 = StringDecoder.decode("");
        public static final String PARAM_5 = StringDecoder.decode("");
        public static final String PARAM_6 = StringDecoder.decode("");
        public static final String PARAM_7 = StringDecoder.decode("");

    }

    /**
     * Error-name keys, decoded together on first access to ErrorKeys.
     */
    public static class ErrorKeys {
        public static final String ERROR_1 = StringDecoder.decode("");
        public static final String ERROR_2 = StringDecoder.decode("");
        public static final String ERROR_3 = StringDecoder.decode("");
        public static final String ERROR_4 = StringDecoder.decode("");
        public static final String ERROR_5 = StringDecoder.decode("");
    }

    /**
     * Field-name keys, decoded together on first access to FieldKeys; their numbering carries no
     * meaning in the code beyond naming each constant's own decode result.
     */
    public static class FieldKeys {
        public static final String FIELD_1 = StringDecoder.decode("");
        public static final String FIELD_2 = StringDecoder.decode("");
        public static final String FIELD_3 = StringDecoder.decode("");
        public static final String FIELD_4 = StringDecoder.decode("");
        public static final String FIELD_5 = StringDecoder.decode("");
        public static final String FIELD_6 = StringDecoder.decode("");
        public static final String FIELD_7 = StringDecoder.decode("");
        public static final String FIELD_8 = StringDecoder.decode("");
        public static final String FIELD_9 = StringDecoder.decode("");
        public static final String FIELD_10 = StringDecoder.decode("");
        public static final String FIELD_11 = StringDecoder.decode("");
        public static final String FIELD_12 = StringDecoder.decode("");
        public static final String FIELD_13 = StringDecoder.decode("");
        public static final String FIELD_14 = StringDecoder.decode("");
        public static final String FIELD_15 = StringDecoder.decode("");
        public static final String FIELD_16 = StringDecoder.decode("");
    }

    /**
     * Event-name keys, decoded when EventKeys is first initialized.
     */
    public static class EventKeys {
        public static final String EVENT_1 = StringDecoder.decode("");
        public static final String EVENT_2 = StringDecoder.decode("");
        public static final String EVENT_3 = StringDecoder.decode("");
        public static final String EVENT_4 = StringDecoder.decode("");
        public static final String EVENT_5 = StringDecoder.decode("");
        public static final String EVENT_6 = StringDecoder.decode("");
        public static final String EVENT_7 = StringDecoder.decode("");
        public static final String EVENT_8 = StringDecoder.decode("");
        public static final String EVENT_9 = StringDecoder.decode("");
        public static final String EVENT_10 = StringDecoder.decode("");
        public static final String EVENT_11 = StringDecoder.decode("");
        public static final String EVENT_12 = StringDecoder.decode("");
    }

    /**
     * Order-related keys, decoded when OrderKeys is first initialized.
     */
    public static class OrderKeys {
        public static final String ORDER_1 = StringDecoder.decode("");
        public static final String ORDER_2 = StringDecoder.decode("");
        public static final String ORDER_3 = StringDecoder.decode("");
        public static final String ORDER_4 = StringDecoder.decode("");
        public static final String ORDER_5 = StringDecoder.decode("");
        public static final String ORDER_6 = StringDecoder.decode("");
        public static final String ORDER_7 = StringDecoder.decode("");
        public static final String ORDER_8 = StringDecoder.decode("");
        public static final String ORDER_9 = StringDecoder.decode("");
        public static final String ORDER_10 = StringDecoder.decode("");
        public static final String ORDER_11 = StringDecoder.decode("");
        public static final String ORDER_12 = StringDecoder.decode("");
        public static final String ORDER_13 = StringDecoder.decode("");
        public static final String ORDER_14 = StringDecoder.decode("");
    }
}
