/*
 * Builds file Uris for saved sticker images and scales bitmaps with filtering.
 */
package id.delta.linestickerstowhatsapp.utils

import android.graphics.Bitmap
import android.net.Uri
import java.io.File

object ImageUtils {

    /**
     * The file of a saved sticker: STICKERS_DIRECTORY_PATH/identifier/fileName.
     */
    fun getStickerImageAsset(identifier: String, fileName: String): Uri {
        // The identifier is appended to STICKERS_DIRECTORY_PATH with no separator added between
        // them.
        return Uri.fromFile(File(Constants.STICKERS_DIRECTORY_PATH + identifier + "/" + fileName))
    }

    fun scaleBitmap(bitmap: Bitmap, width: Int, height: Int): Bitmap {
        // The true flag smooths with filtering; the aspect ratio is not kept, so callers pass
        // matching sizes.
        return Bitmap.createScaledBitmap(bitmap, width, height, true)
    }
}
