/*
 * Builds a sticker pack from image Uris, stores its files and tray icon, registers it with the
 * content provider and opens its detail screen. save shows a non-cancelable spinner on the calling
 * thread. It then does all file and provider work on a new Thread, which dismisses the dialog
 * whether or not a step threw.
 */
package id.delta.linestickerstowhatsapp.utils

import android.app.ProgressDialog
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.google.gson.Gson
import id.delta.linestickerstowhatsapp.whatsapp_api.StickerContentProvider
import id.delta.linestickerstowhatsapp.whatsapp_api.StickerPack
import id.delta.linestickerstowhatsapp.whatsapp_api.StickerPackDetailsActivity

class SavingStickerPacks(
        internal var context: Context,
        private var identifier: String,
        private var index : Int,
        private var uries: List<Uri>,
        internal var name: String,
        internal var author: String,
        private var saveingListener: SaveingListener
) {

    fun save() {
        val progressDialog = ProgressDialog(context)
        progressDialog.setMessage("Wait a moment while we process your stickers...")
        progressDialog.setTitle("Processing images")
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER)
        progressDialog.show()
        progressDialog.setCancelable(false)
        Thread {
            try {
                val intent = Intent(context, StickerPackDetailsActivity::class.java)
                intent.putExtra("show_up_button", true)

                // The first Uri serves as the initial tray image, so an empty uries throws here.
                // The exception is caught and onSuccess is not called.
                val stickerPack = StickerPack(identifier, name,author, uries[0].toString(), "", "", "", "")
                stickerPack.setStickers(StickerPacksManager.saveStickerPackFilesLocally(stickerPack.identifier, uries, context))
                val stickerPacksDirectoryPath = Constants.STICKERS_DIRECTORY_PATH + identifier
                val trayIconFileName = Files.generateRandomIdentifier() + ".png"
                // The tray icon is written inside the pack's own directory under a random name,
                // and only that file name is stored on the pack.
                StickerPacksManager.createStickerPackTrayIconFile(uries[0], Uri.parse("$stickerPacksDirectoryPath/$trayIconFileName"), context)
                stickerPack.trayImageFile = trayIconFileName
                // The pack is inserted at index before saving, so the JSON written next includes
                // it.
                StickerPacksManager.stickerPacksContainer.addStickerPack(index, stickerPack)
                StickerPacksManager.saveStickerPacksToJson(StickerPacksManager.stickerPacksContainer)
                insertStickerPackInContentProvider(stickerPack)
                intent.putExtra("sticker_pack", stickerPack)
                context.startActivity(intent)
                // This runs on the worker thread, so a listener that touches views must switch to
                // the main thread.
                saveingListener.onSuccess(stickerPack)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            progressDialog.dismiss()
        }.start()
    }

    private fun insertStickerPackInContentProvider(stickerPack: StickerPack) {
        val values = ContentValues()
        // The whole pack is serialized to JSON under the single key stickerPack for the provider's
        // insert.
        values.put("stickerPack", Gson().toJson(stickerPack))
        context.contentResolver.insert(StickerContentProvider.AUTHORITY_URI, values)
    }

    interface SaveingListener {
        fun onSuccess(stickerPack: StickerPack)
    }
}
