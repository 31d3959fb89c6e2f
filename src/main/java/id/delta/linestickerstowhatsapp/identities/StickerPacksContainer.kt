package id.delta.linestickerstowhatsapp.identities

import com.google.gson.annotations.SerializedName
import id.delta.linestickerstowhatsapp.whatsapp_api.StickerPack

/**
 * All created packs, saved by Gson as contents.json with WhatsApp's field names.
 */
class StickerPacksContainer(
    @field:SerializedName("android_play_store_link") var androidPlayStoreLink: String,
    @field:SerializedName("ios_app_store_link") var iosAppStoreLink: String,
    @field:SerializedName("sticker_packs") var stickerPacks: MutableList<StickerPack>
) {

    fun addStickerPack(index: Int, stickerPack: StickerPack) {
        stickerPacks.add(index, stickerPack)
    }
}
