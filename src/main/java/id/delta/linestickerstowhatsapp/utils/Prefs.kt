/*
 * Thin wrapper over the default SharedPreferences of Konteks.context. Both properties are fetched
 * again on every access, so each put method works on a fresh Editor and writes at once.
 */
package id.delta.linestickerstowhatsapp.utils

import android.content.SharedPreferences
import android.preference.PreferenceManager

object Prefs {
    val preferences: SharedPreferences
        get() = PreferenceManager.getDefaultSharedPreferences(Konteks.context)

    /**
     * Each access returns a new Editor, so keep one reference if several edits must land together.
     */
    val editor: SharedPreferences.Editor
        get() = preferences.edit()

    fun getBoolean(key: String, defaultValue: Boolean): Boolean {
        return preferences.getBoolean(key, defaultValue)
    }

    fun getInt(key: String, defaultValue: Int): Int {
        return preferences.getInt(key, defaultValue)
    }

    fun getString(key: String, defaultValue: String): String? {
        return preferences.getString(key, defaultValue)
    }

    fun putBoolean(key: String, value: Boolean) {
        editor.putBoolean(key, value).apply()
    }

    fun getFloat(key: String, defaultValue: Float): Float {
        return preferences.getFloat(key, defaultValue)
    }

    fun putString(key: String, value: String) {
        editor.putString(key, value).apply()
    }

    fun putInt(key: String, value: Int) {
        editor.putInt(key, value).apply()
    }

    fun remove(key: String) {
        editor.remove(key).apply()
    }

    fun clear() {
        // commit writes synchronously, unlike the apply calls above, and its Boolean result is
        // dropped.
        editor.clear().commit()
    }
}
