/*
 * Builds one small checker tile when constructed and paints it across the bounds through a
 * repeating shader. Drawing therefore costs one rectangle fill at any size.
 */
package id.delta.linestickerstowhatsapp.views

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Shader
import android.graphics.drawable.Drawable

/**
 * A grey and white checkerboard of squares squarePx wide, the usual backdrop for transparency.
 */
class AlphaPatternDrawable(squarePx: Int) : Drawable() {

    private val paint = Paint()

    init {
        // One tile of two by two squares, repeated over the bounds.
        val tile = Bitmap.createBitmap(squarePx * 2, squarePx * 2, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(tile)
        val grey = Paint().apply { color = Color.LTGRAY }
        val side = squarePx.toFloat()
        canvas.drawColor(Color.WHITE)
        // Grey goes to the top-left and bottom-right squares, and the other two keep the white
        // fill. For example, squarePx 8 makes a 16x16 tile.
        canvas.drawRect(0f, 0f, side, side, grey)
        canvas.drawRect(side, side, side * 2, side * 2, grey)
        paint.shader = BitmapShader(tile, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
    }

    override fun draw(canvas: Canvas) {
        canvas.drawRect(bounds, paint)
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    /**
     * Every pixel of the tile is painted white or grey, so none is transparent.
     */
    override fun getOpacity(): Int = PixelFormat.OPAQUE
}
