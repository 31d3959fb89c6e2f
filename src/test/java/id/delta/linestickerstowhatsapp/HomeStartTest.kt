/*
 * Covers the first run and shared utilities, with the stub server running for the whole class. The
 * first test delivers the intro's result to home by hand and answers the storage request with a
 * refusal. It then checks that a second home start does not start the intro again. The other tests
 * click the about page's remove-ads button with no store present, run the Zip task on a one-file
 * folder, and check that XORUtils.de undoes en with the same key.
 */
package id.delta.linestickerstowhatsapp

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import androidx.appcompat.app.AlertDialog
import id.delta.linestickerstowhatsapp.activities.IntroActivity
import id.delta.linestickerstowhatsapp.utils.Constants
import id.delta.linestickerstowhatsapp.utils.Prefs
import id.delta.linestickerstowhatsapp.utils.XORUtils
import id.delta.linestickerstowhatsapp.utils.Zip
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.util.zip.ZipFile

/** The first run's intro and storage request, the about page's purchase, and the shared utilities. */
@RunWith(RobolectricTestRunner::class)
class HomeStartTest {
    companion object {
        @JvmStatic @BeforeClass fun server() { StubServer.start() }
        @JvmStatic @AfterClass fun stop() = StubServer.stop()
    }

    @Test
    fun introShowsOnceThenStorageIsAskedAndARefusalShowsTheNotice() {
        val home = startHome()
        // On a first run, home starts the intro for a result. The test builds that intro itself,
        // then delivers RESULT_OK to home before reading home's storage request.
        val intro = shadowOf(home).nextStartedActivityForResult
        assertEquals(IntroActivity::class.java.name, intro.intent.component!!.className)
        val introActivity = Robolectric.buildActivity(IntroActivity::class.java, intro.intent).setup().get()
        introActivity.findViewById<View>(R.id.mBtnStart).performClick()
        assertTrue(introActivity.isFinishing)
        shadowOf(home).receiveResult(intro.intent, Activity.RESULT_OK, Intent())

        val asked = shadowOf(home).lastRequestedPermission
        assertEquals(1, asked.requestCode)
        // A denial for request code 1 makes home show an alert titled Notice!.
        home.onRequestPermissionsResult(1, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        val notice = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(notice.isShowing)
        assertEquals("Notice!", shadowOf(notice).title)

        // Drains the intents started so far, so the sequence below holds only those from the
        // second start.
        while (shadowOf(home).nextStartedActivity != null) continue
        val again = startHome()
        val started = generateSequence { shadowOf(again).nextStartedActivity }.toList()
        assertFalse(started.any { it.component?.className == IntroActivity::class.java.name })
    }

    @Test
    fun removeAdsWithNoStoreLeavesTheAppUnpaid() {
        val home = startHome()
        home.findViewById<View>(R.id.menu_about).performClick()
        waitFor("the about page") { home.findViewById<View>(R.id.mBtnRemoveAds)?.isShown == true }
        home.findViewById<View>(R.id.mBtnRemoveAds).performClick()
        // Waits until the purchase flow writes ENABLE_CUSTOM at all. The default true passed to
        // getBoolean is then never used, so the stored value itself must be false.
        waitFor("the purchase flow's answer") { Prefs.preferences.contains(Constants.ENABLE_CUSTOM) }
        assertFalse(Prefs.getBoolean(Constants.ENABLE_CUSTOM, true))
    }

    @Test
    fun zipTaskZipsAFolderUnderItsName() {
        val src = File(RuntimeEnvironment.getApplication().cacheDir, "pack").apply { mkdirs() }
        File(src, "a.webp").writeText("a")
        val dest = File(RuntimeEnvironment.getApplication().cacheDir, "zips").path + "/"
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Zip runs asynchronously behind a progress dialog. It counts as done once the file exists
        // and the dialog is no longer showing.
        Zip(activity, src.path, dest, "pack.zip").execute()
        waitFor("the zip") { File(dest, "pack.zip").exists() && ShadowDialog.getLatestDialog()?.isShowing == false }
        // The entry is prefixed with the source folder's name, giving pack/a.webp rather than a
        // bare a.webp.
        ZipFile(File(dest, "pack.zip")).use { zip ->
            assertEquals(listOf("pack/a.webp"), zip.entries().toList().map { it.name })
        }
    }

    @Test
    fun xorRoundTrip() {
        val coded = XORUtils.en("sticker pack", "key")
        // The coded text must not contain the plain word, and de with the same key must give the
        // text back exactly.
        assertFalse(coded.contains("sticker"))
        assertEquals("sticker pack", XORUtils.de(coded, "key"))
    }
}
