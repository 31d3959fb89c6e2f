/*
 * Renders a menu of crop options, each shown as a card with an icon and a title. A single selected
 * index is highlighted in accent colours. A tap stores the tapped index, rebinds every row so the
 * old highlight clears, then reports the chosen ItemCrop through menuCallBack. The first row shows
 * an extra left view and the last row an extra right view.
 */
package id.delta.linestickerstowhatsapp.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import id.delta.linestickerstowhatsapp.R
import id.delta.linestickerstowhatsapp.model.ItemCrop

import java.util.ArrayList

class AdapterCropMenu(private var listCut:ArrayList<ItemCrop>, val onMenuSelected: menuCallBack): RecyclerView.Adapter<AdapterCropMenu.MenuViewHolder>() {

    /**
     * Index of the highlighted item; it starts at 0, so the first option is selected before any
     * tap.
     */
    private var pos: Int = 0

    interface menuCallBack{
        fun onSelected(itemCut: ItemCrop)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MenuViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val viewPlace = layoutInflater.inflate(R.layout.item_menu_crop, parent, false)
        return MenuViewHolder(viewPlace)
    }

    override fun getItemCount(): Int = listCut.size

    override fun onBindViewHolder(holder: MenuViewHolder, position: Int) {
        holder.imageView.setImageResource(listCut[position].icon)
        // With a single item, position 0 is both first and last; this branch wins, so only mLeft
        // shows.
        if(position == 0){
            holder.mRight.visibility = View.GONE
            holder.mLeft.visibility = View.VISIBLE
        }else if(position == itemCount-1){
            holder.mLeft.visibility = View.GONE
            holder.mRight.visibility = View.VISIBLE
        }else{
            holder.mLeft.visibility = View.GONE
            holder.mRight.visibility = View.GONE
        }
        if(pos == position){
            holder.mCard.setCardBackgroundColor(holder.mCard.context.resources.getColor(R.color.colorAccent))
            holder.imageView.setColorFilter(holder.mCard.context.resources.getColor(R.color.white))
            holder.mTitle.setTextColor(holder.mCard.context.resources.getColor(R.color.white))
        }else{
            holder.mCard.setCardBackgroundColor(holder.mCard.context.resources.getColor(R.color.light_green_200))
            holder.imageView.setColorFilter(holder.mCard.context.resources.getColor(R.color.colorAccent))
            holder.mTitle.setTextColor(holder.mCard.context.resources.getColor(R.color.colorAccent))
        }
        // Stored on the holder so the click listener reads the index of the current binding.
        holder.itemPos = position
        holder.mCard.setOnClickListener {
            pos = holder.itemPos
            // A full refresh is needed because both the previously selected row and the newly
            // selected row must change colour.
            notifyDataSetChanged()
            onMenuSelected.onSelected(listCut[position])
        }
        holder.mTitle.text = listCut[position].name
    }

    class MenuViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        var itemPos = 0
        var mLeft:View = itemView.findViewById(R.id.mLeft)
        var mRight:View = itemView.findViewById(R.id.mRight)
        var mCard:CardView = itemView.findViewById(R.id.mCard)
        var imageView:ImageView = itemView.findViewById(R.id.imMenuCut)
        var mTitle:TextView = itemView.findViewById(R.id.mTitle)
    }
}
