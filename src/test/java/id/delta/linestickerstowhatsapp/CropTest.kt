/*
 * Exercises CropActivity through the extra that CreatorActivity passes. Each test writes a PNG
 * with two coloured halves to the cache, hands its file Uri over under CROP_PATH_IMAGE and waits
 * until the crop view has a laid-out width. Touch paths are replayed as one down, any moves and
 * one up. Results are read back by drawing a view into a bitmap or by decoding the saved file. The
 * tests cover the freehand cut and its confirmation, the eraser with undo and redo, the
 * colour-region tool, fitting of wide and tall pictures, and a touch that encloses no area.
 */
package id.delta.linestickerstowhatsapp

import android.app.Activity
import android.content.Intent
import android.graphics.*
import android.net.Uri
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import id.delta.linestickerstowhatsapp.activities.CropActivity
import id.delta.linestickerstowhatsapp.utils.Constants
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.*
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Cutting a picture in CropActivity, started as CreatorActivity starts it. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp")
class CropTest {
    /** CropActivity on a w by h picture (left half [left], right half [right]) once it is fitted. */
    private fun start(w: Int, h: Int, left: Int = Color.RED, right: Int = left): CropActivity {
        val b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply { eraseColor(left) }
        // clipRect limits drawColor to the right half. With left=RED and right=BLUE, a 200x200
        // picture is red for x<100 and blue from x=100 on.
        Canvas(b).apply { clipRect(w / 2, 0, w, h); drawColor(right) }
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "picture.png")
        file.outputStream().use { b.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val intent = Intent().putExtra(Constants.CROP_PATH_IMAGE, Uri.fromFile(file).toString())
        val crop = Robolectric.buildActivity(CropActivity::class.java, intent).setup().get()
        val view = crop.findViewById<View>(R.id.mCropView)
        // Fitting sets explicit layout params after the first layout, so the test waits until a
        // width is set and no layout is pending.
        waitFor("the fitted picture") { view.layoutParams.width > 0 && !view.isLayoutRequested }
        return crop
    }

    /** Down at the first point, on through the others, up at the last. */
    private fun touch(v: View, vararg at: Pair<Float, Float>) = at.forEachIndexed { i, (x, y) ->
        val action = if (i == 0) MotionEvent.ACTION_DOWN else if (i == at.size - 1) MotionEvent.ACTION_UP else MotionEvent.ACTION_MOVE
        // Every event uses time 0 and metaState 0, so only the action and the position differ.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))
    }

    /**
     * Apex at the top centre, base along 90% of the height, so the centre of the lower third lies
     * inside the cut.
     */
    private fun triangle(v: View) = touch(v, v.width / 2f to v.height * .1f, v.width * .9f to v.height * .9f, v.width * .1f to v.height * .9f)

    private fun pixels(v: View) = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888).also { v.draw(Canvas(it)) }

    /** The erase tool from the menu: the draw view. */
    private fun eraser(crop: Activity): View {
        // Position 3 of the cut menu is the erase tool. The card inside the row takes the click,
        // not the row itself.
        crop.findViewById<RecyclerView>(R.id.rvMenuCut).findViewHolderForAdapterPosition(3)!!.itemView.findViewById<View>(R.id.mCard).performClick()
        val draw = crop.findViewById<View>(R.id.drawView)
        waitFor("the eraser") { draw.isShown && draw.width > 0 }
        // Switching to the eraser hides the cut view, so later touches reach only the draw view.
        assertEquals(View.GONE, crop.findViewById<View>(R.id.cutView).visibility)
        return draw
    }

    @Test
    fun freehandCutIsConfirmedAndSavedAsPngTransparentOutside() {
        val crop = start(200, 200)
        triangle(crop.findViewById(R.id.cutView))
        // Closing the path shows a confirmation dialog. Its OK saves the cut and finishes the
        // activity with RESULT_OK.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.mOk).performClick()
        waitFor("the saved cut") { crop.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(crop).resultCode)
        val path = Uri.parse(shadowOf(crop).resultIntent.getStringExtra(Constants.CROP_RESULT_EXTRA)).path!!
        assertTrue(path.startsWith(Constants.CROP_DIRECTORY_PATH))
        val png = BitmapFactory.decodeFile(path)
        // Corner (0,0) is outside the triangle and must be fully transparent. The point (w/2,
        // 2h/3) is inside and keeps the original red.
        assertEquals(0, Color.alpha(png.getPixel(0, 0)))
        assertEquals(Color.RED, png.getPixel(png.width / 2, png.height * 2 / 3))
    }

    @Test
    fun eraserFollowsTheFingerWithTheBarsWidthAndUndoRedoFollowHistory() {
        val crop = start(200, 200)
        val draw = eraser(crop)
        val undo = crop.findViewById<View>(R.id.mUndo)
        val redo = crop.findViewById<View>(R.id.mRedo)
        fun enabled() = listOf(undo.isEnabled, redo.isEnabled)
        assertEquals(listOf(false, false), enabled())
        val y = draw.height / 2
        // A horizontal stroke across the middle, starting and ending 10 px in from each side.
        touch(draw, 10f to y.toFloat(), draw.width - 10f to y.toFloat())
        fun alpha(dy: Int) = Color.alpha(pixels(draw).getPixel(draw.width / 2, y + dy))
        // Transparent on the stroke line and 20 px off it, but opaque at 30 px. The erased
        // half-width therefore lies between 20 and 30 px.
        assertEquals(listOf(0, 0, 255), listOf(alpha(0), alpha(20), alpha(30))) // bar at 50 px
        assertEquals(listOf(true, false), enabled())
        undo.performClick()
        assertEquals(255, alpha(0))
        assertEquals(listOf(false, true), enabled())
        redo.performClick()
        assertEquals(0, alpha(0))
        assertEquals(listOf(true, false), enabled())
    }

    @Test
    fun magicClearsTheTouchedColourRegion() {
        val crop = start(200, 200, Color.RED, Color.BLUE)
        val draw = eraser(crop)
        crop.findViewById<View>(R.id.mMagicBtn).performClick()
        val left = draw.width / 4f to draw.height / 2f
        touch(draw, left, left)
        // A second tap on the already transparent area must add no history step, so one undo
        // empties the history.
        touch(draw, left, left) // already clear: no second step
        val after = pixels(draw)
        // (w/4, 10) is in the red half, far above the tap, so the whole connected red region was
        // cleared and not just the touched point.
        assertEquals(0, Color.alpha(after.getPixel(draw.width / 4, 10)))
        assertEquals(Color.BLUE, after.getPixel(draw.width * 3 / 4, draw.height / 2))
        crop.findViewById<View>(R.id.mUndo).performClick()
        assertFalse(crop.findViewById<View>(R.id.mUndo).isEnabled)
    }

    @Test
    fun pictureIsFittedToTheWidthOrTheHeight() {
        // A 4:1 and a 1:4 picture. The long side takes the container's full size and the short
        // side a quarter of it: 400x100 in a box of width W becomes W by W/4.
        for ((w, h) in listOf(400 to 100, 100 to 400)) {
            val crop = start(w, h)
            val box = crop.findViewById<View>(R.id.mContainer)
            val view = crop.findViewById<View>(R.id.mCropView)
            val fitted = if (w > h) listOf(box.width, box.width / 4) else listOf(box.height / 4, box.height)
            assertEquals(fitted, listOf(view.width, view.height))
        }
    }

    @Test
    fun aCutOfNoPictureShowsTheErrorAndStays() {
        val crop = start(200, 200)
        // Down and up at the same point enclose no area, so no bitmap can be cut: a toast appears,
        // no dialog opens and the activity stays open.
        touch(crop.findViewById(R.id.cutView), 50f to 50f, 50f to 50f)
        assertEquals("Error getting bitmap", ShadowToast.getTextOfLatestToast())
        assertNull(ShadowDialog.getLatestDialog())
        assertFalse(crop.isFinishing)
    }
}
