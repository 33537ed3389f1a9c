package com.ixriza.sdk.user.ui

import android.util.SparseArray
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/***
 * BaseViewHolder, representing an item view in a recycler view.
 * Views looked up by id are cached to avoid repeated findViewById calls.
 ***/
abstract class BaseViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    // Views within the item layout, cached by view id.
    private val cachedViews: SparseArray<View> = SparseArray()

    /***
     * Retrieve the views within the layout with the given view Id, notice that it is
     * caller's responsibility to ensure the template type of View is aligned with the
     * concrete view object within the layout. Returns null if the id is null or no
     * such view is found.
     ***/
    fun <T : View?> getView(viewId: Int?): T? {
        var view: View? = null
        try {
            // Firstly resolve the view in the cached table.
            view = viewId?.let { cachedViews.get(it) }

            // If no such view in cached table, search the view in the item layout.
            if (view == null) {
                view = viewId?.let { itemView.findViewById<View>(it) }

                // If found the view, cache it for later access.
                view?.let { viewId?.let { it1 -> cachedViews.put(it1, it) } }
            }
        } catch (e: Exception) {
        }

        return view as T?
    }

    /**
     * Set the Image view size to the given width.
     */
    fun setImageSize(width: Int, viewId: Int?) {
        val view = getView<ImageView>(viewId = viewId)
        val layoutParams = view?.layoutParams
        layoutParams?.width = width
        layoutParams?.height = width
        view?.layoutParams = layoutParams
    }


    /**
     * Set the Image view resource using the Id of a drawable.
     */
    fun setImageSrc(resId: Int, viewId: Int?) {
        getView<ImageView>(viewId = viewId)?.setImageResource(resId)
    }

    /**
     * Set the RedHot visible.
     */
    fun setRedHotVisible(visibility: Int, viewId: Int?) {
        getView<ImageView>(viewId = viewId)?.visibility = visibility
    }

    /**
     * Set the Text view to the given nullable String.
     */
    fun setText(s: String?, viewId: Int?) {
        getView<TextView>(viewId = viewId)?.text = s ?: ""
    }

    /**
     * Set the Text view to the given Id of a string resource.
     */
    fun setText(resId: Int, viewId: Int?) {
        getView<TextView>(viewId = viewId)?.setText(resId)
    }
}
