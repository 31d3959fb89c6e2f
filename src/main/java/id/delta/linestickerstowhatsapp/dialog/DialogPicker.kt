/*
 * Shows a bottom sheet holding a grid of picker entries built from the given list. Tapping an
 * entry passes its pick type to the caller's callback and then closes the sheet. Each call to show
 * inflates a new view and dialog, so no state is kept between calls.
 */
package id.delta.linestickerstowhatsapp.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import id.delta.linestickerstowhatsapp.R
import id.delta.linestickerstowhatsapp.adapter.AdapterPickerMenu
import id.delta.linestickerstowhatsapp.decoration.LayoutMarginDecoration
import id.delta.linestickerstowhatsapp.model.ItemCrop
import id.delta.linestickerstowhatsapp.presenter.DialogPickerCallBack
import id.delta.linestickerstowhatsapp.presenter.MenuCallBack
import id.delta.linestickerstowhatsapp.utils.Tools

/**
 * spanCount sets both the number of grid columns and the column count the spacing decoration works
 * with.
 */
class DialogPicker(
    private val context: Context,
    private val listPicker: ArrayList<ItemCrop>,
    private val spanCount: Int,
    private var dialogPickerCallBack: DialogPickerCallBack
) {
    fun show() {
        val inflater =
            context.getSystemService(Context
                .LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dialogView: View =
            inflater.inflate(R.layout.dialog_picker, null)
        val mDialog = BottomSheetDialog(context, R.style.BottomDialog)
        mDialog.setContentView(dialogView)

        val mPicker = dialogView.findViewById<RecyclerView>(R.id.mPicker)
        // Inside apply, this is the RecyclerView's own context, which the GridLayoutManager is
        // built with.
        mPicker.context.apply {
            mPicker.layoutManager =
                GridLayoutManager(
                    this,
                    spanCount,
                    RecyclerView.VERTICAL,
                    false
                )
        }
        mPicker.setHasFixedSize(true)
        // The 24 dp value is converted to pixels once and then used both as the gap between cells
        // and as padding around the list.
        val spacing = Tools.dpToPx(24f)
        val decoration = LayoutMarginDecoration(spanCount, spacing)
        decoration.setPadding(mPicker, spacing)
        mPicker.addItemDecoration(decoration)
        val adapter = AdapterPickerMenu(
            listPicker,
            object : MenuCallBack {
                // The caller is told the choice before the sheet is dismissed.
                override fun onMenuSelected(pickType: Int) {
                    dialogPickerCallBack.onPickerSelected(pickType)
                    mDialog.dismiss()
                }
            })

        mPicker.adapter = adapter
        mDialog.show()
    }
}
