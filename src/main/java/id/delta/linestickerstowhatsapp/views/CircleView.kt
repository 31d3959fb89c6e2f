package id.delta.linestickerstowhatsapp.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Path
import android.util.AttributeSet
import kotlin.math.hypot

/**
 * The finger draws a circle centred where it went down, its edge reaching the finger.
 */
class CircleView(context: Context, attrs: AttributeSet?) : CutView(context, attrs) {

    interface OnActionCutCircle {
        fun onActionDrawCircle(b: Boolean?)
    }

    fun setOnActionCutCircle(onActionCutCircle: OnActionCutCircle) {
        listener = onActionCutCircle::onActionDrawCircle
    }

    override fun shape(x: Float, y: Float) {
        path.reset()
        path.addCircle(startX, startY, hypot(x - startX, y - startY), Path.Direction.CW)
    }

    /** Throws when there is no circle over the picture. */
    override fun crop(): Bitmap = super.crop() ?: throw IllegalStateException("Nothing to cut")
}
