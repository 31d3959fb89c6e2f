/*
 * Robolectric tests that drive HomeActivity against the local Python server that StubServer
 * starts, covering Home rows and paging, banners, the update notice, importing and sharing. Each
 * class starts the server once before its tests, so the server process, its data folder and the
 * cipher.baseUrl property are shared by every test in that class. Each test opens a fresh
 * HomeActivity through startHome, then steps the main looper with waitFor and idle until the
 * server's answers show. The private helpers at the end find dialogs and buttons by their text and
 * run the tap, Import and confirm sequence that importRow needs.
 */
package id.delta.linestickerstowhatsapp

import android.app.Dialog
import android.app.ProgressDialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import id.delta.linestickerstowhatsapp.activities.HomeActivity
import id.delta.linestickerstowhatsapp.deck.Deck
import id.delta.linestickerstowhatsapp.fragment.FragmentHome
import id.delta.linestickerstowhatsapp.model.DataBanner
import id.delta.linestickerstowhatsapp.model.Updater
import id.delta.linestickerstowhatsapp.presenter.MainPresenter
import id.delta.linestickerstowhatsapp.utils.Constants
import id.delta.linestickerstowhatsapp.utils.StickerPacksManager
import id.delta.linestickerstowhatsapp.whatsapp_api.StickerPackDetailsActivity
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/** The jobs that talk to the server stand-in: Home rows and paging, banners, update notice, import. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp")
class ServerJobsTest {
    companion object {
        /**
         * StubServer.start returns at once when cipher.baseUrl is already set; in that case
         * process stays null and stop does nothing.
         */
        @JvmStatic @BeforeClass fun server() { StubServer.start() }
        @JvmStatic @AfterClass fun stop() = StubServer.stop()
    }

    @Test
    fun homeListsAllServerRowsPageByPage() {
        val home = startHome()
        val grid = homeGrid(home)
        // Up to 30 seconds are allowed here, and ten or more rows mean the first page has been
        // bound.
        waitFor("the first page", 30000) { grid.adapter!!.itemCount >= 10 }
        val first = grid.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals(listOf("Sample pack 1", "Creator A"), shownTexts(first))
        waitFor("a thumbnail") { first.findViewById<ImageView>(R.id.mStickerPreview).drawable != null }
        // Three scrolls of 5000 px, with half a second of looper time after each, reach the list's
        // end so the next pages are asked for.
        repeat(3) { grid.scrollBy(0, 5000); idle(500) }
        waitFor("all rows") { grid.adapter!!.itemCount >= 12 }
        idle(1000)
        // rowNames binds every adapter position, so rows that are not laid out on screen are
        // checked too.
        assertEquals((1..12).map { "Sample pack $it" }, rowNames(grid))
    }

    @Test
    fun pagingRetriesAGagalUpToAllpageAndStopsAtTheEnd() {
        val home = startHome()
        val asked = mutableListOf<String>()
        val real = home.mPresenter
        // Kotlin delegation sends every other MainPresenter call to the real presenter; only
        // getHome is recorded, as an "awal-akhir" pair, before it is passed on.
        home.mPresenter = object : MainPresenter by real {
            override fun getHome(mParameter: HashMap<String, String>) {
                asked += "${mParameter["awal"]}-${mParameter["akhir"]}"
                real.getHome(mParameter)
            }
        }
        val grid = homeGrid(home)
        waitFor("all rows") { grid.adapter!!.itemCount >= 12 }
        grid.scrollBy(0, 5000)
        idle(1000)
        // The end: an empty "sukses" page adds nothing and asks no more.
        assertEquals(listOf("10-20", "10-12", "12-22"), asked)
        // The extra scroll past the end leaves the count at 12.
        assertEquals(12, grid.adapter!!.itemCount)
    }

    @Test
    fun bannersTurnByThemselvesAndOneWithAUrlOpensIt() {
        val home = startHome()
        val deck = home.findViewById<Deck>(R.id.mPromoPager)
        waitFor("the banners") { deck.adapter?.count == 2 }
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.mIndicator).visibility)
        // With two banners the deck turns by itself: after 3 s it shows page 1, and after another
        // 3 s it wraps back to page 0.
        idle(3000)
        assertEquals(1, deck.currentItem)
        idle(3000)
        assertEquals(0, deck.currentItem)
        // Pages are ordered by their left edge rather than by child index, so pages[0] is the
        // leftmost page.
        val pages = (0 until deck.childCount).map { deck.getChildAt(it) }.sortedBy { it.left }
        // Intents started earlier are drained so that nextStartedActivity below sees only what a
        // click starts.
        drainStarted(home)
        pages[1].performClick()
        assertNull(shadowOf(home).nextStartedActivity)
        pages[0].performClick()
        val view = shadowOf(home).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "https://example.org/", view.action to view.dataString)
        // New banners, one with no url: the old pages go, and the new card opens nothing.
        home.onPromoLoaded(mutableListOf(DataBanner().apply { banner = "/files/banner1.png" }))
        // Idling lets the deck rebuild its pages for the new single banner.
        idle(100)
        deck.getChildAt(0).performClick()
        assertNull(shadowOf(home).nextStartedActivity)
    }

    @Test
    fun updateNoticeOpensTheUrlAndDismissIsRemembered() {
        var home = startHome()
        drainStarted(home)
        val update = dialog("Update now")
        assertTrue(texts(update.window!!.decorView).contains("What's new:\nFaster imports and a new banner."))
        click(update, "Update now")
        val view = shadowOf(home).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "https://example.org/app", view.action to view.dataString)

        // The notice shows again on a new start because nothing was dismissed yet; after Dismiss,
        // the third start must show no notice.
        home = startHome()
        click(dialog("Update now"), "Dismiss")
        home = startHome()
        waitFor("the rows") { homeGrid(home).adapter!!.itemCount >= 10 }
        // A further second of looper time gives any late update dialog a chance to appear before
        // the check.
        idle(1000)
        assertFalse(ShadowDialog.getShownDialogs().any { it.isShowing && "Update now" in texts(it.window!!.decorView) })
    }

    @Test
    fun updateNoticeRulesSameCodeNoneAndANewerVersionAfterADismissal() {
        val home = startHome()
        click(dialog("Update now"), "Dismiss")
        fun updater(c: Int, v: String) = Updater().apply {
            data = listOf(Updater.Data().apply { code = c; version = v; changelog = "x"; url = "" })
        }
        // After the dismissal, codes 2 and 1 add no shown dialog; code 3 must show the notice
        // again.
        val before = ShadowDialog.getShownDialogs().size
        home.onNewVersion(updater(2, "1.1"))
        home.onNewVersion(updater(1, "1.2"))
        assertEquals(before, ShadowDialog.getShownDialogs().size)
        home.onNewVersion(updater(3, "1.2"))
        dialog("Update now")
    }

    @Test
    fun importSavesTheRowsPackAndOpensItsDetails() {
        val home = startHome()
        val details = importRow(home, 0)
        // The details screen is built from the intent that importRow returns.
        val screen = Robolectric.buildActivity(StickerPackDetailsActivity::class.java, details).setup().get()
        assertEquals("Sample pack 1", screen.findViewById<TextView>(R.id.mPackName).text.toString())
        assertEquals(3, screen.findViewById<RecyclerView>(R.id.mStickerList).adapter!!.itemCount)
        val pack = StickerPacksManager.getStickerPacks(home)[0]
        assertEquals(listOf("Sample pack 1", "Creator A", 3), listOf(pack.name, pack.publisher, pack.stickers.size))
    }

    @Test
    fun importRefusesANameThatLeavesTheZipFolder() {
        val home = startHome()
        val fragment = home.mPagerAdapter.getItem(0) as FragmentHome
        // start returns the running server's base url; dropping "exec" gives the server root for
        // the zip. The name "../escaped" would place the zip outside ZIP_DIRECTORY_PATH.
        fragment.onImportClicked(StubServer.start().removeSuffix("exec") + "files/pack1.zip", "x", "../escaped")
        click(dialog("Yes, i'm sure"), "Yes, i'm sure")
        idle(1000)
        // No ProgressDialog among all shown dialogs means no download was begun for that name.
        assertFalse(ShadowDialog.getShownDialogs().any { it is ProgressDialog })
        assertFalse(File(Constants.ZIP_DIRECTORY_PATH + "../escaped.zip").exists())
    }
}

/** Sharing a created pack to the server (its own server, as it adds a Home row). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp")
class ShareJobTest {
    companion object {
        /**
         * ServerJobsTest's stop clears cipher.baseUrl, so this start launches a new process with a
         * fresh data folder; the counts of 12 and then 13 rows depend on that.
         */
        @JvmStatic @BeforeClass fun server() { StubServer.start() }
        @JvmStatic @AfterClass fun stop() = StubServer.stop()
    }

    @Test
    fun sharedPackBecomesAHomeRowThatImportBringsBack() {
        val home = startHome()
        // Importing row 1 ("Sample pack 2") gives the created tab a pack to share.
        importRow(home, 1)
        home.findViewById<View>(R.id.sticker_created).performClick()
        val created = home.mPagerAdapter.getItem(1).view!!
        // The created list is refreshed so that it picks up the pack just imported.
        pullToRefresh(created.findViewById(R.id.mRefresh))
        val list = created.findViewById<RecyclerView>(R.id.mListSticker)
        waitFor("the created pack") { list.findViewHolderForAdapterPosition(0) != null }
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.mCardHolder).performClick()
        val packDialog = dialog("Share")
        waitFor("the pack's stickers laid out") { packDialog.findViewById<View>(R.id.mListSticker).height > 0 }
        click(packDialog, "Share")
        click(dialog("Yes, i'm sure"), "Yes, i'm sure")
        // "sukses" is the server's status text, which the app shows as a toast.
        waitFor("the server's status") { ShadowToast.getTextOfLatestToast() == "sukses" }

        home.findViewById<View>(R.id.menu_home).performClick()
        val grid = homeGrid(home)
        // Before a refresh the shared pack is not listed; after it, the row is appended at index
        // 12.
        waitFor("all rows") { grid.adapter!!.itemCount == 12 }
        pullToRefresh(grid.parent as SwipeRefreshLayout)
        waitFor("the shared row") { grid.adapter!!.itemCount == 13 }
        assertEquals("Sample pack 2", rowNames(grid)[12])
        // findViewHolderForAdapterPosition only finds laid-out rows, so row 12 is scrolled into
        // view before importRow looks for it.
        grid.scrollToPosition(12)
        importRow(home, 12)
        val packs = StickerPacksManager.getStickerPacks(home)
        // The first two saved packs both carry the name: the re-imported share and the first
        // import.
        assertEquals(listOf("Sample pack 2", "Sample pack 2"), packs.take(2).map { it.name })
        assertEquals(3, packs[0].stickers.size)
    }
}

/**
 * idleFor advances the main looper's clock and runs the tasks that fall due within that time.
 */
private fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

private fun homeGrid(home: HomeActivity): RecyclerView =
    home.mPagerAdapter.getItem(0).view!!.findViewById(R.id.mStickerGrid)

/** Every row's name, bound through the list's own adapter. */
private fun rowNames(grid: RecyclerView): List<String> {
    val adapter = grid.adapter!!
    return (0 until adapter.itemCount).map {
        // Every position is bound into a holder of view type 0.
        val holder = adapter.createViewHolder(grid, 0)
        adapter.bindViewHolder(holder, it)
        holder.itemView.findViewById<TextView>(R.id.mStickerName).text.toString()
    }
}

private fun drainStarted(home: HomeActivity) {
    // Each call takes one intent off the shadow's queue of started activities, until the queue is
    // empty.
    while (shadowOf(home).nextStartedActivity != null) Unit
}

/** All texts under [view], shown or not. */
private fun texts(view: View): List<String> = when (view) {
    is TextView -> listOf(view.text.toString())
    is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}

/** The latest showing dialog holding [text]. */
private fun dialog(text: String): Dialog {
    var found: Dialog? = null
    waitFor("a dialog with '$text'") {
        // lastOrNull picks the most recently shown dialog that is still showing and holds the
        // text.
        found = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && text in texts(it.window!!.decorView) }
        found != null
    }
    return found!!
}

private fun click(dialog: Dialog, text: String) {
    // The search is depth-first and needs an exact text match; the !! fails the test when no match
    // is found.
    fun find(v: View): View? = if (v is TextView && v.text.toString() == text) v
    else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
    find(dialog.window!!.decorView)!!.performClick()
}

/**
 * A pull to refresh: Robolectric draws no frames, so the spinner animation that ends a pull never
 * ends; its listener, the app's own, is called as that animation's end calls it.
 */
private fun pullToRefresh(layout: SwipeRefreshLayout) {
    // The private mListener field holds the listener that the app set on the layout.
    val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
    (listener.get(layout) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
}

/** Taps Home row [index], Import and "Yes, i'm sure"; returns the details screen's intent. */
private fun importRow(home: HomeActivity, index: Int): Intent {
    val grid = homeGrid(home)
    waitFor("row $index") { grid.findViewHolderForAdapterPosition(index) != null }
    grid.findViewHolderForAdapterPosition(index)!!.itemView.performClick()
    click(dialog("Import"), "Import")
    click(dialog("Yes, i'm sure"), "Yes, i'm sure")
    var next: Intent? = null
    waitFor("the details screen", 30000) {
        // Activities other than the details screen are taken off the queue and skipped.
        next = shadowOf(home).nextStartedActivity?.takeIf { it.component?.className == StickerPackDetailsActivity::class.java.name }
        next != null
    }
    return next!!
}
