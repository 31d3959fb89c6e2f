package id.delta.linestickerstowhatsapp.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import kotlin.math.abs

/**
 * The picture in erase mode, fitted into the view. Depending on the action the finger erases
 * along its way, a tap clears the touched colour region, or touches are left to the zoom frame
 * around this view. Each finished change is one step of the undo/redo history.
 */
class DrawView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    enum class DrawViewAction { MANUAL_CLEAR, AUTO_CLEAR, ZOOM }

    private var bitmap: Bitmap? = null
    /** Snapshots of the picture; [step] is the one shown. */
    private val history = ArrayList<Bitmap>()
    private var step = 0
    private var action = DrawViewAction.MANUAL_CLEAR
    private var strokeWidth = 0
    private var loadingModal: View? = null
    private var undoButton: Button? = null
    private var redoButton: Button? = null
    private var lastX = 0f
    private var lastY = 0f
    private val picturePaint = Paint(Paint.FILTER_BITMAP_FLAG)
    private val eraser = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
    }

    /** Starts over with a copy of b as the only history step. */
    fun setBitmap(b: Bitmap?) {
        history.clear()
        step = 0
        bitmap = b?.copy(Bitmap.Config.ARGB_8888, true)
        bitmap?.let { history.add(it.copy(Bitmap.Config.ARGB_8888, false)) }
        updateButtons()
        invalidate()
    }

    fun setAction(action: DrawViewAction) {
        this.action = action
    }

    /** The eraser's width in view pixels. */
    fun setStrokeWidth(width: Int) {
        strokeWidth = width
    }

    fun setLoadingModal(view: View) {
        loadingModal = view
    }

    fun setButtons(undo: Button, redo: Button) {
        undoButton = undo
        redoButton = redo
        updateButtons()
    }

    fun undo() {
        if (step > 0) show(step - 1)
    }

    fun redo() {
        if (step < history.size - 1) show(step + 1)
    }

    private fun show(index: Int) {
        step = index
        bitmap = history[index].copy(Bitmap.Config.ARGB_8888, true)
        updateButtons()
        invalidate()
    }

    /** Keeps the current picture as a new step; steps that were undone are dropped. */
    private fun commit(b: Bitmap) {
        while (history.size > step + 1) history.removeAt(history.size - 1)
        history.add(b.copy(Bitmap.Config.ARGB_8888, false))
        step++
        updateButtons()
    }

    private fun updateButtons() {
        undoButton?.isEnabled = step > 0
        redoButton?.isEnabled = step < history.size - 1
    }

    override fun onDraw(canvas: Canvas) {
        bitmap?.let { canvas.drawBitmap(it, fitMatrix(it, width, height), picturePaint) }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val b = bitmap
        if (action == DrawViewAction.ZOOM || b == null) return false
        val toBitmap = Matrix()
        fitMatrix(b, width, height).invert(toBitmap)
        val point = floatArrayOf(event.x, event.y)
        toBitmap.mapPoints(point)
        val x = point[0]
        val y = point[1]
        if (action == DrawViewAction.AUTO_CLEAR) {
            if (event.actionMasked == MotionEvent.ACTION_DOWN && x >= 0 && y >= 0 && x < b.width && y < b.height) {
                loadingModal?.visibility = View.VISIBLE
                if (clearRegion(b, x.toInt(), y.toInt())) commit(b)
                loadingModal?.visibility = View.INVISIBLE
                invalidate()
            }
            return true
        }
        val canvas = Canvas(b)
        eraser.strokeWidth = toBitmap.mapRadius(strokeWidth.toFloat())
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> canvas.drawPoint(x, y, eraser)
            MotionEvent.ACTION_MOVE -> canvas.drawLine(lastX, lastY, x, y, eraser)
            MotionEvent.ACTION_UP -> {
                canvas.drawLine(lastX, lastY, x, y, eraser)
                commit(b)
            }
        }
        lastX = x
        lastY = y
        invalidate()
        return true
    }

    /**
     * Makes the pixels connected to (x, y) whose colour is close to that pixel's transparent.
     * False when the touched pixel is already transparent.
     */
    private fun clearRegion(b: Bitmap, x: Int, y: Int): Boolean {
        val w = b.width
        val pixels = IntArray(w * b.height)
        b.getPixels(pixels, 0, w, 0, 0, w, b.height)
        val seed = pixels[y * w + x]
        if (Color.alpha(seed) == 0) return false
        val seen = BooleanArray(pixels.size)
        val stack = IntArray(pixels.size)
        var top = 0
        fun visit(i: Int) {
            if (!seen[i] && similar(pixels[i], seed)) {
                seen[i] = true
                stack[top++] = i
            }
        }
        visit(y * w + x)
        while (top > 0) {
            val i = stack[--top]
            pixels[i] = Color.TRANSPARENT
            if (i % w > 0) visit(i - 1)
            if (i % w < w - 1) visit(i + 1)
            if (i >= w) visit(i - w)
            if (i + w < pixels.size) visit(i + w)
        }
        b.setPixels(pixels, 0, w, 0, 0, w, b.height)
        return true
    }

    private fun similar(a: Int, b: Int): Boolean =
        abs(Color.alpha(a) - Color.alpha(b)) <= TOLERANCE && abs(Color.red(a) - Color.red(b)) <= TOLERANCE &&
            abs(Color.green(a) - Color.green(b)) <= TOLERANCE && abs(Color.blue(a) - Color.blue(b)) <= TOLERANCE

    private companion object {
        /** How far each colour channel may differ from the touched pixel's and still be cleared. */
        const val TOLERANCE = 32
    }
}
