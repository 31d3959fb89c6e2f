/*
 * Shows every sticker of one pack as an image tile. Each tile loads from the URI that
 * ImageUtils.getStickerImageAsset builds from the pack identifier and the sticker's image file
 * name. When isEdit is set, tapping a tile shows a short toast with the file name taken from that
 * URI's path.
 */
package id.delta.linestickerstowhatsapp.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.view.SimpleDraweeView

import id.delta.linestickerstowhatsapp.R
import id.delta.linestickerstowhatsapp.utils.FileUtils
import id.delta.linestickerstowhatsapp.utils.ImageUtils
import id.delta.linestickerstowhatsapp.whatsapp_api.StickerPack

class AdapterDetail(private val stickerPack: StickerPack, private val isEdit: Boolean): RecyclerView.Adapter<AdapterDetail.ImageViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val viewPlace = layoutInflater.inflate(R.layout.item_imageview, parent, false)
        return ImageViewHolder(
            viewPlace
        )
    }

    override fun getItemCount(): Int {
        return stickerPack.stickers.size
    }

    override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
        val uri = ImageUtils.getStickerImageAsset(stickerPack.identifier, stickerPack.stickers[position].imageFileName)
        holder.imageView.setImageURI(uri)
        // Without isEdit no listener is set here, so tiles in view mode do nothing on tap.
        if(isEdit){
            holder.mCarHolder.setOnClickListener {
                Toast.makeText(holder.mCarHolder.context, FileUtils.getFileName(uri.path), Toast.LENGTH_SHORT).show()
            }
        }

    }

    /**
     * Holds the sticker image view and the card around it, both from item_imageview.
     */
    class ImageViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        var imageView: SimpleDraweeView = itemView.findViewById(R.id.mStickerPreview)
        var mCarHolder:CardView =  itemView.findViewById(R.id.mCardHolder)
    }

}
