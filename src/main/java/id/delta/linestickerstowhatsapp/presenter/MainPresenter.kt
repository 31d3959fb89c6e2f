/*
 * Request side of the main screen contract, implemented by MainContract.
 */
package id.delta.linestickerstowhatsapp.presenter

interface MainPresenter {
    fun getNewVersion()
    fun getHome(mParameter: HashMap<String,String>)
    fun getPromo()
}
