/*
 * Shows a bottom sheet for a sticker pack stored on the device: a thumbnail taken from its first
 * sticker, its name and publisher, its folder size, a four-column grid of its stickers, and edit,
 * add, remove and share buttons. Edit copies the pack's folder into the edit directory and opens
 * CreatorActivity with the pack and its row. Add, remove and share are passed to
 * DialogCreatedCallBack together with the pack, its row position, the grid and the dialog, so the
 * caller can act on them.
 */
package id.delta.linestickerstowhatsapp.dialog

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alexvasilkov.gestures.commons.circle.CircleImageView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.button.MaterialButton

import id.delta.linestickerstowhatsapp.R
import id.delta.linestickerstowhatsapp.activities.CreatorActivity
import id.delta.linestickerstowhatsapp.adapter.AdapterDetail
import id.delta.linestickerstowhatsapp.decoration.LayoutMarginDecoration
import id.delta.linestickerstowhatsapp.presenter.DialogCreatedCallBack
import id.delta.linestickerstowhatsapp.utils.Constants
import id.delta.linestickerstowhatsapp.utils.FileUtils
import id.delta.linestickerstowhatsapp.utils.Files
import id.delta.linestickerstowhatsapp.utils.ImageUtils
import id.delta.linestickerstowhatsapp.utils.Tools
import id.delta.linestickerstowhatsapp.whatsapp_api.StickerPack

class DialogCreated(
    private var mContext: Context,
    private var stickerPack: StickerPack,
    private var position: Int,
    private var dialogCreatedCallBack: DialogCreatedCallBack
) {

    enum class ViewType(viewType: Int) {
        ADD(0),
        REMOVE(1),
        SHARE(2)
    }

    fun show() {
        val nView = (mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
            .inflate(R.layout.dialog_created, null)
        val mDialog = BottomSheetDialog(mContext, R.style.BottomDialog)
        mDialog.setContentView(nView)
        val mList = nView.findViewById<RecyclerView>(R.id.mListSticker)
        val mBtnEdit = nView.findViewById<MaterialButton>(R.id.mBtnEdit)
        val mBtnAdd = nView.findViewById<MaterialButton>(R.id.mBtnAdd)
        val mBtnRemove = nView.findViewById<MaterialButton>(R.id.mBtnRemove)
        val mBtnShare = nView.findViewById<MaterialButton>(R.id.mBtnShare)
        val mImageThumbnail = nView.findViewById<CircleImageView>(R.id.mImageThumbnail)
        val mStickerName = nView.findViewById<TextView>(R.id.mStickerName)
        val mSize = nView.findViewById<TextView>(R.id.mSize)

        // The pack must hold at least one sticker; an empty list throws IndexOutOfBoundsException
        // here.
        mImageThumbnail.setImageURI(
            ImageUtils.getStickerImageAsset(
                stickerPack.identifier,
                stickerPack.stickers[0].imageFileName
            )
        )
        mStickerName.text =
            mStickerName.context.resources.getString(
                R.string.title_stickerpack, stickerPack.name,
                stickerPack.publisher
            )
        // The label comes from the pack's folder, whose path is STICKERS_DIRECTORY_PATH with the
        // identifier appended directly, so the constant must end with a separator for the path to
        // resolve.
        mSize.text = Files.getFolderSizeLabel(
            Constants.STICKERS_DIRECTORY_PATH +
                    stickerPack.identifier
        )

        mBtnEdit.setOnClickListener {
            mDialog.dismiss()
            // The pack is copied into EDIT_DIRECTORY_PATH before the editor starts. If copyDir
            // returns false, only a toast appears and the editor is not opened.
            if (FileUtils.copyDir(
                    Constants.STICKERS_DIRECTORY_PATH + stickerPack.identifier,
                    Constants.EDIT_DIRECTORY_PATH
                )
            ) {
                // The editor receives the edit flag, the pack itself and rowIndex, which is the
                // position this dialog was created with.
                mContext.startActivity(
                    Intent(mContext, CreatorActivity::class.java)
                        .putExtra("edit", true)
                        .putExtra("stickerPack", stickerPack)
                        .putExtra("rowIndex", position)
                )
            } else {
                Toast.makeText(mContext, "Error, please try again!", Toast.LENGTH_SHORT).show()
            }
        }

        // The sheet is dismissed before the callback runs, but the dialog and the grid are still
        // passed on.
        mBtnAdd.setOnClickListener {
            mDialog.dismiss()
            dialogCreatedCallBack.onBtnClicked(
                ViewType.ADD,
                stickerPack,
                position, mList, mDialog
            )
        }

        mBtnRemove.setOnClickListener {
            mDialog.dismiss()
            dialogCreatedCallBack.onBtnClicked(
                ViewType.REMOVE,
                stickerPack,
                position, mList, mDialog
            )
        }

        // Unlike add and remove, share leaves the sheet open; the callback receives mDialog and
        // decides whether to close it.
        mBtnShare.setOnClickListener {
            dialogCreatedCallBack.onBtnClicked(
                ViewType.SHARE, stickerPack, position,
                mList, mDialog
            )
        }

        // The grid uses four columns, and the same count of 4 is passed to LayoutMarginDecoration
        // below.
        mList.layoutManager = GridLayoutManager(mList.context, 4, GridLayoutManager.VERTICAL, false)
        mList.setHasFixedSize(true)
        // 16 dp, converted to pixels, serves both as the item spacing and as the list padding on
        // all four sides.
        val spacingPx = Tools.dpToPx(16f)
        val itemDecoration = LayoutMarginDecoration(4, spacingPx)
        itemDecoration.setPadding(mList, spacingPx, spacingPx, spacingPx, spacingPx)
        mList.addItemDecoration(itemDecoration)
        mList.adapter = AdapterDetail(stickerPack, false)

        mDialog.show()
    }

}
