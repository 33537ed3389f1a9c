/*
 * Subclass of AreaMobileInputView that overrides the importantForAutofill hook so the etMobile
 * field is marked IMPORTANT_FOR_AUTOFILL_YES through EditTextUtil.setAutoFill.
 */
package com.ixriza.sdk.user.base.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.util.EditTextUtil

class AreaMobileInputEnableAutofillView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AreaMobileInputView(context, attrs, defStyleAttr) {
    override fun importantForAutofill() {
        EditTextUtil.setAutoFill(etMobile, View.IMPORTANT_FOR_AUTOFILL_YES, StringFog.decrypt(""))
    }
}
