/*
 * Row holder for EmailListAdapter that adds nothing to BaseViewHolder.
 */
package com.ixriza.sdk.user.base.widget

import android.view.View
import com.ixriza.sdk.user.ui.BaseViewHolder

class EmailListItemViewHolder(view: View) : BaseViewHolder(view) {

}
