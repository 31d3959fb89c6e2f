package id.delta.linestickerstowhatsapp.whatsapp_api

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

/**
 * Base of the screens that offer "Add to WhatsApp": sends the intent WhatsApp documents for
 * adding a sticker pack and reports its answer.
 */
abstract class AddStickerPackActivity : AppCompatActivity() {

    /**
     * Asks WhatsApp to add the pack; WhatsApp then reads it from StickerContentProvider.
     */
    fun addStickerPackToWhatsApp(identifier: String, stickerPackName: String) {
        val intent = Intent()
        intent.action = "com.whatsapp.intent.action.ENABLE_STICKER_PACK"
        intent.putExtra("sticker_pack_id", identifier)
        intent.putExtra("sticker_pack_authority", StickerContentProvider.AUTHORITY)
        intent.putExtra("sticker_pack_name", stickerPackName)
        try {
            startActivityForResult(intent, ADD_PACK)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(this, "WhatsApp is not installed", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * WhatsApp answers RESULT_CANCELED when the user declines or the pack is invalid; in the
     * latter case the reason comes as "validation_error".
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == ADD_PACK && resultCode == Activity.RESULT_CANCELED) {
            val error = data?.getStringExtra("validation_error")
            val message = if (error != null) "Sticker pack not added: $error" else "Sticker pack not added"
            Toast.makeText(this, message, Toast.LENGTH_LONG).show()
        }
    }

    companion object {
        const val ADD_PACK = 200
    }
}
