package com.ixriza.sdk.user.ui.setting.accountinfo

import com.ixriza.sdk.user.base.R

/** Edits the Discord id of the player's personal info (sent as "discord"). */
class PersonalInfoModifyDiscordFragment :
    PersonalInfoModifyTextFragment(R.string.sdk_uc_discord, "discord", { it?.discord })
