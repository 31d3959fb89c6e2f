package id.delta.linestickerstowhatsapp

import android.app.Activity
import android.content.Intent
import id.delta.linestickerstowhatsapp.activities.HomeActivity
import org.robolectric.Robolectric
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/** Runs the main looper until [done] holds (work from other threads is posted to it), or fails. */
fun waitFor(what: String, millis: Long = 10000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + millis
    while (true) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        if (done()) return
        if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
        Thread.sleep(20)
    }
}

/** The texts of the TextViews (buttons included) on screen under [view], in layout order. */
fun shownTexts(view: View): List<String> = when {
    !view.isShown || !view.getGlobalVisibleRect(Rect()) -> emptyList()
    view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
    view is ViewGroup -> (0 until view.childCount).flatMap { shownTexts(view.getChildAt(it)) }
    else -> emptyList()
}

/** Draws the activity's window into target/screens/[name].png. */
fun screenshot(activity: Activity, name: String): File {
    val root = activity.window.decorView
    val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
    root.draw(Canvas(bitmap))
    val file = File("target/screens/$name.png")
    file.parentFile.mkdirs()
    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    return file
}

/**
 * Starts HomeActivity as a phone does: its first frame, which builds the pager's pages, is drawn
 * before the server's answers come in.
 */
fun startHome(intent: Intent? = null): HomeActivity =
    StubServer.holdDuring { Robolectric.buildActivity(HomeActivity::class.java, intent).setup().get() }
