package com.ixriza.sdk.user.base.widget.datepicker

import android.util.SparseArray

/** One entry of a wheel (a year, month or day) and the entries of the next wheel under it. */
class Data {
    var data: String? = null
    var items: SparseArray<Data>? = null
}
