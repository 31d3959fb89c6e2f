/*
 * Reports the chosen pick type to the implementer as an Int.
 */
package id.delta.linestickerstowhatsapp.presenter

interface DialogPickerCallBack {
    fun onPickerSelected(pickType: Int)
}
