package com.ixriza.sdk.user.facebook

import com.ixriza.sdk.user.ui.setting.AccountSettingFragment

/** The account settings as the landscape route opens them (beside ACCOUNT_LAND_SETTING_FRAGMENT). */
class AccountRouteFragment : AccountSettingFragment()
