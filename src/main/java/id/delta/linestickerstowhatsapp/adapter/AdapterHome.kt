/*
 * Shows a list of Home.DataHome entries in a RecyclerView, one item_home row each, with a
 * thumbnail loaded through Glide and the entry's name and creator as text. onCreateViewHolder
 * inflates the row, and ImageViewHolder looks up its four views once. onBindViewHolder then fills
 * them on every bind and sends taps on the card to the GridCallBack passed in. The list is only
 * read by position here and never changed, so getItemCount and every bind see the same entries.
 */
package id.delta.linestickerstowhatsapp.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.signature.ObjectKey

import id.delta.linestickerstowhatsapp.R
import id.delta.linestickerstowhatsapp.model.Home
import id.delta.linestickerstowhatsapp.presenter.GridCallBack

class AdapterHome(private val list: List<Home.DataHome>, private val callBack: GridCallBack) : RecyclerView.Adapter<AdapterHome.ImageViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AdapterHome.ImageViewHolder {
        return ImageViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_home, parent, false))
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: AdapterHome.ImageViewHolder, position: Int) {
        // DiskCacheStrategy.ALL keeps both the downloaded source and the resized result on disk.
        // override(200) asks Glide for a 200 by 200 pixel image rather than one sized to the view.
        val options = RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .override(200)
        Glide
                .with(holder.imageView)
                .load(list[position].thumbnail)
                .apply(options)
                .into(holder.imageView)
        // The lambda keeps the position from this bind, so a tap reports the entry shown at that
        // time. A rebind replaces the listener.
        holder.mCardView.setOnClickListener {
            callBack.onHomeRowClicked(list[position])
        }
        holder.mStickerName.text = list[position].name
        holder.mCreatorName.text = list[position].creator
    }

    /**
     * This is a member extension, so it can be called on an ImageView only within this adapter's
     * scope. The signature uses the current time in milliseconds, which gives each call a new
     * cache key, so a result cached earlier for the same url is not reused.
     */
    fun ImageView.loadUrl(url: String) {
        val options = RequestOptions()
        options.signature(ObjectKey(System.currentTimeMillis()))
        Glide.with(this)
                .load(url)
                .apply(options)
                .into(this)
    }

    /**
     * The views are looked up once when the holder is created, so the layout inflated in
     * onCreateViewHolder must contain all four ids.
     */
    class ImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var imageView: ImageView
        var mCardView: CardView
        var mCreatorName: TextView
        var mStickerName: TextView

        init {
            imageView = itemView.findViewById(R.id.mStickerPreview)
            mCreatorName = itemView.findViewById(R.id.mCreatorName)
            mStickerName = itemView.findViewById(R.id.mStickerName)
            mCardView = itemView.findViewById(R.id.mCardHolder)
        }
    }
}
