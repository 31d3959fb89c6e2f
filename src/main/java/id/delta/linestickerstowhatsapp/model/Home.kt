package id.delta.linestickerstowhatsapp.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * One page of shared packs from the server: status is "sukses" for rows or "gagal" past the end.
 * Gson leaves absent keys null.
 */
class Home {
    @SerializedName("status")
    @Expose
    var status: String? = null
    @SerializedName("page")
    @Expose
    var page: Int? = null
    @SerializedName("allpage")
    @Expose
    var allpage: Int? = null
    @SerializedName("data")
    @Expose
    var data: List<DataHome>? = null

    /**
     * One shared pack; url downloads its zip.
     */
    class DataHome {
        @SerializedName("name")
        @Expose
        var name: String? = null
        @SerializedName("creator")
        @Expose
        var creator: String? = null
        @SerializedName("thumbnail")
        @Expose
        var thumbnail: String? = null
        @SerializedName("preview")
        @Expose
        var preview: String? = null
        @SerializedName("url")
        @Expose
        var url: String? = null
    }
}
