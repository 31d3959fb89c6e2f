package id.delta.linestickerstowhatsapp.utils

import android.content.Context

/**
 * The application context, set once when Apps starts. Kotlin code reads it as Konteks.context or
 * Konteks.getContext().
 */
object Konteks {
    @JvmField
    var context: Context? = null

    fun getContext(): Context = context!!
}
