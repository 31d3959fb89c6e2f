package id.delta.linestickerstowhatsapp.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.util.Base64
import android.view.View
import java.io.ByteArrayOutputStream
import java.io.File
import kotlin.random.Random

object Files {

    private const val CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"

    fun initializeDirectories(context: Context) {
        for (path in listOf(
            Constants.STICKERS_DIRECTORY_PATH, Constants.LINE_DIRECTORY_PATH, Constants.ZIP_DIRECTORY_PATH,
            Constants.EDIT_DIRECTORY_PATH, Constants.CROP_DIRECTORY_PATH
        )) {
            FileUtils.createOrExistsDir(path)
        }
    }

    fun generateRandomIdentifier(): String {
        return (1..Constants.STICKER_PACK_IDENTIFIER_LENGHT).map { CHARS[Random.nextInt(CHARS.length)] }
            .joinToString("")
    }

    /**
     * A LINE pack zip holds the stickers as numbered images (12345.png) next to key images, tab
     * icons, productInfo.meta and sometimes folders; only the numbered images are kept.
     */
    fun hapusUnusedSticker(productId: String) {
        val sticker = Regex("\\d+\\.png")
        for (file in FileUtils.listFilesInDir(File(Constants.LINE_DIRECTORY_PATH + productId))) {
            if (!file.isFile || !sticker.matches(file.name)) file.deleteRecursively()
        }
    }

    /**
     * Lets the content draw under a transparent status bar (API 21+).
     */
    fun transparentStatus(activity: Activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            activity.window.statusBarColor = Color.TRANSPARENT
        }
    }

    /**
     * The size of all files under path, e.g. "12 KB" or "1.2 MB".
     */
    fun getFolderSizeLabel(path: String): String {
        val size = File(path).walk().filter { it.isFile }.sumOf { it.length() }
        return if (size >= 1024 * 1024) String.format("%.1f MB", size / (1024.0 * 1024.0))
        else "${size / 1024} KB"
    }

    fun getStringImage(bitmap: Bitmap): String {
        val out = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
        return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT)
    }

    fun getStringZipFile(file: File): String {
        return Base64.encodeToString(file.readBytes(), Base64.DEFAULT)
    }

    /**
     * Deletes the file and tells the media scanner it is gone.
     */
    fun deleteFile(path: String?, context: Context) {
        val file = File(path ?: return)
        if (file.delete()) {
            context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)))
        }
    }
}
