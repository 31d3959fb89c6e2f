/*
 * Hands a name and author string to the implementer on save.
 */
package id.delta.linestickerstowhatsapp.presenter

interface DialogSaveCallBack {
    fun onBtnSave(name : String, author : String)
}
