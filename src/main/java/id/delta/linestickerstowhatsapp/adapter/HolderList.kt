/*
 * Fills one sticker-pack row of the list: a preview from the pack's first sticker, a size label
 * for the pack's folder, a title built from name and publisher, and buttons whose clicks go to the
 * adapter's callback or its home activity. The bottom container serves as both spacer and ad slot.
 * It is shown on the last row, holds a banner on the first row, and is hidden on every other row.
 * All listeners are set again on each bind, replacing those of the previous pack.
 */
package id.delta.linestickerstowhatsapp.adapter

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.view.SimpleDraweeView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView

import id.delta.linestickerstowhatsapp.R
import id.delta.linestickerstowhatsapp.utils.Constants
import id.delta.linestickerstowhatsapp.utils.Files
import id.delta.linestickerstowhatsapp.utils.ImageUtils
import id.delta.linestickerstowhatsapp.utils.Prefs
import id.delta.linestickerstowhatsapp.whatsapp_api.StickerPack

import net.idik.lib.cipher.so.CipherClient

class HolderList(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bindView(item: StickerPack, createdAdapter: AdapterCreated, indexPosition: Int) {
        // Throws if the pack has no stickers, because the first sticker's file is read
        // unconditionally.
        itemView.findViewById<SimpleDraweeView>(R.id.mStickerPreview).setImageURI(
            ImageUtils.getStickerImageAsset(
                item.identifier,
                item.stickers[0].imageFileName
            )
        )
        // Whatever the view's id suggests, this shows the size of the pack's folder under the
        // stickers directory.
        itemView.findViewById<TextView>(R.id.mCreatorName).text =
            Files.getFolderSizeLabel(Constants.STICKERS_DIRECTORY_PATH + item.identifier)
        itemView.findViewById<TextView>(R.id.mStickerName).text =
            itemView.context.resources.getString(R.string.title_stickerpack, item.name, item.publisher)
        itemView.findViewById<CardView>(R.id.mCardHolder).setOnClickListener {
            // The position is captured at bind time, so it is only current as long as the row has
            // not moved without a rebind.
            createdAdapter.mCallBack.onStickerPackClicked(item, indexPosition)
        }
        itemView.findViewById<CardView>(R.id.mBtnRemove).setOnClickListener {
            createdAdapter.mCallBack.onRemoveStickerPack(indexPosition)
        }
        itemView.findViewById<CardView>(R.id.mBtnShare).setOnClickListener {
            createdAdapter.mCallBack.onEditStickerPack(item, indexPosition)
        }
        // A list with one pack matches this branch first, so its only row gets the spacer but no
        // ad.
        if (indexPosition == createdAdapter.itemCount - 1) {
            itemView.findViewById<LinearLayout>(R.id.mMarginBottom).visibility = View.VISIBLE
        } else if (indexPosition == 0) {
            // The first item hosts a banner ad in its bottom container
            itemView.findViewById<LinearLayout>(R.id.mMarginBottom).visibility = View.VISIBLE
            val ad = AdView(itemView.findViewById<LinearLayout>(R.id.mMarginBottom).context)
            ad.adSize = AdSize.SMART_BANNER
            ad.adUnitId = CipherClient.idBan()
            // Releases and clears any earlier ad, so rebinding position 0 doesn't stack a second
            // AdView in the container.
            (itemView.findViewById<LinearLayout>(R.id.mMarginBottom).getChildAt(0) as? AdView)?.destroy()
            itemView.findViewById<LinearLayout>(R.id.mMarginBottom).removeAllViews()
            itemView.findViewById<LinearLayout>(R.id.mMarginBottom).addView(ad)
            val adRequest =
                AdRequest.Builder()
                    .addTestDevice("a33ad65ef202077c3a99c4973b8e3924")
                    .build()
            ad.loadAd(adRequest)
            ad.adListener = object : AdListener() {
                override fun onAdFailedToLoad(errorCode: Int) {
                    // A failed ad hides the container so the first row leaves no empty gap.
                    itemView.findViewById<LinearLayout>(R.id.mMarginBottom).visibility = View.GONE
                }

                override fun onAdLoaded() {
                    // The ENABLE_CUSTOM preference is read when the ad arrives, and if it is true
                    // the loaded ad stays hidden.
                    itemView.findViewById<LinearLayout>(R.id.mMarginBottom).visibility = if (Prefs.getBoolean(Constants.ENABLE_CUSTOM, false)) {
                        View.GONE
                    } else {
                        View.VISIBLE
                    }
                }
            }
        } else {
            // Middle rows drop the container entirely.
            itemView.findViewById<LinearLayout>(R.id.mMarginBottom).visibility = View.GONE
        }
        itemView.findViewById<CardView>(R.id.mBtnAdd).setOnClickListener {
            // Adding goes straight to the home activity rather than through the callback, and uses
            // only the pack's identifier and name.
            createdAdapter.homeActivity.addStickerPackToWhatsApp(item.identifier, item.name)
        }
    }
}
