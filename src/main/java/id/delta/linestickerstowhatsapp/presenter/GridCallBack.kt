/*
 * Click callbacks for a grid: three act on a StickerPack or its position, one on a Home.DataHome
 * row.
 */
package id.delta.linestickerstowhatsapp.presenter

import id.delta.linestickerstowhatsapp.model.Home
import id.delta.linestickerstowhatsapp.whatsapp_api.StickerPack

interface GridCallBack {
    fun onStickerPackClicked(stickerPack: StickerPack, position: Int)
    fun onRemoveStickerPack(position: Int)
    fun onEditStickerPack(stickerPack: StickerPack, position: Int)
    fun onHomeRowClicked(dataProduk: Home.DataHome)
}
