package com.ixriza.sdk.user.base.model

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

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
)
