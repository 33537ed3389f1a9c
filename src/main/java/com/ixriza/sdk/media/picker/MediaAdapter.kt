/*
 * Shows a grid of image and video thumbnails and lets the user toggle items selected, up to a
 * maximum count. The two setters keep separate image and video lists and rebuild one display list
 * as images followed by videos. Binding loads each thumbnail with Glide, shows a duration label
 * for videos and chooses the overlay state. A click flips the item's isSelected flag, refreshes
 * the affected rows and then reports the item to the registered listener.
 */
package com.ixriza.sdk.media.picker

import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.ixriza.sdk.component.util.tryCatchWithReturn
import com.ixriza.sdk.media.R
import com.bumptech.glide.request.RequestOptions
import com.ixriza.sdk.user.facebook.MediaItem

class MediaAdapter(
    private val context: Context,
    private val imageSize: Int,
    private val multiSelect: Boolean,
    private val maxCount: Int = Int.MAX_VALUE
) : RecyclerView.Adapter<MediaAdapter.MediaViewHolder>() {

    /**
     * Holds imageList's items followed by videoList's items, and every row position indexes into
     * it; each setter replaces it wholesale.
     */
    private var displayList = mutableListOf<MediaItem>()

    private val imageList: MutableList<MediaItem> = mutableListOf<MediaItem>()
    private val videoList: MutableList<MediaItem> = mutableListOf<MediaItem>()

    private var listener: IItemClick? = null

    fun interface IItemClick {
        fun onClick(item: MediaItem)
    }

    /**
     * Counts the current selections before flipping, so a new selection is refused once maxCount
     * items are selected, while deselecting is always allowed.
     */
    private fun toggleSelection(media: MediaItem, position: Int, view: View) {
        val selectedItems = displayList.filter { it.isSelected }
        val selectedCount = selectedItems.size
        if (!media.isSelected && selectedCount >= maxCount) {
            return
        }
        media.isSelected = !media.isSelected
        // Example with maxCount 3: at 1 selected, 3 - 1 = 2, so only this row refreshes. At 2
        // selected, picking a third gives 3 - 2 = 1, so every row refreshes and the unselected
        // ones get the forbid mask; deselecting at the limit also refreshes every row to clear it.
        if (maxCount - selectedCount > 1) {
            notifyItemChanged(position)
        } else {
            notifyDataSetChanged()
        }
        listener?.onClick(media)
    }

    /**
     * Turns the millisecond duration into minutes and zero-padded seconds, e.g. 125000 ms becomes
     * 125 s and then "2:05"; a missing key counts as "0", and the wrapper yielding null gives "0".
     */
    private fun getVideoDuration(uri: Uri): String = tryCatchWithReturn<String>({
        val mmr = MediaMetadataRetriever()
        try {
            mmr.setDataSource(context, uri)
            val duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION) ?: "0"
            val seconds = duration.toLong() / 1000
            "${seconds / 60}:${(seconds % 60).toString().padStart(2, '0')}"
        } finally {
            mmr.release()
        }
    }) ?: "0"


    override fun onBindViewHolder(holder: MediaViewHolder, position: Int) {
        holder.maskView.layoutParams.width = imageSize
        holder.maskView.layoutParams.height = imageSize

        holder.imageView.layoutParams.width = imageSize
        holder.imageView.layoutParams.height = imageSize

        val media = displayList[position]

        val imageOptions = RequestOptions()
            .override(imageSize, imageSize)
        Glide.with(context).load(media.uri).apply(imageOptions).into(holder.imageView)
        if (media.mimeType.startsWith("video")) {
            holder.durationView.text = getVideoDuration(media.uri)
        } else {
            holder.durationView.text = ""
        }
        // Passes the position captured at bind time to toggleSelection, which uses it for the
        // single-row refresh.
        holder.imageView.setOnClickListener {
            toggleSelection(media, position, it)
        }

        // Unselected rows are masked with the forbid colour only when the limit has been reached,
        // while selected rows always show the check mark and the selected mask.
        if (!media.isSelected) {
            holder.chooseView.visibility = View.GONE
            val selectedItems: List<MediaItem> = displayList.filter { it.isSelected }
            if (selectedItems.size >= maxCount) {
                holder.maskView.visibility = View.VISIBLE
                holder.maskView.setBackgroundColor(
                    ContextCompat.getColor(
                        holder.maskView.context, R.color.picker_forbid_select_bg
                    )
                )
            } else {
                holder.maskView.visibility = View.GONE
            }
        } else {
            holder.chooseView.visibility = View.VISIBLE
            holder.maskView.visibility = View.VISIBLE
            holder.maskView.setBackgroundColor(
                ContextCompat.getColor(holder.maskView.context, R.color.picker_selected_bg)
            )
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MediaViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.item_media, parent, false)
        return MediaViewHolder(itemView)
    }

    fun setItemClickListener(iItemClick: IItemClick) {
        this.listener = iItemClick
    }

    override fun getItemCount(): Int = displayList.size

    class MediaViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView: ImageView = itemView.findViewById(R.id.imageView)
        val durationView: TextView = itemView.findViewById(R.id.duration)
        val chooseView: ImageView = itemView.findViewById(R.id.chooseIv)
        val maskView: View = itemView.findViewById(R.id.mask)
    }

    fun setImageList(images: List<MediaItem>) {
        imageList.clear()
        imageList.addAll(images)
        // Rebuilds the display order from the new images plus the videos already held.
        displayList = (images + videoList) as MutableList<MediaItem>
        notifyDataSetChanged()
    }

    fun setVideoList(videos: List<MediaItem>) {
        videoList.clear()
        videoList.addAll(videos)
        displayList = (imageList + videos) as MutableList<MediaItem>
        notifyDataSetChanged()
    }

}
