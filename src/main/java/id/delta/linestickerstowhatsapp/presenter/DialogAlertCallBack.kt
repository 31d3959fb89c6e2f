/*
 * Two-way result callback: onOk or onCancel, with no arguments.
 */
package id.delta.linestickerstowhatsapp.presenter

interface DialogAlertCallBack {
    fun onOk()
    fun onCancel()
}
