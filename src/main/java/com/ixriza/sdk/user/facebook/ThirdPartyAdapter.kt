package com.ixriza.sdk.user.facebook

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.model.AccountInfo
import com.ixriza.sdk.user.base.model.LoginTypeInfo
import com.ixriza.sdk.user.base.util.isLandscape
import com.ixriza.sdk.user.ui.ItemClickListener

/**
 * The third-party login entries of a login-switch screen: one icon per integrated platform
 * (the portrait art in portrait), a tap handing the platform to the listener.
 * The account, passport flag, span count and last flag are taken in the shape the screens call it;
 * the icon row does not depend on them.
 */
class ThirdPartyAdapter(
    private val context: Context,
    accountInfo: AccountInfo?,
    private val items: List<LoginTypeInfo>,
    hasPassportIntegrated: Boolean,
    spanCount: Int,
    flag: Boolean,
    private val listener: ItemClickListener<LoginTypeInfo>?
) : RecyclerView.Adapter<ThirdPartyAdapter.IconHolder>() {

    class IconHolder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.ivThirdIcon)
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IconHolder =
        IconHolder(LayoutInflater.from(context).inflate(R.layout.uc_third_party_icon_item, parent, false))

    override fun onBindViewHolder(holder: IconHolder, position: Int) {
        val info = items[position]
        val art = if (context.isLandscape()) info.icon else info.portraitIcon ?: info.icon
        art?.let { holder.icon.setImageResource(it) }
        holder.itemView.setOnClickListener {
            val at = holder.bindingAdapterPosition
            if (at != RecyclerView.NO_POSITION) listener?.onItemClicked(at, items[at])
        }
    }
}
