/*
 * Shows a menu of ItemCrop entries, each an icon and a title in an item_picker card. A tap reports
 * only the entry's index to a MenuCallBack. The receiver must read that index against the same
 * list order that was passed in, because the ItemCrop itself is never handed back.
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
import id.delta.linestickerstowhatsapp.presenter.MenuCallBack

class AdapterPickerMenu(private var listCut: ArrayList<ItemCrop>, val menuCallBack: MenuCallBack) : RecyclerView.Adapter<AdapterPickerMenu.MenuViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AdapterPickerMenu.MenuViewHolder {
        return MenuViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_picker, parent, false))
    }

    override fun getItemCount(): Int {
        return listCut.size
    }

    /**
     * icon goes to setImageResource, so it must be a drawable resource id, while name becomes the
     * title text.
     */
    override fun onBindViewHolder(holder: AdapterPickerMenu.MenuViewHolder, position: Int) {
        holder.imageView.setImageResource(listCut[position].icon)
        holder.mTitle.text = listCut[position].name
        // The position captured at bind time is sent, so a rebind with a new position replaces
        // this listener.
        holder.mCard.setOnClickListener {
            menuCallBack.onMenuSelected(position)
        }
    }

    class MenuViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var mCard: CardView
        var imageView: ImageView
        var mTitle: TextView

        init {
            mCard = itemView.findViewById(R.id.mCard)
            imageView = itemView.findViewById(R.id.imMenuCut)
            mTitle = itemView.findViewById(R.id.mTitle)
        }
    }
}
