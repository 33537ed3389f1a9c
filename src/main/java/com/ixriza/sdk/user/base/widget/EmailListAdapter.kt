/*
 * Shows the popup window's user list as rows, each displaying the mobile number or the name
 * depending on the popup's isMobile flag. The adapter keeps no copy of the data. It reads and
 * edits popupWindow.userList directly, so a removal made from a row's close button is seen by the
 * popup at once and is then saved through UserLoginCacheManager. Tapping a row passes the item to
 * the popup's listener and then dismisses the popup.
 */
package com.ixriza.sdk.user.base.widget

import android.content.Context
import android.os.Build
import android.text.Layout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixriza.sdk.core.IxriZaCore
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.UserLoginCacheManager
import com.ixriza.sdk.user.ui.BaseViewHolder

class EmailListAdapter(val context: Context, val popupWindow: EmailListPopupWindow) :
    RecyclerView.Adapter<BaseViewHolder>() {
    /**
     * The count comes from the popup's list, so changes made by updateData or by row removals take
     * effect without syncing a second list.
     */
    override fun getItemCount(): Int {
        return popupWindow.userList.size
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val item = popupWindow.userList[position]
        holder.setText(
            if (popupWindow.isMobile) item.getMobile() else item.getName(),
            R.id.tvEmail
        )
        holder.getView<View>(R.id.ivClose)?.apply {
            setOnClickListener {
                // The item leaves the shared list first, so the empty check, the cache write and
                // the refresh all see the list without it. When the last entry is removed,
                // onEmailEmpty runs before the cache is written.
                popupWindow.userList.remove(item)
                if (popupWindow.userList.isEmpty()) {
                    popupWindow.onEmailEmpty.invoke()
                }
                UserLoginCacheManager().updateUserListCache(popupWindow.userList)
                notifyDataSetChanged()
            }
        }
        holder.getView<View>(R.id.vDivider)?.apply {
            // Only rows after the first show the divider, so row 0 never draws one.
            visibility = if (position == 0) View.GONE else View.VISIBLE
        }
        holder.itemView.setOnClickListener {
            popupWindow.onItemClickListener.onItemClicked(position, item)
            popupWindow.dismiss()
        }

        // The breakStrategy property needs API 23 or later. Older versions keep their default line
        // breaking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val textView = holder.getView<TextView>(R.id.tvEmail)
            textView?.breakStrategy = Layout.BREAK_STRATEGY_SIMPLE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val rootView =
            LayoutInflater.from(context).inflate(R.layout.uc_email_list_popup_item, parent, false)
        val paddingStart = context.resources.getDimension(
            R.dimen.uc_popup_item_padding_start
        ).toInt()
        // In shadow mode the end side gets raduis of padding and the start side gets the item
        // padding dimension. RTL swaps left and right so each value stays on its logical side.
        if (popupWindow.isShowShadow) {
            if (IxriZaCore.isRTL()) {
                rootView.setPadding(popupWindow.raduis, 0, paddingStart, 0)
            } else {
                rootView.setPadding(paddingStart, 0, popupWindow.raduis, 0)
            }
        }
        return EmailListItemViewHolder(rootView)
    }

}
