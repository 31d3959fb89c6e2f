/*
 * Reports a button press from a DialogCreated bottom sheet with its ViewType, pack, position,
 * clicked view and the sheet.
 */
package id.delta.linestickerstowhatsapp.presenter

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog
import id.delta.linestickerstowhatsapp.dialog.DialogCreated
import id.delta.linestickerstowhatsapp.whatsapp_api.StickerPack

interface DialogCreatedCallBack {
    fun onBtnClicked(viewType: DialogCreated.ViewType, stickerPack: StickerPack, position: Int, view: View, builder: BottomSheetDialog)
}
