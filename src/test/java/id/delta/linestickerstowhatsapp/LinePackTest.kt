/*
 * Tests the LINE pack path without outside network. A URL stream handler sends every https request
 * to an in-process HttpServer, which answers any path with the same zip and records each path
 * asked for. The main test goes from home's button into LineActivity and through its tabs, refresh
 * and back. It then exports: storage grant, download and unzip into the LINE folder, the choice
 * between reusing the folder and downloading again, and LineCreatorActivity deleting one sticker
 * and saving a pack. Other tests cover a typed pack id with its path checks and an unzip that
 * meets an entry leading out of its folder.
 */
package id.delta.linestickerstowhatsapp

import android.Manifest
import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.view.View
import android.webkit.WebView
import android.widget.*
import androidx.recyclerview.widget.RecyclerView
import com.sun.net.httpserver.HttpServer
import id.delta.linestickerstowhatsapp.activities.*
import id.delta.linestickerstowhatsapp.utils.*
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog.getLatestDialog
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.*
import java.util.zip.*

/**
 * LINE packs: the store in the web view; the pack zip's https address (no outside network here)
 * answered by a local server with a zip in the store's shape; unpacking, clean-up, the pack made.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp")
class LinePackTest {
    companion object {
        @JvmStatic @BeforeClass fun server() { StubServer.start() }
        @JvmStatic @AfterClass fun stop() = StubServer.stop()
    }

    /** Every https url goes to the local store server, or is an unknown host. */
    class Store : URLStreamHandler() {
        /**
         * The host is dropped and the server base is joined with the url's path and query
         * (URL.file), so store paths reach the local server unchanged. Without the property the
         * host is reported unknown, as with no network.
         */
        override fun openConnection(u: URL) =
            URL((System.getProperty("line.store") ?: throw UnknownHostException(u.host)) + u.file).openConnection()
    }

    private val app = RuntimeEnvironment.getApplication()
    // Port 0 lets the system pick a free port, which is read back when the property is set.
    private val store = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    // The paths the store server was asked for, in order. Download counts are checked against its
    // size.
    private val asked = ArrayList<String>()

    private fun zip(vararg names: String): ByteArray {
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val bytes = ByteArrayOutputStream()
        ZipOutputStream(bytes).use { z -> names.forEach { z.putNextEntry(ZipEntry(it)); z.write(png.toByteArray()) } }
        return bytes.toByteArray()
    }

    @Before fun startStore() {
        // Only 1.png and 2.png are expected to remain in the pack folder later, so the key, tab,
        // meta and animation entries are the ones clean-up must remove.
        val body = zip("1.png", "2.png", "1_key.png", "2_key.png", "tab_on.png", "tab_off.png", "productInfo.meta", "animation/1.png")
        store.createContext("/") { ex ->
            asked.add(ex.requestURI.path)
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        store.start()
        System.setProperty("line.store", "http://localhost:${store.address.port}")
        // The JVM allows one factory per process and throws an Error on a second call. Later test
        // instances therefore reuse the first Store, which reads the current property on each
        // connection.
        try { URL.setURLStreamHandlerFactory { if (it == "https") Store() else null } } catch (e: Error) { } // set already
    }

    @After fun stopStore() {
        // Once the server is stopped and the property cleared, https fails as an unknown host
        // again.
        store.stop(0)
        System.clearProperty("line.store")
    }

    private fun pick(i: Int) {
        val rv = getLatestDialog().findViewById<RecyclerView>(R.id.mPicker)
        waitFor("picker row $i") { rv.findViewHolderForAdapterPosition(i) != null }
        rv.findViewHolderForAdapterPosition(i)!!.itemView.performClick()
    }

    // The export button's icon tells the page state. It is compared pixel by pixel with the
    // download or refresh drawable.
    private fun shows(line: Activity, icon: Int) = (line.findViewById<ImageView>(R.id.mExport).drawable as BitmapDrawable)
        .bitmap.sameAs((app.getDrawable(icon) as BitmapDrawable).bitmap)

    /** A LineActivity on a store product page, its button clicked. */
    private fun export(intent: Intent? = null): LineActivity {
        val line = Robolectric.buildActivity(LineActivity::class.java, intent).setup().get()
        val web = line.findViewById<WebView>(R.id.mWebView)
        shadowOf(web).performSuccessfulPageLoadClientCallbacks()
        // A product page address. Its id 1234567 later appears in the requested path and in the
        // folder name.
        web.loadUrl("https://store.line.me/stickershop/product/1234567/en")
        waitFor("the product page") { shows(line, R.drawable.ic_unduh) }
        line.findViewById<View>(R.id.mExport).performClick()
        return line
    }

    private fun nextLineCreator(from: Activity): Intent {
        var next: Intent? = null // the permission request and the first run's intro are started too
        // Skips other started intents until one targets LineCreatorActivity.
        waitFor("LineCreatorActivity") { next = shadowOf(from).nextStartedActivity; next?.component?.className == LineCreatorActivity::class.java.name }
        return next!!
    }

    @Test
    fun storeProductPageDownloadsPackThatLineCreatorSaves() {
        val home = startHome()
        // Drains the intents from home's start, so the next one is the LineActivity started from
        // the picker.
        while (shadowOf(home).nextStartedActivity != null) continue // the first run's intro
        home.findViewById<View>(R.id.mFab).performClick()
        pick(0)
        val lineIntent = shadowOf(home).nextStartedActivity
        val line = Robolectric.buildActivity(LineActivity::class.java, lineIntent).setup().get()
        val web = shadowOf(line.findViewById<WebView>(R.id.mWebView))
        assertEquals(Constants.URLBASE + "general", web.lastLoadedUrl)
        web.performSuccessfulPageLoadClientCallbacks()
        line.findViewById<View>(R.id.mCreatorsStickers).performClick()
        // The creators tab loads URLBASE plus user. Once that page finishes, the icon turns to
        // refresh.
        waitFor("the creators page") { web.lastLoadedUrl == Constants.URLBASE + "user" && shows(line, R.drawable.ic_refresh) }
        line.findViewById<View>(R.id.mOfficialStickers).performClick()
        assertEquals(Constants.URLBASE + "general", web.lastLoadedUrl)
        // Refresh reloads the last finished page (user), not the tab just selected (general).
        line.findViewById<View>(R.id.mExport).performClick() // refresh: the last finished page
        assertEquals(Constants.URLBASE + "user", web.lastLoadedUrl)
        web.pushEntryToHistory("a")
        web.pushEntryToHistory("b")
        // With two history entries, back goes back in the web view and the activity stays open.
        line.onBackPressed()
        assertEquals(1, web.goBackInvocations)
        assertFalse(line.isFinishing)

        val first = export(lineIntent)
        // The first export asks for read storage. The test grants it, then calls the result
        // callback by hand.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(first).lastRequestedPermission.requestedPermissions[0])
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        first.onRequestPermissionsResult(1, arrayOf(), intArrayOf())
        val creatorIntent = nextLineCreator(first)
        // Exactly one request, at the path of the string base formatted with the pack id.
        assertEquals(listOf(Uri.parse(app.getString(R.string.base, "1234567")).path), asked)
        val folder = File(Constants.LINE_DIRECTORY_PATH + "1234567")
        // Only the numbered stickers remain after the unzip and clean-up.
        assertEquals(listOf("1.png", "2.png"), folder.list()!!.sorted())

        // The folder exists now: Cancel goes on with it (cleaned), OK downloads again.
        File(folder, "3_key.png").writeText("")
        val again = export()
        getLatestDialog().findViewById<View>(R.id.mCancel).performClick()
        assertEquals("1234567", nextLineCreator(again).getStringExtra("fileId"))
        assertEquals(listOf("1.png", "2.png"), folder.list()!!.sorted())
        val replace = export()
        getLatestDialog().findViewById<View>(R.id.mOk).performClick()
        nextLineCreator(replace)
        // Cancel downloaded nothing and OK downloaded once more, so there are two requests in all.
        assertEquals(2, asked.size)

        val creator = Robolectric.buildActivity(LineCreatorActivity::class.java, creatorIntent).setup().get()
        val grid = creator.findViewById<RecyclerView>(R.id.mStickerGrid)
        // The creator lists the two stickers of the folder named in the intent captured earlier.
        assertEquals(2, grid.adapter!!.itemCount)
        // A tap asks, then leaves the picture (and its file) out.
        waitFor("the grid") { grid.findViewHolderForAdapterPosition(0) != null }
        grid.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals("Are you sure you want to delete this sticker?", getLatestDialog().findViewById<TextView>(R.id.mMessage).text.toString())
        getLatestDialog().findViewById<View>(R.id.mOk).performClick()
        // Confirming the deletion removes the file as well, leaving only 2.png.
        assertEquals(listOf("2.png"), folder.list()!!.toList())
        assertEquals(1, grid.adapter!!.itemCount)
        creator.findViewById<View>(R.id.mFabSave).performClick()
        getLatestDialog().findViewById<EditText>(R.id.mInputStickerName).setText("Line pack")
        getLatestDialog().findViewById<View>(R.id.mBtnSave).performClick()
        waitFor("the pack to be saved") { creator.isFinishing }
        // The saved pack holds the one remaining sticker.
        assertEquals(1, StickerPacksManager.getStickerPacks(app).single { it.name == "Line pack" }.stickers.size)
    }

    @Test
    fun inputIdDownloadsThatPackAndRefusesPathsLeavingTheLineFolder() {
        val home = startHome()
        // ../777 would leave the LINE folder and an empty id names nothing, so only 777 shows the
        // download's ProgressDialog.
        for (id in listOf("../777", "", "777")) {
            home.findViewById<View>(R.id.mFab).performClick()
            pick(1)
            getLatestDialog().findViewById<EditText>(R.id.mInputStickerName).setText(id)
            getLatestDialog().findViewById<View>(R.id.mBtnSave).performClick()
            assertEquals(id == "777", getLatestDialog() is ProgressDialog)
        }
        assertEquals("777", nextLineCreator(home).getStringExtra("fileId"))
        // The typed id gets the same unzip and clean-up as a store page.
        assertEquals(listOf("1.png", "2.png"), File(Constants.LINE_DIRECTORY_PATH + "777").list()!!.sorted())
    }

    @Test
    fun unzipRefusesAnEntryLeavingItsFolder() {
        // The second entry climbs two levels from a/b inside cacheDir, which would land at
        // cacheDir/evil.png.
        val zipFile = File(app.cacheDir, "evil.zip").apply { writeBytes(zip("1.png", "../../evil.png")) }
        val target = File(app.cacheDir, "a/b").path
        var unzipped = false
        UnZipTask(Robolectric.buildActivity(Activity::class.java).setup().get(), "b", zipFile.path, target, object : UnZipTask.onSucces {
            override fun onSuksesUnzip(packageId: String) { unzipped = true }
        }).execute(zipFile.path, target)
        waitFor("the unzip") { !getLatestDialog().isShowing }
        // Neither the success callback nor the escaped file may appear: the whole unzip is
        // refused.
        assertFalse(unzipped || File(app.cacheDir, "evil.png").exists())
    }
}
