/*
 * Reads the parcelled pack from the launching intent and fills the layout with it: the tray icon
 * through ImageUtils, the name, the publisher, and a four-column grid of stickers. The add button
 * passes the pack's identifier and name to the inherited WhatsApp request, and the base class
 * reports the result.
 */
package id.delta.linestickerstowhatsapp.whatsapp_api

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.view.SimpleDraweeView

import id.delta.linestickerstowhatsapp.R
import id.delta.linestickerstowhatsapp.adapter.AdapterDetail
import id.delta.linestickerstowhatsapp.utils.ImageUtils

/**
 * Shows one pack (extra "sticker_pack"): tray icon, name, publisher and its stickers, with a
 * button that adds it to WhatsApp. "show_up_button" shows the back arrow.
 */
class StickerPackDetailsActivity : AddStickerPackActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sticker_pack_details)
        // Throws when the intent has no sticker_pack extra, so every caller must supply one.
        val stickerPack = intent.getParcelableExtra<StickerPack>("sticker_pack")!!

        val mBtnBack = findViewById<View>(R.id.mBtnBack)
        // When the extra is missing it defaults to false, which removes the button from the layout
        // rather than just hiding it.
        mBtnBack.visibility = if (intent.getBooleanExtra("show_up_button", false)) View.VISIBLE else View.GONE
        mBtnBack.setOnClickListener { finish() }

        findViewById<SimpleDraweeView>(R.id.mTrayImage).setImageURI(
            ImageUtils.getStickerImageAsset(stickerPack.identifier, stickerPack.trayImageFile)
        )
        findViewById<TextView>(R.id.mPackName).text = stickerPack.name
        findViewById<TextView>(R.id.mPackPublisher).text = stickerPack.publisher

        val mList = findViewById<RecyclerView>(R.id.mStickerList)
        mList.layoutManager = GridLayoutManager(this, 4)
        mList.adapter = AdapterDetail(stickerPack, false)

        findViewById<View>(R.id.mBtnAddToWhatsApp).setOnClickListener {
            addStickerPackToWhatsApp(stickerPack.identifier, stickerPack.name)
        }
    }
}
