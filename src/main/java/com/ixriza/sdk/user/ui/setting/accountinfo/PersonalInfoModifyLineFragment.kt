package com.ixriza.sdk.user.ui.setting.accountinfo

import com.ixriza.sdk.user.base.R

/** Edits the Line id of the player's personal info (sent as "line"). */
class PersonalInfoModifyLineFragment :
    PersonalInfoModifyTextFragment(R.string.sdk_uc_line, "line", { it?.line })
