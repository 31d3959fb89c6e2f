/*
 * Result side of the main screen contract: MainContract calls these with the parsed update, home
 * and banner data.
 */
package id.delta.linestickerstowhatsapp.presenter

import id.delta.linestickerstowhatsapp.model.DataBanner
import id.delta.linestickerstowhatsapp.model.Home
import id.delta.linestickerstowhatsapp.model.Updater

interface MainView {
    fun onNewVersion(updater: Updater)
    fun onHomeLoaded(home: Home)
    fun onPromoLoaded(listPromo: MutableList<DataBanner>)
}
