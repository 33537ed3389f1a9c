package com.ixriza.sdk.user.base.model

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.ixriza.sdk.user.base.R

/**
 * A way to log in (email, mobile or a third-party platform) as the login and bind screens show
 * it: its order among the others, its platform name and its labels and art.
 */
data class LoginTypeInfo(
    val order: Float,
    val platform: String,
    @StringRes val bindTextRes: Int,
    @StringRes val loginTextRes: Int,
    @StringRes val regTextRes: Int,
    @DrawableRes val icon: Int? = null,
    @DrawableRes val portraitIcon: Int? = null,
    @DrawableRes val iconDarkId: Int? = null,
    @DrawableRes val buttonSelectorId: Int? = null,
    @ColorRes val textColorId: Int? = null
) {
    /** Email and mobile, the first two in order, are the passports; the rest are third parties. */
    val isPassport: Boolean get() = order < 3F
    val isThirdParty: Boolean get() = !isPassport

    /** The launch login screen's button for this platform: its background, icon and text colour. */
    @get:DrawableRes val launchNormalBackground: Int get() = buttonSelectorId ?: 0
    @get:DrawableRes val launchUnBindIconRes: Int get() = iconDarkId ?: icon ?: 0
    @get:ColorRes val launchNormalTextColor: Int
        get() = textColorId ?: R.color.uc_bind_thirdparty_vertical_list_item_text_black_selector
}
