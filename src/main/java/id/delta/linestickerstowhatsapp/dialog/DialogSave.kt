/*
 * Shows a bottom sheet that asks for a pack name and an author name, or only a product id when
 * isProduct is true. Tapping save closes the sheet and passes both field texts to the callback.
 * The author field is pre-filled from the saved "authorname" preference, which defaults to
 * "Author".
 */
package id.delta.linestickerstowhatsapp.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.button.MaterialButton
import id.delta.linestickerstowhatsapp.R
import id.delta.linestickerstowhatsapp.presenter.DialogSaveCallBack
import id.delta.linestickerstowhatsapp.utils.Prefs

class DialogSave(
    private val mContext: Context,
    private val isProduct: Boolean,
    private var dialogSaveCallBack: DialogSaveCallBack
) {
    fun show() {

        val inflater = mContext
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dialogView: View = inflater.inflate(R.layout.dialog_save, null)
        val mDialog = BottomSheetDialog(mContext, R.style.BottomDialog)
        mDialog.setContentView(dialogView)

        val mBtnSave = dialogView.findViewById<MaterialButton>(R.id.mBtnSave)
        val mPackName = dialogView.findViewById<EditText>(R.id.mInputStickerName)
        val mAuthorName = dialogView.findViewById<EditText>(R.id.mInputAuthorName)
        val mAuthor = dialogView.findViewById<LinearLayout>(R.id.mAuthorInput)
        val mTitle = dialogView.findViewById<TextView>(R.id.mTitle)

        // For a product, only the author row is hidden, so the callback still receives the
        // pre-filled author text as its second argument.
        if (isProduct) {
            mAuthor.visibility = View.GONE
            mTitle.text = mContext.resources.getString(R.string.title_product_id)
            mPackName.hint = mContext.resources.getString(R.string.product_id)
        }
        mAuthorName.setText(Prefs.getString("authorname", "Author"))
        mBtnSave.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The sheet closes first, and the texts are then passed on as typed. They are not
                // trimmed or checked, so either one can be empty.
                mDialog.dismiss()
                dialogSaveCallBack.onBtnSave(
                    mPackName.text.toString(),
                    mAuthorName.text.toString()
                )
            }
        })
        mDialog.show()
    }
}
