/*
 * Gson model for one banner entry; each field maps to its JSON key and stays null when absent.
 */
package id.delta.linestickerstowhatsapp.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class DataBanner {
    @SerializedName("banner")
    @Expose
    var banner: String? = null
    @SerializedName("url")
    @Expose
    var url: String? = null
    @SerializedName("allpage")
    @Expose
    var allpage: Int? = null

}
