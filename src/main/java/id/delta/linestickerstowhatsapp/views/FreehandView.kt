package id.delta.linestickerstowhatsapp.views

import android.content.Context
import android.util.AttributeSet

/**
 * The finger draws a free line; the cut is the area it encloses (the ends are joined).
 */
class FreehandView(context: Context, attrs: AttributeSet?) : CutView(context, attrs) {

    interface OnActionCut {
        fun onActionDraw(b: Boolean?)
    }

    fun setOnActionCut(onActionCut: OnActionCut) {
        listener = onActionCut::onActionDraw
    }

    override fun shape(x: Float, y: Float) {
        path.lineTo(x, y)
    }
}
