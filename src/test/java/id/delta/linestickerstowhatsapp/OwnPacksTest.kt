/*
 * Tests packs built from the user's own pictures and what the content provider serves for them.
 * Pictures are written as PNGs under Pictures, each filled with a red that encodes its index, so a
 * sticker's source can be read back from one pixel. makePacks writes packs straight through
 * StickerPacksManager and the JSON. The UI tests instead go through home's creator tab, the expert
 * CreatorActivity and the created list. Activity results are delivered by hand from the intents
 * Robolectric records, and started() skips unrelated intents such as the first-run intro. Each
 * test begins with an empty stickers directory.
 */
package id.delta.linestickerstowhatsapp

import android.app.Activity
import android.app.Activity.RESULT_OK
import android.app.ProgressDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Environment
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.sangcomz.fishbun.ui.PickerActivity
import id.delta.linestickerstowhatsapp.activities.CreatorActivity
import id.delta.linestickerstowhatsapp.activities.CropActivity
import id.delta.linestickerstowhatsapp.activities.HomeActivity
import id.delta.linestickerstowhatsapp.identities.StickerPacksContainer
import id.delta.linestickerstowhatsapp.utils.Constants
import id.delta.linestickerstowhatsapp.utils.StickerPacksManager
import id.delta.linestickerstowhatsapp.whatsapp_api.StickerContentProvider.Companion.AUTHORITY
import id.delta.linestickerstowhatsapp.whatsapp_api.StickerPack
import id.delta.linestickerstowhatsapp.whatsapp_api.StickerPackDetailsActivity
import org.junit.AfterClass
import org.junit.Assert.*
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.FileNotFoundException

/**
 * Packs made from the user's pictures (simple tab, expert creator, edit), listed and removed in
 * "created", and WhatsApp's side: the add intent and the provider's answers.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp")
class OwnPacksTest {
    companion object {
        @JvmStatic @BeforeClass fun server() { StubServer.start() }
        @JvmStatic @AfterClass fun stop() = StubServer.stop()
    }

    /**
     * A getter, so each use reads the current test's application.
     */
    private val context get() = RuntimeEnvironment.getApplication()
    /**
     * The provider's base Uri. The paths metadata, stickers and stickers_asset are appended to it.
     */
    private val base = "content://$AUTHORITY/"

    /**
     * Without this, files from earlier tests' packs would remain on disk.
     */
    @Before fun clean() { File(Constants.STICKERS_DIRECTORY_PATH).deleteRecursively() }

    /** HomeActivity as startHome builds it, with its controller to pause and resume it. */
    private fun homeCtl() = StubServer.holdDuring { Robolectric.buildActivity(HomeActivity::class.java).setup() }

    /** [n] small PNGs under Pictures, as file Uris; picture i is filled with red 80 * i (mod 256). */
    private fun pictures(n: Int, tag: String) = (1..n).mapTo(ArrayList()) { i ->
        val file = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).apply { mkdirs() }, "$tag$i.png")
        // A width of 30+10i gives each picture its own size. Red 80*i mod 256 gives 80, 160 and
        // 240 for i=1..3, which picture() maps back to 1..3; for example (160+40)/80=2.
        val bitmap = Bitmap.createBitmap(30 + 10 * i, 40, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(80 * i % 256, 0, 0)) }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        Uri.fromFile(file)
    }

    /**
     * The extra key under which the picker returns its chosen Uris.
     */
    private fun picked(uris: ArrayList<Uri>) = Intent().putParcelableArrayListExtra("intent_path", uris)

    /** The next started activity of class or action [what]; others (the first-run intro) are skipped. */
    private fun started(what: Any): Intent {
        // A class is matched by its component name; anything else (an action string) is matched by
        // the intent's action.
        val key = if (what is Class<*>) what.name else what
        var found: Intent? = null
        // Each poll drains started intents up to the first match. Intents before the match are
        // consumed and lost, while those after it stay queued.
        waitFor("$what") { found = generateSequence { shadowOf(context).nextStartedActivity }.firstOrNull { (it.component?.className ?: it.action) == key }; found != null }
        return found!!
    }

    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    private fun View.click(id: Int) = findViewById<View>(id).performClick()

    /** Clicks view [id] of the latest dialog. */
    private fun tap(id: Int) {
        ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()
        // The condition is already true, so this call only gives waitFor its pass, for work the
        // click may have posted.
        waitFor("the click") { true }
    }

    /** Taps row [i] of [list] (its card). */
    private fun tapRow(list: RecyclerView, i: Int) {
        waitFor("row $i") { list.findViewHolderForAdapterPosition(i) != null }
        val row = list.findViewHolderForAdapterPosition(i)!!.itemView
        (row.findViewById<View>(R.id.mCardHolder) ?: row).performClick()
        waitFor("the click") { true }
    }

    /** Picks entry [i] of the latest DialogPicker. */
    private fun choose(i: Int) = tapRow(ShadowDialog.getLatestDialog().findViewById(R.id.mPicker), i)

    private fun saveAs(name: String) {
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.mInputStickerName).setText(name)
        tap(R.id.mBtnSave)
    }

    /** Creator tab, its floating button, "Simple", and the picker answering [uris]. */
    private fun pickSimple(home: HomeActivity, uris: ArrayList<Uri>) {
        home.click(R.id.sticker_creator)
        home.click(R.id.mFab)
        // Entry 1 of the mode picker is Simple; entry 0 opens the expert creator.
        choose(1)
        // The picker's result is delivered by hand to home, carrying the given Uris.
        shadowOf(home).receiveResult(started(PickerActivity::class.java), RESULT_OK, picked(uris))
    }

    /** Saves the picks under [name]; the details screen's intent. */
    private fun saveSimple(home: HomeActivity, name: String): Intent {
        // Once picks exist on the creator tab, the floating button opens the name dialog rather
        // than the mode picker.
        home.click(R.id.mFab)
        saveAs(name)
        return started(StickerPackDetailsActivity::class.java)
    }

    /** Packs of three pictures written with StickerPacksManager, and the JSON. */
    private fun makePacks(vararg names: String) = names.map { name ->
        val uris = pictures(3, name)
        // Sticker files are written into the pack's folder, and the tray icon is made from the
        // first picture as tray.png beside them.
        StickerPack(".$name", name, "Author", "tray.png", "", "", "", "").apply {
            stickers = StickerPacksManager.saveStickerPackFilesLocally(identifier, uris, context)
            StickerPacksManager.createStickerPackTrayIconFile(uris[0], Uri.fromFile(File(dir(identifier), "tray.png")), context)
        }
    }.also { StickerPacksManager.saveStickerPacksToJson(StickerPacksContainer("", "", it.toMutableList())) }

    private fun dir(identifier: String) = File(Constants.STICKERS_DIRECTORY_PATH + identifier)

    private fun saved() = StickerPacksManager.getStickerPacks(context)

    /**
     * The fragment view of pager page i: page 1 is the created list and page 2 the creator grid.
     */
    private fun page(home: HomeActivity, i: Int) = home.mPagerAdapter.getItem(i).view!!

    private fun createdList(home: HomeActivity): RecyclerView {
        home.click(R.id.sticker_created)
        return page(home, 1).findViewById(R.id.mListSticker)
    }

    /** The texts of view [id] in [list]'s rows, top to bottom. */
    private fun rows(list: RecyclerView, id: Int = R.id.mStickerName): List<String> {
        // Waits for layout so the children reflect the adapter. Only attached rows are read, which
        // covers the few rows these tests make.
        waitFor("the rows") { !list.isLayoutRequested }
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(id).text.toString() }
    }

    private fun count(list: RecyclerView) = list.adapter!!.itemCount

    private fun creator() = Robolectric.buildActivity(CreatorActivity::class.java, started(CreatorActivity::class.java)).setup().get()

    /**
     * Decodes only the header, giving width, height and MIME type without loading pixels.
     */
    private fun bounds(pack: StickerPack, file: String) = BitmapFactory.Options()
        .apply { inJustDecodeBounds = true; BitmapFactory.decodeFile(File(dir(pack.identifier), file).path, this) }
        .let { listOf(it.outWidth, it.outHeight, it.outMimeType) }

    /** The i of the picture that sticker [file] of [pack] was made from. */
    private fun picture(pack: StickerPack, file: String) =
        (Color.red(BitmapFactory.decodeFile(File(dir(pack.identifier), file).path).getPixel(256, 256)) + 40) / 80

    /**
     * Returns every row's value of column name from the provider query at base plus path; this is
     * an empty list when the cursor has no rows.
     */
    private fun column(path: String, name: String) = context.contentResolver.query(Uri.parse(base + path), null, null, null, null)!!
        .use { c -> List(c.count) { c.moveToPosition(it); c.getString(c.getColumnIndexOrThrow(name)) } }

    @Test
    fun simplePicksAreShownDeletedOnTapSavedAsAPackAndListed() {
        val ctl = homeCtl()
        val home = ctl.get()
        val uris = pictures(4, "mine")
        // The file of the second pick, which deleting row 1 must remove from storage.
        val second = File(uris[1].path!!)
        pickSimple(home, uris)
        val grid = page(home, 2).findViewById<RecyclerView>(R.id.mStickerGrid)
        assertEquals(4, count(grid))
        tapRow(grid, 1)
        // The question's OK drops row 1 from the grid and deletes its source file.
        tap(R.id.mOk)
        assertEquals(3, count(grid))
        assertFalse(second.exists())

        val pack = saveSimple(home, "Mine").getParcelableExtra<StickerPack>("sticker_pack")!!
        assertEquals(3, pack.stickers.size)
        // Each sticker is stored as a 512x512 WebP and the tray as a 96x96 PNG, whatever the
        // source sizes.
        pack.stickers.forEach { assertEquals(listOf(512, 512, "image/webp"), bounds(pack, it.imageFileName)) }
        assertEquals(listOf(96, 96, "image/png"), bounds(pack, pack.trayImageFile))
        // The saved JSON must hold exactly the pack the details intent carried, compared as Gson
        // text.
        assertEquals(Gson().toJson(listOf(pack)), Gson().toJson(saved()))

        val list = createdList(home)
        // The list is read only after home has been paused and resumed.
        ctl.pause().resume()
        assertEquals(listOf("Mine by Author"), rows(list))
        // The second line of a row shows the pack's size as a whole number of KB.
        assertTrue(rows(list, R.id.mCreatorName)[0].matches(Regex("\\d+ KB")))
        home.click(R.id.sticker_creator)
        // Saving leaves the creator grid empty.
        assertEquals(0, count(page(home, 2).findViewById(R.id.mStickerGrid)))
        // A new list handed to the tab: a tap deletes from the list shown.
        val again = pictures(2, "again")
        val gone = File(again[1].path!!)
        // A new list is handed to the tab through removeTemp. A tap then deletes from that list:
        // of 2 picks, one is deleted and 1 is left in the grid.
        home.createInterface.removeTemp(again)
        tapRow(grid, 1)
        tap(R.id.mOk)
        assertEquals(1, count(grid))
        assertFalse(gone.exists())
    }

    @Test
    fun whatsAppRefusingOrMissingIsToldClearly() {
        val pack = makePacks("Cats")[0]
        val details = Robolectric.buildActivity(StickerPackDetailsActivity::class.java,
            Intent(context, StickerPackDetailsActivity::class.java).putExtra("sticker_pack", pack)).setup().get()
        details.click(R.id.mBtnAddToWhatsApp)
        val ask = shadowOf(details).nextStartedActivityForResult
        // A cancelled result carrying validation_error is reported in a toast with the error text
        // appended.
        shadowOf(details).receiveResult(ask.intent, Activity.RESULT_CANCELED, Intent().putExtra("validation_error", "tray too big"))
        assertEquals("Sticker pack not added: tray too big", ShadowToast.getTextOfLatestToast())
        // From here on, starting an intent that no activity matches fails, so the add reports the
        // app as missing.
        shadowOf(context).checkActivities(true)
        details.click(R.id.mBtnAddToWhatsApp)
        assertEquals("WhatsApp is not installed", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun whatsAppIsAskedToAddThePackAndReadsOnlyItsFilesFromTheProvider() {
        val pack = makePacks("Dogs")[0]
        val ctl = homeCtl()
        val list = createdList(ctl.get())
        val details = Robolectric.buildActivity(StickerPackDetailsActivity::class.java,
            Intent(context, StickerPackDetailsActivity::class.java).putExtra("sticker_pack", pack)).setup().get()
        // Three ways to add: the details button, the add button in a row's dialog, and the add
        // button on the row itself. Each must start the same enable intent.
        val adds = listOf({ details.click(R.id.mBtnAddToWhatsApp) }, { tapRow(list, 0); tap(R.id.mBtnAdd) }, { list.getChildAt(0).click(R.id.mBtnAdd) })
            .map { click ->
                click()
                started("com.whatsapp.intent.action.ENABLE_STICKER_PACK").extras!!
                    .let { listOf(it["sticker_pack_id"], it["sticker_pack_authority"], it["sticker_pack_name"]) }
            }
        // Every way sends the pack id, the provider authority and the pack name.
        assertEquals(List(3) { listOf(pack.identifier, AUTHORITY, "Dogs") }, adds)

        // metadata lists all packs, here just the one. metadata/id and stickers/id narrow the
        // answer to one pack.
        assertEquals(listOf(pack.identifier), column("metadata", "sticker_pack_identifier"))
        assertEquals(listOf("Dogs"), column("metadata/${pack.identifier}", "sticker_pack_name"))
        val files = column("stickers/${pack.identifier}", "sticker_file_name")
        assertEquals(pack.stickers.map { it.imageFileName }, files)
        // Every sticker and the tray icon served under stickers_asset must match the file on disk
        // byte for byte.
        for (file in files + column("metadata/${pack.identifier}", "sticker_pack_icon")) {
            val bytes = context.contentResolver.openAssetFileDescriptor(Uri.parse("${base}stickers_asset/${pack.identifier}/$file"), "r")!!
                .createInputStream().use { it.readBytes() }
            assertArrayEquals(File(dir(pack.identifier), file).readBytes(), bytes)
        }
        // Nothing for an unknown pack, nor for a file the pack does not name.
        File(dir(pack.identifier), "stray.webp").writeText("x")
        assertEquals(listOf<String>(), column("metadata/nope", "sticker_pack_name") + column("stickers/nope", "sticker_file_name"))
        // Both an unknown pack and an unnamed file must fail to open.
        for (path in listOf("nope/${files[0]}", "${pack.identifier}/stray.webp")) {
            assertThrows(FileNotFoundException::class.java) {
                context.contentResolver.openAssetFileDescriptor(Uri.parse("${base}stickers_asset/$path"), "r")
            }
        }
    }

    @Test
    fun removeAsksThenDropsThePackFromListJsonAndStorage() {
        val pack = makePacks("Birds")[0]
        val home = startHome()
        val list = createdList(home)
        // Remove on the row asks first: Cancel keeps the pack and OK drops it.
        val remove = { list.getChildAt(0).click(R.id.mBtnRemove); waitFor("the question") { true } }
        remove()
        tap(R.id.mCancel)
        assertEquals(listOf("Birds by Author"), rows(list))
        remove()
        tap(R.id.mOk)
        // The pack must be gone from both the list and the JSON, the empty notice shown and the
        // folder deleted.
        assertEquals(listOf<String>(), rows(list) + saved().map { it.name })
        assertEquals(View.VISIBLE, page(home, 1).findViewById<View>(R.id.mEmpty).visibility)
        assertFalse(dir(pack.identifier).exists())
    }

    @Test
    fun packsRoundTripThroughJsonAndRemovingOneKeepsTheOthersInOrder() {
        val packs = makePacks("A", "B", "C")
        assertEquals(Gson().toJson(packs), Gson().toJson(saved()))
        val list = createdList(startHome())
        // The middle pack, B, is removed through its row's dialog.
        tapRow(list, 1)
        tap(R.id.mBtnRemove)
        tap(R.id.mOk)
        assertEquals(listOf("A by Author", "C by Author"), rows(list))
        assertEquals(listOf("A", "C"), saved().map { it.name })
        // Only B's folder is deleted; A and C keep theirs.
        assertEquals(listOf(true, false, true), packs.map { dir(it.identifier).exists() })
    }

    @Test
    fun saveRefusesAnEmptyNameAndSavesNothingWithoutPictures() {
        val home = startHome()
        pickSimple(home, ArrayList())
        home.click(R.id.mFab)
        // A blank name is refused with a message in the dialog.
        saveAs(" ")
        assertEquals("You have to fill all empty spaces", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.mMessage).text.toString())
        home.click(R.id.mFab)
        saveAs("Empty")
        // With no picks, the save still shows progress, but no pack is written.
        val progress = ShadowDialog.getLatestDialog()
        assertTrue(progress is ProgressDialog)
        waitFor("the dialog to close") { !progress.isShowing }
        assertEquals(listOf<StickerPack>(), saved())
    }

    @Test
    fun aNewPickerResultReplacesEarlierPicks() {
        val home = startHome()
        pickSimple(home, pictures(3, "first"))
        // A second picker result delivered to home replaces the three picks with two instead of
        // adding to them.
        shadowOf(home).receiveResult(Intent(home, PickerActivity::class.java), RESULT_OK, picked(pictures(2, "next")))
        assertEquals(2, count(page(home, 2).findViewById(R.id.mStickerGrid)))
        saveSimple(home, "Next")
        assertEquals(2, saved()[0].stickers.size)
    }

    @Test
    fun expertCreatorTakesWholeAndCutPicturesRemovesOneAndSaves() {
        val home = startHome()
        home.click(R.id.sticker_creator)
        home.click(R.id.mFab)
        choose(0)
        val creator = creator()
        val grid = creator.findViewById<RecyclerView>(R.id.mStickerGrid)
        // Each add opens a choice: entry 1 takes whole pictures, and entry 0 sends the picture to
        // CropActivity first.
        val pick = { entry: Int, uris: ArrayList<Uri> ->
            creator.click(R.id.mFabAdd)
            choose(entry)
            shadowOf(creator).receiveResult(started(PickerActivity::class.java), RESULT_OK, picked(uris))
        }
        pick(1, pictures(3, "whole"))
        pick(0, pictures(1, "cut"))
        val crop = started(CropActivity::class.java)
        assertTrue(crop.getStringExtra(Constants.CROP_PATH_IMAGE)!!.endsWith("cut1.png"))
        // The crop result's Uri is added as a fourth sticker.
        shadowOf(creator).receiveResult(crop, RESULT_OK, Intent().putExtra(Constants.CROP_RESULT_EXTRA, pictures(1, "crop")[0].toString()))
        assertEquals(4, count(grid))

        // Removing the first picture leaves three to save.
        tapRow(grid, 0)
        tap(R.id.mOk)
        creator.click(R.id.mFabSave)
        saveAs("Expert")
        started(StickerPackDetailsActivity::class.java)
        assertEquals(3, saved().single { it.name == "Expert" }.stickers.size)
        // The creator closes once the details screen has been started.
        waitFor("the creator to close") { creator.isFinishing }
    }

    @Test
    fun editedPackKeepsItsPlaceAndOrderWithoutDuplicate() {
        val packs = makePacks("A", "B", "C")
        // B's stickers in the reverse of their file names' order, which a listing by name gives.
        packs[1].stickers = packs[1].stickers.sortedByDescending { it.imageFileName }
        StickerPacksManager.saveStickerPacksToJson(StickerPacksContainer("", "", packs.toMutableList()))
        // The source index of each sticker in pack order, for comparison after the edit.
        val order = packs[1].stickers.map { picture(packs[1], it.imageFileName) }
        val ctl = homeCtl()
        val list = createdList(ctl.get())
        tapRow(list, 1)
        tap(R.id.mBtnEdit)
        val creator = creator()
        val grid = creator.findViewById<RecyclerView>(R.id.mStickerGrid)
        assertEquals(3, count(grid))
        // Removing the last sticker leaves the first two in their order.
        tapRow(grid, 2)
        tap(R.id.mOk)
        creator.click(R.id.mFabSave)
        saveAs("B2")
        started(StickerPackDetailsActivity::class.java)

        // The edited pack keeps position 1, and no duplicate B entry appears.
        assertEquals(listOf("A", "B2", "C"), saved().map { it.name })
        assertEquals(order.take(2), saved()[1].stickers.map { picture(saved()[1], it.imageFileName) })
        ctl.pause().resume()
        // The edited row shows B2 without the by Author suffix that the other rows keep.
        assertEquals(listOf("A by Author", "B2", "C by Author"), rows(list))
    }
}
