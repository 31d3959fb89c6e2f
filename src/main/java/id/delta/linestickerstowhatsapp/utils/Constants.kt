/*
 * Shared keys and storage locations. Each directory path is built from the external storage root
 * when the object is first accessed. Each one ends in a slash, so a name can be appended directly.
 */
package id.delta.linestickerstowhatsapp.utils

import android.os.Environment

object Constants {

    val CROP_PATH_IMAGE = "CROP_PATH_IMAGE"
    val CROP_RESULT_EXTRA = "CROP_RESULT_EXTRA"
    val ZIP_DIRECTORY_PATH = Environment.getExternalStorageDirectory().toString() + "/LineStickerToWhatsApp/.zip/"
    /**
     * SavingStickerPacks appends a pack identifier to this path, so identifier abc gives
     * .../LineStickerToWhatsApp/abc.
     */
    val STICKERS_DIRECTORY_PATH = Environment.getExternalStorageDirectory().toString() + "/LineStickerToWhatsApp/"
    val LINE_DIRECTORY_PATH =  Environment.getExternalStorageDirectory().toString() + "/LineStickerToWhatsApp/line/"
    val STICKER_PACK_IDENTIFIER_LENGHT = 20
    val EDIT_DIRECTORY_PATH = Environment.getExternalStorageDirectory().toString() + "/LineStickerToWhatsApp/.temp/"
    val CROP_DIRECTORY_PATH = Environment.getExternalStorageDirectory().toString() + "/LineStickerToWhatsApp/.crop/"
    val URLBASE = "https://store.line.me/stickershop/home/"

    val ENABLE_CUSTOM = "enable_custom_pack"
    val PLAYSTORE_LINK = "https://play.google.com/store/apps/details?id=id.delta.linestickerstowhatsapp"

}
