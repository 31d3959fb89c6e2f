/*
 * Receives a loaded Home model through loadHome.
 */
package id.delta.linestickerstowhatsapp.presenter

import id.delta.linestickerstowhatsapp.model.Home

interface HomeInterface {
    fun loadHome(home: Home)
}
