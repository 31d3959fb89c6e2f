/*
 * Passes a url, creator and stickername to the implementer on import.
 */
package id.delta.linestickerstowhatsapp.presenter

interface DialogHomeCallBack {
    fun onImportClicked(url : String, creator : String, stickername : String)
}
