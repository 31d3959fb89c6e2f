package id.delta.linestickerstowhatsapp.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Path
import android.util.AttributeSet
import kotlin.math.abs
import kotlin.math.max

/**
 * The finger draws a square centred where it went down, its edge reaching the finger.
 */
class SquareView(context: Context, attrs: AttributeSet?) : CutView(context, attrs) {

    interface OnActionCutSquare {
        fun onActionDrawSquare(b: Boolean?)
    }

    fun setOnActionCutSquare(onActionCutSquare: OnActionCutSquare) {
        listener = onActionCutSquare::onActionDrawSquare
    }

    override fun shape(x: Float, y: Float) {
        val half = max(abs(x - startX), abs(y - startY))
        path.reset()
        path.addRect(startX - half, startY - half, startX + half, startY + half, Path.Direction.CW)
    }

    /** Throws when there is no square over the picture. */
    override fun crop(): Bitmap = super.crop() ?: throw IllegalStateException("Nothing to cut")
}
