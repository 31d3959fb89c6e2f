/*
 * Scales dp by the system display density and rounds, so 10dp at density 2.625 gives 26 px.
 */
package id.delta.linestickerstowhatsapp.utils

import android.content.res.Resources
import kotlin.math.roundToInt

object Tools {

    fun dpToPx(dp: Float): Int {
        return (dp * Resources.getSystem().displayMetrics.density).roundToInt()
    }
}
