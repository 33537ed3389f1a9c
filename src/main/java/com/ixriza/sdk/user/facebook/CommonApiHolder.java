/*
 * Holds one zzo instance, set once in the constructor.
 */
package com.ixriza.sdk.user.facebook;

import com.google.android.gms.internal.common.zzo;

public final class CommonApiHolder {

    public final zzo value;

    public CommonApiHolder(zzo builder) {
        value = builder;
    }
}
