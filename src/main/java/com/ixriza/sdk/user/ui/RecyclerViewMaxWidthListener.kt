package com.ixriza.sdk.user.ui

import com.ixriza.sdk.user.base.widget.ThirdPartyRecyclerView

/** Keeps the widest size the third-party login list took, so the next login-switch screen starts at it. */
class RecyclerViewMaxWidthListener : ThirdPartyRecyclerView.OnAdjustMaxOrientationSizeListener {
    override fun onMaxOrientationSize(size: Int) {
        BaseLoginSwitchCheckFragment.recyclerViewMaxWidth = size
    }
}
