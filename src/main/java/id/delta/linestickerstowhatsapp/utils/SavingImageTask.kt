package id.delta.linestickerstowhatsapp.utils

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.AsyncTask
import id.delta.linestickerstowhatsapp.presenter.SavingCallBack
import java.io.File
import java.io.FileOutputStream

/**
 * execute(bitmap) writes the bitmap as a PNG named by the time under
 * [Constants.CROP_DIRECTORY_PATH], then reports the file's Uri, or the failure, on the main thread.
 */
class SavingImageTask(context: Context, private val callback: SavingCallBack) : AsyncTask<Bitmap, Void, Any>() {

    override fun doInBackground(vararg params: Bitmap): Any = try {
        val dir = File(Constants.CROP_DIRECTORY_PATH)
        dir.mkdirs()
        val file = File(dir, "crop_" + System.currentTimeMillis() + ".png")
        FileOutputStream(file).use { params[0].compress(Bitmap.CompressFormat.PNG, 100, it) }
        Uri.fromFile(file)
    } catch (e: Exception) {
        e
    }

    override fun onPostExecute(result: Any) {
        if (result is Uri) callback.onSuksesSimpan(result) else callback.onGagalSimpan(result as Exception)
    }
}
