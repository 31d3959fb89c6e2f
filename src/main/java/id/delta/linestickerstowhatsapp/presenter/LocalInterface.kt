/*
 * Reports a row click by its Int position to the implementer.
 */
package id.delta.linestickerstowhatsapp.presenter

interface LocalInterface {
    fun onRowClicked(position: Int)
}
