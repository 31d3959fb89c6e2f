/*
 * Scales and fades ViewPager pages by their distance from a point shifted by paddingFactor, so the
 * side pages of a padded pager look smaller and dimmer.
 */
package id.delta.linestickerstowhatsapp.deck

import android.view.View

import androidx.viewpager.widget.ViewPager

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

private const val MIN_ALPHA = 0.5f
private const val SCALE = 0.05f
private const val SCALE_MAX = 1.0f
private const val SCALE_MIN = 0.3f

class CoverFlowTransformer : ViewPager.PageTransformer {
    var paddingFactor: Float = 0.08f

    override fun transformPage(page: View, position: Float) {
        val factorPosition = position - paddingFactor
        val scaleFactor = getFloat(1f - abs(SCALE * factorPosition), SCALE_MIN, SCALE_MAX)
        page.scaleX = scaleFactor
        page.scaleY = scaleFactor
        if (0f != factorPosition) {
            // Alpha maps 1 - |offset| from [0.3, 1] onto [0.5, 1]. With paddingFactor 0.08, the
            // page at position 1 gets offset 0.92, which hits the 0.3 floor and gives alpha 0.5.
            // At an offset of exactly 0, alpha is left as it was.
            page.alpha = (max(SCALE_MIN, 1f - abs(factorPosition)) - SCALE_MIN) / (1f - SCALE_MIN) * (1f - MIN_ALPHA) + MIN_ALPHA
        }
    }

    private fun getFloat(value: Float, minValue: Float, maxValue: Float): Float {
        return min(maxValue, max(minValue, value))
    }
}
