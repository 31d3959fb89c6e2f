/*
 * Gson model for the banner response: a nullable list under "data".
 */
package id.delta.linestickerstowhatsapp.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Banner {

    @SerializedName("data")
    @Expose
    var data: List<DataBanner>? = null

}
