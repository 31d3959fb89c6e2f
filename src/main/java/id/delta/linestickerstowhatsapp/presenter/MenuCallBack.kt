/*
 * Reports the selected menu option as an Int pick type.
 */
package id.delta.linestickerstowhatsapp.presenter

interface MenuCallBack {
    fun onMenuSelected(pickType : Int)
}
