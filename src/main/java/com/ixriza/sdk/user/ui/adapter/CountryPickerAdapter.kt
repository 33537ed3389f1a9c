/*
 * Shows a flat, mixed list in a RecyclerView. String entries become category header rows, and
 * CountryMobileAreaCodeInfo entries become country rows with a name, an area code and a flag image
 * loaded by Glide. setItems replaces the whole list. getItemViewType picks each row's kind from
 * the entry's runtime type, and onCreateViewHolder and onBindViewHolder use that kind to choose
 * the layout and holder. Clicks on country rows go to the optional listener. When a country row is
 * recycled, its pending flag load is cleared.
 */
package com.ixriza.sdk.user.ui.adapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.bumptech.glide.Glide
import com.ixriza.sdk.component.util.LogUtil
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.model.CountryMobileAreaCodeInfo
import com.ixriza.sdk.user.ui.ItemClickListener

class CountryPickerAdapter(private val context:Context, private val listener: ItemClickListener<CountryMobileAreaCodeInfo>? = null): RecyclerView.Adapter<ViewHolder>() {

    private val categoryViewType = 0
    private val countryViewType = 1

    /**
     * Entries are expected to be Strings or CountryMobileAreaCodeInfo; anything else is treated as
     * a category and cast to String when bound.
     */
    private val items = mutableListOf<Any>()
    private val inflaterLazy = lazy { LayoutInflater.from(context) }

    private val inflater: LayoutInflater
        get() = inflaterLazy.value

    /**
     * Synchronized keeps the clear-then-add of concurrent setItems calls from interleaving;
     * notifyDataSetChanged redraws every row because no diff is computed.
     */
    @Synchronized
    fun setItems(list:List<Any>){
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * For example, items ["A", country] give position 0 a category row and position 1 a country
     * row.
     */
    override fun getItemViewType(position: Int): Int {
       return if(items[position] is CountryMobileAreaCodeInfo){
            countryViewType
        }else{
            categoryViewType
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if(holder.itemViewType == countryViewType){
            bindCountry(holder as CountryItemViewHolder, position)
        }else{
            bindCategory(holder as CategoryViewHolder, position)
        }
    }

    override fun onCreateViewHolder(group: ViewGroup, viewType: Int): ViewHolder {
        if(viewType == countryViewType){
            val view = inflater.inflate(R.layout.uc_coutry_mobile_area_code_list_item, group, false)
            return CountryItemViewHolder(view)
        }
        val view = inflater.inflate(R.layout.uc_coutry_mobile_area_code_list_category, group, false)
        return CategoryViewHolder(view)
    }

    private fun bindCategory(holder: CategoryViewHolder, position: Int) {
        holder.titleView.text = items[position] as String
    }

    private fun bindCountry(holder: CountryItemViewHolder, position: Int) {
        val item = items[position] as CountryMobileAreaCodeInfo
        // The click listener is replaced on each bind, so it reports the position and item from
        // the latest bind of this holder.
        holder.itemView.setOnClickListener {
            handleItemClick(position, item, it)
        }
        holder.nameView.text = item.countryName
        holder.codeView.text = item.areaCode
        // Each bind starts a new load, replacing whatever flag a reused view showed.
        Glide.with(context).load(item.icon).into(holder.flagView)
    }

    private fun handleItemClick(position:Int, item: CountryMobileAreaCodeInfo, view: View) {
        listener?.onItemClicked(position, item)
    }

    override fun onViewRecycled(holder: ViewHolder) {
        if(holder is CountryItemViewHolder) {
            // Cancel any pending flag image load for the recycled row
            try {
                // Failures while clearing are logged and do not stop recycling.
                Glide.with(context).clear(holder.flagView)
            } catch (e: Exception) {
                LogUtil.e(Log.getStackTraceString(e))
            }
        }
        super.onViewRecycled(holder)
    }

    class CountryItemViewHolder(view: View): ViewHolder(view){
        var flagView: ImageView = itemView.findViewById(R.id.iv_flag)
        var nameView: TextView = itemView.findViewById(R.id.tv_name)
        var codeView: TextView = itemView.findViewById(R.id.tv_code)
    }

    class CategoryViewHolder(view: View): ViewHolder(view){
        /**
         * The category layout reuses the tv_name id for its title.
         */
        var titleView: TextView = itemView.findViewById(R.id.tv_name)
    }
}
