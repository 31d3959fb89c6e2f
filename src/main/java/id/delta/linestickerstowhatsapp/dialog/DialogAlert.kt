/*
 * Shows a bottom sheet alert with a title, a message, an optional image and OK/cancel buttons, and
 * reports the choice through DialogAlertCallBack. Each call to show inflates a fresh layout and a
 * new dialog.
 */
package id.delta.linestickerstowhatsapp.dialog

import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.button.MaterialButton

import id.delta.linestickerstowhatsapp.R
import id.delta.linestickerstowhatsapp.presenter.DialogAlertCallBack

class DialogAlert(
    private var mContext: Context,
    private var sCancel: String,
    private var sOk: String,
    private var sTitle: String,
    private var sMessage: String,
    private var imageBitmap: Bitmap?,
    private var dialogAlertCallBack: DialogAlertCallBack,
    private var withTimer: Boolean
) {

    fun show() {
        val nview = (mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
            .inflate(R.layout.dialog_alert, null)
        val mDialog = BottomSheetDialog(mContext, R.style.BottomDialog)
        mDialog.setContentView(nview)
        val mOk = nview.findViewById<MaterialButton>(R.id.mOk)
        val mCancel = nview.findViewById<MaterialButton>(R.id.mCancel)
        val mTitle = nview.findViewById<TextView>(R.id.mTitle)
        val mMessage = nview.findViewById<TextView>(R.id.mMessage)
        val mImageView = nview.findViewById<ImageView>(R.id.mImageView)

        mTitle.text = sTitle
        mMessage.text = sMessage
        // An empty label keeps the button text defined in the layout.
        if (sOk.isNotEmpty()) mOk.text = sOk
        if (sCancel.isNotEmpty()) mCancel.text = sCancel
        if (imageBitmap != null) {
            mImageView.visibility = View.VISIBLE
            mImageView.setImageBitmap(imageBitmap)
        } else {
            mImageView.visibility = View.GONE
        }
        // In timed mode the cancel button is hidden and the sheet closes itself after 3000 ms.
        // That dismissal calls neither onOk nor onCancel.
        if (withTimer) {
            mCancel.visibility = View.GONE
            Handler().postDelayed({
                mDialog.dismiss()
            }, 3000)
        }

        mOk.setOnClickListener {
            mDialog.dismiss()
            dialogAlertCallBack.onOk()
        }

        mCancel.setOnClickListener {
            mDialog.dismiss()
            dialogAlertCallBack.onCancel()
        }

        // A back press or a tap outside cancels the sheet and reports onCancel, unless the cancel
        // label is exactly "Replace". The button handlers use dismiss, which does not fire this
        // listener, so onCancel is not reported twice.
        mDialog.setOnCancelListener { if (sCancel != "Replace") dialogAlertCallBack.onCancel() }

        mDialog.show()
    }

}
