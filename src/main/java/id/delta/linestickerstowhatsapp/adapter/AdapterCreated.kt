/*
 * Lists created sticker packs in a RecyclerView that mixes two row layouts: list-style rows at a
 * few early positions and at the end, and grid cells everywhere else. Each holder binds its own
 * pack, given the adapter and its position. Removal updates the backing list, the RecyclerView
 * notifications and StickerPacksManager in one call.
 */
package id.delta.linestickerstowhatsapp.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import id.delta.linestickerstowhatsapp.R
import id.delta.linestickerstowhatsapp.activities.HomeActivity
import id.delta.linestickerstowhatsapp.presenter.GridCallBack
import id.delta.linestickerstowhatsapp.utils.StickerPacksManager
import id.delta.linestickerstowhatsapp.whatsapp_api.StickerPack

class AdapterCreated(internal var homeActivity: HomeActivity, private var listStickerPack: MutableList<StickerPack>, val mCallBack: GridCallBack): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The adapter compares ordinals (GRID is 0, LIST is 1); the constructor argument is not read.
     */
    enum class ViewType(viewType: Int) {
        GRID(0), LIST(1)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder: RecyclerView.ViewHolder
        if (viewType == ViewType.LIST.ordinal) {
            val v1 = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_stickerpacks_list, parent, false)
            viewHolder = HolderList(v1)
        } else if (viewType == ViewType.GRID.ordinal) {
            val v1 = LayoutInflater.from(parent.context).inflate(R.layout.item_stickerpacks, parent, false)
            viewHolder = HolderGrid(v1)
        } else {
            val v1 = LayoutInflater.from(parent.context).inflate(R.layout.item_stickerpacks, parent, false)
            viewHolder = HolderGrid(v1)
        }
        return viewHolder
    }

    override fun getItemCount(): Int {
        return listStickerPack.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val stickerPacks:StickerPack = listStickerPack[position]
        when(getItemViewType(position)) {
            ViewType.LIST.ordinal ->
                (holder as HolderList).bindView(stickerPacks, this, position)
            ViewType.GRID.ordinal ->
                (holder as HolderGrid).bindView(stickerPacks, this, position)
        }
    }

    fun removeStickerPack(index: Int) {
        listStickerPack.removeAt(index)
        notifyItemRemoved(index)
        // Later rows shift down by one index, and their view type depends on position and item
        // count, so they are rebound as well.
        notifyItemRangeChanged(index, listStickerPack.size)
        StickerPacksManager.deleteStickerPack(index)
    }

    /**
     * Swaps in the given list reference rather than copying it, then redraws every row.
     */
    fun setStickerPackList(stickerPackList: MutableList<StickerPack>){
        listStickerPack = stickerPackList
        notifyDataSetChanged()
    }

    /**
     * Positions 0, 7 and 14, plus the last position, use the list layout, and all others use the
     * grid. For 30 packs, rows 0, 7, 14 and 29 are list rows, while 21 and 28 stay grid because
     * the multiple-of-7 rule stops at 14.
     */
    override fun getItemViewType(position: Int): Int {
        return if(position <= 14 && position % 7 == 0) ViewType.LIST.ordinal else if(position == itemCount-1) ViewType.LIST.ordinal else ViewType.GRID.ordinal
    }
}
