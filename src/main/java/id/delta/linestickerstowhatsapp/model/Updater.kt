/*
 * Gson model of the updater response: data holds rows, each with a numeric version code, a version
 * name, changelog text and a url. A key that is absent leaves its field null.
 */
package id.delta.linestickerstowhatsapp.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The server's "updater" sheet; the first row describes the latest version.
 */
class Updater {
    @SerializedName("data")
    @Expose
    var data: List<Data>? = null

    /**
     * One version row.
     */
    class Data {
        @SerializedName("code")
        @Expose
        var code: Int? = null
        @SerializedName("version")
        @Expose
        var version: String? = null
        @SerializedName("changelog")
        @Expose
        var changelog: String? = null
        @SerializedName("url")
        @Expose
        var url: String? = null
    }
}
