/*
 * Shows a bottom sheet preview of a sticker pack from the home list: its name, its creator, and a
 * thumbnail and cover that Glide loads from the item's URLs, plus an import button. Pressing
 * import closes the sheet and passes the pack's url, creator and name to DialogHomeCallBack.
 */
package id.delta.linestickerstowhatsapp.dialog

import android.content.Context
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView

import com.alexvasilkov.gestures.commons.circle.CircleImageView
import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.button.MaterialButton

import id.delta.linestickerstowhatsapp.R
import id.delta.linestickerstowhatsapp.model.Home
import id.delta.linestickerstowhatsapp.presenter.DialogHomeCallBack

class DialogHome(
    private var dataHome: Home.DataHome,
    private var mContext: Context,
    private var dialogHomeCallBack: DialogHomeCallBack
) {

    fun show() {
        val nView = (mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
            .inflate(R.layout.dialog_home, null)
        val mDialog = BottomSheetDialog(mContext, R.style.BottomDialog)
        mDialog.setContentView(nView)
        val mBtnDialog = nView.findViewById<MaterialButton>(R.id.mBtnImport)
        val mImageCover = nView.findViewById<ImageView>(R.id.mImageCover)
        val mImageAvatar = nView.findViewById<CircleImageView>(R.id.mImageThumbnail)
        val mStickerName = nView.findViewById<TextView>(R.id.mStickerName)
        val mSize = nView.findViewById<TextView>(R.id.mSize)

        mStickerName.text = dataHome.name
        // The size text view is used here to show the creator.
        mSize.text = dataHome.creator
        // Glide.with(mContext) ties these loads to the context's lifecycle when that context is an
        // Activity.
        Glide.with(mContext).load(dataHome.thumbnail).into(mImageAvatar)
        Glide.with(mContext).load(dataHome.preview).into(mImageCover)

        mBtnDialog.setOnClickListener {
            mDialog.dismiss()
            // url, creator and name must all be non-null. A null value makes !! throw
            // NullPointerException when import is tapped, after the sheet has already been
            // dismissed.
            dialogHomeCallBack.onImportClicked(
                dataHome.url!!,
                dataHome.creator!!, dataHome.name!!
            )
        }

        mDialog.show()
    }

}
