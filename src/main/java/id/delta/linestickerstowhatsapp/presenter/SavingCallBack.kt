/*
 * Reports a save outcome: a Uri on success, the Exception on failure.
 */
package id.delta.linestickerstowhatsapp.presenter

import android.net.Uri

interface SavingCallBack {
    fun onSuksesSimpan(uri : Uri)
    fun onGagalSimpan(exception: Exception)
}
