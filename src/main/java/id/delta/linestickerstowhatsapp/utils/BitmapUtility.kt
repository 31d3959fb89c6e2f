package id.delta.linestickerstowhatsapp.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter

object BitmapUtility {

    /**
     * The bitmap with an outline of the given colour, borderPx wide, around its non-transparent
     * shape (around the whole picture when it has no transparency); the result is borderPx larger
     * on every side and stays transparent outside the outline.
     */
    fun getBorderedBitmap(bitmap: Bitmap, color: Int, borderPx: Int): Bitmap {
        val out = Bitmap.createBitmap(bitmap.width + borderPx * 2, bitmap.height + borderPx * 2, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(out)
        // The shape's silhouette in the border colour, drawn shifted over a disc of radius
        // borderPx, grows the shape by the border; the picture goes on top.
        val silhouette = Paint()
        silhouette.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
        val step = maxOf(1, borderPx / 5)
        for (dx in -borderPx..borderPx step step) {
            for (dy in -borderPx..borderPx step step) {
                if (dx * dx + dy * dy <= borderPx * borderPx) {
                    canvas.drawBitmap(bitmap, (borderPx + dx).toFloat(), (borderPx + dy).toFloat(), silhouette)
                }
            }
        }
        canvas.drawBitmap(bitmap, borderPx.toFloat(), borderPx.toFloat(), null)
        return out
    }

    fun getResizedBitmap(bitmap: Bitmap, newWidth: Int, newHeight: Int): Bitmap =
        Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true)
}
