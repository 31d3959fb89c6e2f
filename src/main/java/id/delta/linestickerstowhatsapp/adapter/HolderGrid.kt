/*
 * Binds one StickerPack into a grid row. The preview comes from the pack's first sticker, the
 * publisher and name are shown as text, and card taps go to the AdapterCreated's mCallBack along
 * with the pack and its index i.
 */
package id.delta.linestickerstowhatsapp.adapter

import android.view.View
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.view.SimpleDraweeView

import id.delta.linestickerstowhatsapp.R
import id.delta.linestickerstowhatsapp.utils.ImageUtils
import id.delta.linestickerstowhatsapp.whatsapp_api.StickerPack

class HolderGrid(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun bindView(item: StickerPack, createdAdapter: AdapterCreated, i: Int) {
        // Reading stickers[0] means the pack needs at least one sticker; an empty list throws
        // IndexOutOfBoundsException here. Views are looked up again on every bind rather than
        // being kept in fields.
        itemView.findViewById<SimpleDraweeView>(R.id.mStickerPreview).setImageURI(ImageUtils.getStickerImageAsset(item.identifier, item.stickers[0].imageFileName))
        itemView.findViewById<TextView>(R.id.mCreatorName).text = item.publisher
        itemView.findViewById<TextView>(R.id.mStickerName).text = item.name
        itemView.findViewById<CardView>(R.id.mCardHolder).setOnClickListener { createdAdapter.mCallBack.onStickerPackClicked(item, i) }
    }
}
