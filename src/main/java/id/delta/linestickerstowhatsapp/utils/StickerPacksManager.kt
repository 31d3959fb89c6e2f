package id.delta.linestickerstowhatsapp.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.net.Uri
import com.google.gson.Gson
import id.delta.linestickerstowhatsapp.identities.StickerPacksContainer
import id.delta.linestickerstowhatsapp.whatsapp_api.Sticker
import id.delta.linestickerstowhatsapp.whatsapp_api.StickerPack
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * The created packs: their container, kept in step with contents.json, and their files.
 */
object StickerPacksManager {

    lateinit var stickerPacksContainer: StickerPacksContainer

    private const val STICKER_SIZE = 512
    private const val TRAY_ICON_SIZE = 96
    // WhatsApp refuses static stickers above 100 KB.
    private const val STICKER_MAX_BYTES = 100 * 1024

    private val contentsFile: File
        get() = File(Constants.STICKERS_DIRECTORY_PATH + "contents.json")

    /**
     * The packs saved in contents.json, as a new list; empty when nothing is saved yet.
     */
    fun getStickerPacks(context: Context?): MutableList<StickerPack> {
        if (!contentsFile.exists()) return ArrayList()
        val container = Gson().fromJson(contentsFile.readText(), StickerPacksContainer::class.java)
        return container?.stickerPacks ?: ArrayList()
    }

    /**
     * Removes the pack at index from the container, deletes its folder and saves the JSON.
     */
    fun deleteStickerPack(index: Int) {
        val stickerPack = stickerPacksContainer.stickerPacks.removeAt(index)
        FileUtils.delete(Constants.STICKERS_DIRECTORY_PATH + stickerPack.identifier)
        saveStickerPacksToJson(stickerPacksContainer)
    }

    /**
     * Writes each picture as a 512x512 WebP sticker, under a random name, in the pack's folder.
     */
    fun saveStickerPackFilesLocally(identifier: String, uris: List<Uri>, context: Context): List<Sticker> {
        val dir = Constants.STICKERS_DIRECTORY_PATH + identifier + "/"
        FileUtils.createOrExistsDir(dir)
        val stickers = ArrayList<Sticker>()
        for (uri in uris) {
            val sticker = fitInSquare(decode(uri, context), STICKER_SIZE)
            val fileName = Files.generateRandomIdentifier() + ".webp"
            File(dir + fileName).writeBytes(compressWebp(sticker))
            stickers.add(Sticker(fileName, listOf("😀")))
        }
        return stickers
    }

    /**
     * Writes the source picture as a 96x96 PNG to dest.path.
     */
    fun createStickerPackTrayIconFile(src: Uri, dest: Uri, context: Context) {
        val icon = fitInSquare(decode(src, context), TRAY_ICON_SIZE)
        FileOutputStream(dest.path!!).use { icon.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    fun saveStickerPacksToJson(container: StickerPacksContainer) {
        FileUtils.createOrExistsDir(Constants.STICKERS_DIRECTORY_PATH)
        contentsFile.writeText(Gson().toJson(container))
    }

    private fun decode(uri: Uri, context: Context): Bitmap {
        return context.contentResolver.openInputStream(uri)!!.use { BitmapFactory.decodeStream(it) }
    }

    /**
     * The picture scaled to fit a size x size transparent canvas, keeping its aspect ratio, centred.
     */
    private fun fitInSquare(bitmap: Bitmap, size: Int): Bitmap {
        val scale = size.toFloat() / max(bitmap.width, bitmap.height)
        val width = max(1, (bitmap.width * scale).roundToInt())
        val height = max(1, (bitmap.height * scale).roundToInt())
        val square = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        Canvas(square).drawBitmap(
            ImageUtils.scaleBitmap(bitmap, width, height),
            ((size - width) / 2).toFloat(), ((size - height) / 2).toFloat(), null
        )
        return square
    }

    /**
     * WebP at the highest quality, in steps of 10, that stays within WhatsApp's limit.
     */
    private fun compressWebp(bitmap: Bitmap): ByteArray {
        var quality = 100
        while (true) {
            val out = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.WEBP, quality, out)
            if (out.size() <= STICKER_MAX_BYTES || quality <= 10) return out.toByteArray()
            quality -= 10
        }
    }
}
