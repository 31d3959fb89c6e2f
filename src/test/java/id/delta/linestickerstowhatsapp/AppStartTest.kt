/*
 * Drives the launch path end to end under Robolectric: the startup activity is built, and the test
 * polls until it has started the home activity, then builds home from that captured intent. On
 * home it checks that the pager has four pages, that the floating button is visible and that the
 * sticker grid gets rows from the stub server. It then clicks each bottom tab in order, waits for
 * the pager to follow, saves a screenshot and prints the texts shown. The stub server is started
 * once before the class and stopped after it.
 */
package id.delta.linestickerstowhatsapp

import android.view.View
import org.robolectric.RuntimeEnvironment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import id.delta.linestickerstowhatsapp.activities.HomeActivity
import id.delta.linestickerstowhatsapp.activities.StartupActivity
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The app as its users start it: the launcher's splash, then the home screen with its four tabs.
 * Each tab is written to target/screens/ and its texts printed (the README start command runs this).
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp")
class AppStartTest {
    companion object {
        /**
         * Runs before any test, so the grid's load has a server to answer it.
         */
        @JvmStatic @BeforeClass fun server() { StubServer.start() }
        @JvmStatic @AfterClass fun stop() = StubServer.stop()
    }

    @Test
    fun splashOpensHomeWithFourTabs() {
        Robolectric.buildActivity(StartupActivity::class.java).setup()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        var next: android.content.Intent? = null
        // The splash hands over asynchronously, so the started intent is polled until one appears,
        // with 3000 as the wait limit.
        waitFor("the splash to open the home screen", 3000) { next = app.nextStartedActivity; next != null }
        assertEquals(HomeActivity::class.java.name, next!!.component!!.className)

        val home = startHome(next)
        val pager = home.findViewById<ViewPager>(R.id.mViewPager)
        val menu = home.findViewById<BottomNavigationView>(R.id.mBottomNavigationMenu).menu
        assertEquals(4, pager.adapter!!.count)
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.mFab).visibility)
        waitFor("the server's rows") { pager.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.mStickerGrid).adapter!!.itemCount > 0 }

        // Tab ids are listed in pager order. Clicking the tab at index i must bring page i to the
        // front, and that is awaited before the screenshot.
        val tabs = listOf(R.id.menu_home, R.id.sticker_created, R.id.sticker_creator, R.id.menu_about)
        tabs.forEachIndexed { i, id ->
            home.findViewById<View>(id).performClick()
            waitFor("tab $i") { pager.currentItem == i }
            val file = screenshot(home, "tab-${i + 1}-${menu.findItem(id).title}")
            println("== ${file.path}: " + shownTexts(home.window.decorView).joinToString(" | "))
        }
        // This is checked after the loop, while the last tab (about) is shown, so a text starting
        // with Version must be on that page.
        assertTrue(shownTexts(home.window.decorView).any { it.startsWith("Version") })
    }
}
