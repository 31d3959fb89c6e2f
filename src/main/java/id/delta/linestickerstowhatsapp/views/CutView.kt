package id.delta.linestickerstowhatsapp.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * The matrix that draws bitmap b fitted and centred into a view of w by h pixels.
 */
internal fun fitMatrix(b: Bitmap, w: Int, h: Int): Matrix = Matrix().apply {
    setRectToRect(RectF(0f, 0f, b.width.toFloat(), b.height.toFloat()),
        RectF(0f, 0f, w.toFloat(), h.toFloat()), Matrix.ScaleToFit.CENTER)
}

/**
 * Shows a picture fitted into the view and lets the finger draw a shape over it (the subclass
 * says which, in [shape]). The listener hears true when the finger goes down and false when it
 * lifts; [crop] then cuts the picture to the shape.
 */
abstract class CutView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private var bitmap: Bitmap? = null
    private val picturePaint = Paint(Paint.FILTER_BITMAP_FLAG)
    private val outline = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 5f
        color = Color.RED
    }

    /** The shape, in view coordinates. */
    protected val path = Path()
    /** Where the finger went down. */
    protected var startX = 0f
    protected var startY = 0f
    protected var listener: ((Boolean) -> Unit)? = null

    fun setImageBitmap(b: Bitmap?) {
        bitmap = b
        invalidate()
    }

    fun resetView() {
        path.reset()
        invalidate()
    }

    /** Updates [path] for the finger at (x, y). */
    protected abstract fun shape(x: Float, y: Float)

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                startX = event.x
                startY = event.y
                path.reset()
                path.moveTo(startX, startY)
                listener?.invoke(true)
            }
            MotionEvent.ACTION_MOVE -> shape(event.x, event.y)
            MotionEvent.ACTION_UP -> {
                shape(event.x, event.y)
                listener?.invoke(false)
            }
        }
        invalidate()
        return true
    }

    override fun onDraw(canvas: Canvas) {
        bitmap?.let { canvas.drawBitmap(it, fitMatrix(it, width, height), picturePaint) }
        canvas.drawPath(path, outline)
    }

    /**
     * The picture inside the shape, transparent outside, cut to the shape's bounds in bitmap
     * pixels; null when there is no picture or the shape covers none of it.
     */
    open fun crop(): Bitmap? {
        val b = bitmap ?: return null
        val toBitmap = Matrix()
        fitMatrix(b, width, height).invert(toBitmap)
        val shape = Path(path)
        shape.transform(toBitmap)
        val area = RectF()
        shape.computeBounds(area, true)
        if (!area.intersect(0f, 0f, b.width.toFloat(), b.height.toFloat()) || area.isEmpty) return null
        val bounds = Rect()
        area.roundOut(bounds)
        val out = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(out)
        canvas.translate(-bounds.left.toFloat(), -bounds.top.toFloat())
        // Filling the shape with the picture as shader leaves everything outside it transparent.
        val fill = Paint(Paint.ANTI_ALIAS_FLAG)
        fill.shader = BitmapShader(b, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        canvas.drawPath(shape, fill)
        return out
    }
}
