/*
 * Hands a list of Uris to the implementer through removeTemp.
 */
package id.delta.linestickerstowhatsapp.presenter

import android.net.Uri

interface CreateInterface {
    fun removeTemp(uries: ArrayList<Uri>)
}
