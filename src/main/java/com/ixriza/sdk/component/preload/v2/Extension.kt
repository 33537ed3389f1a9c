/*
 * Adds String properties that parse the text as a URI and give its host or query, or an empty
 * string.
 */
package com.ixriza.sdk.component.preload.v2

import android.net.Uri
import com.ixriza.sdk.component.util.tryCatchWithReturn

internal val String.domain: String
    get() = tryCatchWithReturn({ Uri.parse(this).host }) ?: ""

internal val String.query: String
    get() = tryCatchWithReturn({ Uri.parse(this).query }) ?: ""
