/*
 * Runs the app's main screen: a four-page ViewPager kept in step with a bottom navigation bar, a
 * floating button whose action depends on the current mode, a promo banner carousel, an update
 * notice and a paged home feed. MainContract calls back into onHomeLoaded, onNewVersion and
 * onPromoLoaded with the data that onCreate and getData request. The fragments must register their
 * presenters through setHomePresenter and setCreatePresenter before the callbacks that use them
 * run. Picked image URIs move from the album picker result into mUris and then to
 * SavingStickerPacks. Checkout purchase results and the stored ENABLE_CUSTOM flag decide whether
 * the interstitial ad is shown.
 */
package id.delta.linestickerstowhatsapp.activities

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.rd.PageIndicatorView

import com.sangcomz.fishbun.FishBun
import com.sangcomz.fishbun.adapter.image.impl.GlideAdapter

import id.delta.linestickerstowhatsapp.R
import id.delta.linestickerstowhatsapp.adapter.AdapterBanner
import id.delta.linestickerstowhatsapp.adapter.ArrayUtil
import id.delta.linestickerstowhatsapp.adapter.HomePageAdapter
import id.delta.linestickerstowhatsapp.deck.Deck
import id.delta.linestickerstowhatsapp.dialog.DialogAlert
import id.delta.linestickerstowhatsapp.dialog.DialogPicker
import id.delta.linestickerstowhatsapp.dialog.DialogSave
import id.delta.linestickerstowhatsapp.identities.StickerPacksContainer
import id.delta.linestickerstowhatsapp.model.DataBanner
import id.delta.linestickerstowhatsapp.model.Home
import id.delta.linestickerstowhatsapp.model.Updater
import id.delta.linestickerstowhatsapp.presenter.CreateInterface
import id.delta.linestickerstowhatsapp.presenter.DialogAlertCallBack
import id.delta.linestickerstowhatsapp.presenter.DialogPickerCallBack
import id.delta.linestickerstowhatsapp.presenter.DialogSaveCallBack
import id.delta.linestickerstowhatsapp.presenter.HomeInterface
import id.delta.linestickerstowhatsapp.presenter.MainContract
import id.delta.linestickerstowhatsapp.presenter.MainPresenter
import id.delta.linestickerstowhatsapp.presenter.MainView
import id.delta.linestickerstowhatsapp.utils.Constants
import id.delta.linestickerstowhatsapp.utils.DownloadZipTask
import id.delta.linestickerstowhatsapp.utils.FileUtils
import id.delta.linestickerstowhatsapp.utils.Files
import id.delta.linestickerstowhatsapp.utils.Konteks
import id.delta.linestickerstowhatsapp.utils.Prefs
import id.delta.linestickerstowhatsapp.utils.RequestPermissionsHelper
import id.delta.linestickerstowhatsapp.utils.SavingStickerPacks
import id.delta.linestickerstowhatsapp.utils.StickerPacksManager
import id.delta.linestickerstowhatsapp.utils.UnZipTask
import id.delta.linestickerstowhatsapp.whatsapp_api.AddStickerPackActivity
import id.delta.linestickerstowhatsapp.whatsapp_api.StickerPack

import net.idik.lib.cipher.so.CipherClient

import java.io.File

import org.solovyev.android.checkout.ActivityCheckout
import org.solovyev.android.checkout.Checkout
import org.solovyev.android.checkout.EmptyRequestListener
import org.solovyev.android.checkout.Inventory
import org.solovyev.android.checkout.Purchase

class HomeActivity : AddStickerPackActivity(), SavingStickerPacks.SaveingListener, MainView ,DialogSaveCallBack{
    /**
     * Start offset for the next home request; after each successful load it becomes the page
     * number the server reports.
     */
    var mAwal : Int = 0
    lateinit var mPagerAdapter: HomePageAdapter
    lateinit var createInterface: CreateInterface
    lateinit var homeInterface: HomeInterface
    private var mUris: ArrayList<Uri> = arrayListOf()
    var pickType: Int = 0
    /**
     * Selects what the floating button does; it holds a PickerType ordinal and is changed by
     * isPicker and by the album picker result.
     */
    private var pickerType :Int = PickerType.LINEPICKER.ordinal
    private val INTROREQUESTCODE =1114
    lateinit var mPresenter: MainPresenter
    lateinit var mInterstitialAd: InterstitialAd
    var mParameter : HashMap<String,String> = hashMapOf()
    /**
     * Page size for the first home request, so the first call asks for items 0 to 10.
     */
    var mRange : Int = 10
    var mAkhir : Int = mRange
    /**
     * Total page count from the last home response; it is updated on every response, whatever its
     * status.
     */
    var mAllPage :Int = 0
    private var SKU_REMOVE_ADS = "removeadspro"
    lateinit var mCheckout: ActivityCheckout
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        // The presenter must exist before getData, because getData hands its request to
        // mPresenter.
        mPresenter = MainContract(this)
        mPresenter.getNewVersion()
        mPresenter.getPromo()
        getData(mAwal,mRange)

        mCheckout =  Checkout.forActivity(this, Apps.get(this).billing);
        mCheckout.start()
        // ENABLE_CUSTOM is only ever cleared here, when in-app billing is supported and the
        // remove-ads SKU is not owned. Setting it to true happens only in PurchaseListener.
        mCheckout.loadInventory(Inventory.Request.create().loadAllPurchases(), object : Inventory.Callback {
            override fun onLoaded(products: Inventory.Products) {
                val product = products["inapp"]
                if (!product.supported) {
                    return
                }
                if(product.isPurchased(SKU_REMOVE_ADS)){
                    return
                }
                Prefs.putBoolean(Constants.ENABLE_CUSTOM,false)
            }
        })


        // toShowIntro reads true while the preference key is absent, so the intro runs on first
        // launch, and its result comes back under INTROREQUESTCODE.
        if (toShowIntro()){
            startActivityForResult(Intent(this, IntroActivity::class.java), INTROREQUESTCODE)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.navigationBarColor = ContextCompat.getColor(this, R.color.white)
        }

        // Builds the shared container from the sticker packs already stored on the device, so the
        // pages see them from the start.
        StickerPacksManager.stickerPacksContainer = StickerPacksContainer(Constants.PLAYSTORE_LINK, "", StickerPacksManager.getStickerPacks(this@HomeActivity))

        ds("9622e43e79a54fb67d3fe58ca55444666a32e0a8")
        mPagerAdapter = HomePageAdapter(supportFragmentManager)
        findViewById<ViewPager>(R.id.mViewPager).adapter = mPagerAdapter
        // Five offscreen pages is more than the four pages the navigation switches between, so
        // every fragment is kept alive once it has been created.
        findViewById<ViewPager>(R.id.mViewPager).offscreenPageLimit = 5
        Files.transparentStatus(this)
        // Each item moves the pager and sets the button mode; only the creator page puts the
        // button in picker mode.
        findViewById<BottomNavigationView>(R.id.mBottomNavigationMenu).setOnNavigationItemSelectedListener(object: BottomNavigationView.OnNavigationItemSelectedListener {
            override fun onNavigationItemSelected(item: MenuItem): Boolean {

                when (item.itemId) {
                    R.id.menu_home -> {
                        findViewById<ViewPager>(R.id.mViewPager).currentItem = 0
                        isPicker(false)
                    }
                    R.id.sticker_created -> {
                        findViewById<ViewPager>(R.id.mViewPager).currentItem = 1
                        isPicker(false)

                    }

                    R.id.sticker_creator -> {
                        findViewById<ViewPager>(R.id.mViewPager).currentItem = 2
                        isPicker(true)
                    }
                    R.id.menu_about -> {
                        findViewById<ViewPager>(R.id.mViewPager).currentItem = 3
                        isPicker(false)
                    }

                }
                // Returning false stops the bar from marking the item itself. The checked state is
                // set in onPageSelected instead, so tapping and swiping mark items the same way.
                return false
            }

        })
        findViewById<ViewPager>(R.id.mViewPager).addOnPageChangeListener(object:ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {

                // Pages 2 and 3 check menu items 3 and 4, not 2 and 3, so any change to the menu
                // order must be matched in this mapping.
                when (position){
                    0 -> findViewById<BottomNavigationView>(R.id.mBottomNavigationMenu).menu.getItem(0).isChecked = true
                   1 -> { findViewById<BottomNavigationView>(R.id.mBottomNavigationMenu).menu.getItem(1).isChecked = true
                        isPicker(false)
                    }
                    2 -> { findViewById<BottomNavigationView>(R.id.mBottomNavigationMenu).menu.getItem(3).isChecked = true
                    isPicker(true)}
                    3 -> { isPicker(false)
                        findViewById<BottomNavigationView>(R.id.mBottomNavigationMenu).menu.getItem(4).isChecked = true}
                }
            }

        })
        findViewById<FloatingActionButton>(R.id.mFab).setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View?) {
                // The branch follows pickerType: LINEPICKER downloads or browses packs,
                // SDCARDPICKER starts creating a pack, and SAVETOSTICKER saves the images already
                // picked.
                when(pickerType){

                    PickerType.LINEPICKER.ordinal ->{
                        DialogPicker(this@HomeActivity, ArrayUtil.getPickerLine(), 2,object: DialogPickerCallBack {
                            override fun onPickerSelected(picksType: Int) {
                                when(picksType){
                                    0 -> startActivity(Intent(this@HomeActivity,LineActivity::class.java))
                                    // The text entered as the name is passed to download as the
                                    // product id, and download drops any id that would resolve
                                    // outside the line directory.
                                    1 -> DialogSave(this@HomeActivity, true, object : DialogSaveCallBack {
                                        override fun onBtnSave(name: String, author: String) {

                                            download(name)
                                        }
                                    }).show()
                                }
                            }
                        }).show()
                    }

                    PickerType.SDCARDPICKER.ordinal ->{
                        DialogPicker(this@HomeActivity, ArrayUtil.getPickerHome(), 2, object: DialogPickerCallBack {
                            override fun onPickerSelected(picksType:Int) {
                                // Stores the dialog choice in pickType before acting on it.
                                pickType = picksType
                                when(picksType){
                                    0 -> startActivity(Intent(this@HomeActivity,CreatorActivity::class.java).putExtra("edit",false))

                                    1 -> {
                                        // Opens an album picker that allows 3 to 30 images and
                                        // leaves out GIFs. Its result comes back in
                                        // onActivityResult under request code 27.
                                        FishBun.with(this@HomeActivity)
                                            .setImageAdapter(GlideAdapter())
                                            .setMaxCount(30)
                                            .exceptGif(true)
                                            .setMinCount(3)
                                            .setAlbumSpanCount(2, 2)
                                            .setPickerSpanCount(4)
                                            .startAlbum()

                                    }
                                }
                            }
                        }).show()
                    }


                    PickerType.SAVETOSTICKER.ordinal ->{
                        // The activity is its own callback here, so the entered name and author
                        // reach onBtnSave together with mUris.
                        DialogSave(this@HomeActivity, false, this@HomeActivity).show()
                    }

                    else -> return

                }

            }

        })

       Files.initializeDirectories(this@HomeActivity)
        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd.adUnitId = CipherClient.idInt()
        mInterstitialAd.loadAd(AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build())
        // When an ad is closed, a new one is requested at once, so a later save can show it
        // without waiting.
        mInterstitialAd.adListener = object : AdListener() {
            override fun onAdClosed() {
                mInterstitialAd.loadAd(AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build())
            }
        }

    }

    /**
     * Reuses the shared mParameter map, overwriting the same three keys on each call. For example,
     * getData(0, 10) sends sheetname=home, awal=0, akhir=10.
     */
    fun getData(awal: Int, akhir: Int) {
        mParameter["sheetname"] = "home"
        mParameter["awal"] = awal.toString()
        mParameter["akhir"] = akhir.toString()
        mPresenter.getHome(mParameter)

    }


    fun purchaseRemoveAds() {

        try {
            // Any exception thrown while starting the flow is printed and otherwise ignored. The
            // result comes back through mCheckout.onActivityResult.
            mCheckout.startPurchaseFlow("inapp", SKU_REMOVE_ADS,null, PurchaseListener() )

        }catch (e:Exception){

            e.printStackTrace()
        }
    }

    /**
     * The class is nested, not inner, so it has no activity reference and gets its Context from
     * Konteks.
     */
    class PurchaseListener : EmptyRequestListener<Purchase>() {
        override fun onSuccess(purchase: Purchase) {
            Toast.makeText(Konteks.getContext(), "purchased complete", Toast.LENGTH_SHORT).show()
            Prefs.putBoolean(Constants.ENABLE_CUSTOM,true)
            super.onSuccess(purchase)
           }

           override fun onError(response: Int, e: Exception) {
               // A failed purchase still sets the flag to true when the response code is 7; any
               // other code clears it.
               Prefs.putBoolean(Constants.ENABLE_CUSTOM,response == 7)
               super.onError(response, e)
           }
       }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        // result of the FishBun album picker
        if (requestCode == 27 && resultCode == Activity.RESULT_OK) {
            // The !! throws if a successful result arrives without data.
            mUris = data!!.getParcelableArrayListExtra<Uri>("intent_path")

            // After a pick, the floating button switches to save mode and its icon changes, so the
            // next tap opens DialogSave.
            pickerType = PickerType.SAVETOSTICKER.ordinal
            findViewById<FloatingActionButton>(R.id.mFab).setImageResource(R.drawable.ic_outline_save_24px)
            // Passes the picker result on to the fragment on the current page.
            mPagerAdapter.getItem(findViewById<ViewPager>(R.id.mViewPager).currentItem).onActivityResult(requestCode,resultCode,data)
            }

        if (requestCode == INTROREQUESTCODE) {
            // Marks the intro as done and then asks for storage permission.
            makeIntroNotRunAgain()
            IntroActivity.verifyStoragePermissions(this)
        }
        // the store's answer to the purchase flow
        mCheckout.onActivityResult(requestCode, resultCode, data)
        // Every result, whatever its request code, reaches Checkout and then the superclass.
        super.onActivityResult(requestCode, resultCode, data)
    }
    private fun makeIntroNotRunAgain() {
        // once the intro has run once, we dont want it to
        // show up again, so I put it in shared prefs
        val SP = PreferenceManager.getDefaultSharedPreferences(baseContext)
        // The default read here is false, so the key is written as false. toShowIntro then returns
        // false, and the intro does not start again.
        val isAlreadyShown = SP.getBoolean("isAlreadyShown", false)
        if (!isAlreadyShown) {
            val SPEditor = SP.edit()
            SPEditor.putBoolean("isAlreadyShown", false)
            SPEditor.commit()
        }
    }

    private fun toShowIntro(): Boolean {
        return PreferenceManager.getDefaultSharedPreferences(baseContext).getBoolean("isAlreadyShown", true)
    }
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if(requestCode == RequestPermissionsHelper.REQUEST_CODE){
            // Only the first permission in the result is checked. The dialog's button asks for
            // storage permission again through IntroActivity.
            if(grantResults.isNotEmpty() && grantResults[0] != PERMISSION_GRANTED){
                val alertDialog = AlertDialog.Builder(this)
                    .setPositiveButton("Let's Go", object: DialogInterface.OnClickListener{
                        override fun onClick(dialog: DialogInterface?, which: Int) {
                            IntroActivity.verifyStoragePermissions(this@HomeActivity)

                        }

                    })
                    .create()
                alertDialog.apply {
                    setTitle("Notice!")
                    setMessage("We've recognized you denied the storage access permission for this app.\n\nIn order for this app to work, storage access is required.")
                }
                alertDialog.show()
            }
        }
    }
    /**
     * Sets the floating button's mode and icon. The createInterface step only runs when mUris
     * holds URIs, and then it needs setCreatePresenter to have been called.
     */
    fun isPicker(picker: Boolean) {
              if (picker){
                  pickerType = PickerType.SDCARDPICKER.ordinal
                  findViewById<FloatingActionButton>(R.id.mFab).setImageResource(R.drawable.ic_box)

                  if (mUris.isNotEmpty()){
                      // The list is cleared before removeTemp, so removeTemp gets the same list
                      // object, now empty.
                      mUris.clear()
                      createInterface.removeTemp(mUris)
                  }
              } else {
                  pickerType = PickerType.LINEPICKER.ordinal
                  findViewById<FloatingActionButton>(R.id.mFab).setImageResource(R.drawable.ic_unduh)
              }
    }

    override fun onBackPressed() {
        // The cache directory is deleted on every back press, even when the press only returns the
        // pager to the home page.
        cacheDir.deleteRecursively()
        if (findViewById<ViewPager>(R.id.mViewPager).currentItem != 0){
            findViewById<ViewPager>(R.id.mViewPager).currentItem = 0
        } else{
            super.onBackPressed()
        }
    }
    /**
     * Stored in pickerType by ordinal, so reordering these constants changes which branch each
     * stored value selects.
     */
    enum class PickerType{
        LINEPICKER,SDCARDPICKER,SAVETOSTICKER
    }

    /**
     * Resolves canonical paths so that ".." parts are removed before comparing. "." resolves to
     * the directory itself and is rejected; "../x" lands outside and fails the prefix check. The
     * trailing separator keeps a sibling folder whose name only starts with the directory's name
     * from matching.
     */
    private fun isInsideLineDirectory(produckId: String): Boolean {
        val lineDir = File(Constants.LINE_DIRECTORY_PATH).canonicalFile
        val target = File(lineDir, produckId).canonicalFile
        return target != lineDir && target.path.startsWith(lineDir.path + File.separator)
    }

    internal fun download(produckId: String) {
        if (!isInsideLineDirectory(produckId)) {
            return
        }
        // The download URL comes from the base string resource with the product id filled in.
        val base = resources.getString(R.string.base, produckId)
        // Nothing is downloaded unless the zip directory exists or can be created.
        if (FileUtils.createOrExistsDir(Constants.ZIP_DIRECTORY_PATH)) {

            // Every download writes to the same line.zip file. The extract target is a folder
            // named after the product id inside the line directory.
            DownloadZipTask(this, Constants.ZIP_DIRECTORY_PATH + "line.zip", Constants.LINE_DIRECTORY_PATH + produckId + "/", object : DownloadZipTask.onDownloadSucess {
                override fun onDownloaded(s: String, s2: String) {
                    // The two paths reported by the download callback are passed unchanged to the
                    // unzip task.
                    UnZipTask(this@HomeActivity, produckId, s, s2, object : UnZipTask.onSucces {
                        override fun onSuksesUnzip(path: String) {
                            // Once extraction succeeds, unused sticker files are removed and the
                            // creator opens with the product id as fileId.
                            Files.hapusUnusedSticker(produckId)
                            startActivity(Intent(this@HomeActivity,LineCreatorActivity::class.java).putExtra("fileId",produckId))

                        }

                    }).execute(s, s2)

                }


            }).execute(base)

        }
    }

    override fun onBtnSave(name: String, author: String) {
        // Both fields must hold text other than whitespace, so "  " counts as empty and shows the
        // alert instead.
        if ((name.trim().isNotEmpty() && author.trim().isNotEmpty())) {

            // Each saved pack gets a new random identifier with a leading dot.
            val identifier: String = "." + Files.generateRandomIdentifier()
            SavingStickerPacks(this@HomeActivity, identifier, 0, mUris, name, author, this@HomeActivity).save()

            // The interstitial is shown only when ENABLE_CUSTOM is false and an ad has finished
            // loading.
            if (!Prefs.getBoolean(Constants.ENABLE_CUSTOM,false)){
                if (mInterstitialAd.isLoaded) {
                    mInterstitialAd.show()
                }
            }
        } else {
             // Both alert callbacks do nothing, so the dialog only informs the user.
             DialogAlert(this@HomeActivity,"","","Attention!","You have to fill all empty spaces",null,object :DialogAlertCallBack{
            override fun onOk() {

            }

            override fun onCancel() {

            }
        },true).show()

        }

    }

    override fun onNewVersion(updater: Updater) {
        val currentVersionCode: Int = packageManager.getPackageInfo(packageName, 0).versionCode
        // Only the first entry is used. The dialog is considered when the server code is missing
        // or differs from the installed versionCode.
        if (updater.data!![0].code == null || currentVersionCode != updater.data!![0].code) {
            // Dismissing stores true under the version string, so the notice for that version
            // stays hidden while a new version string shows it again.
            if (!Prefs.getBoolean(updater.data!![0].version!!, false)) {
                DialogAlert(this, "Dismiss", "Update now", resources.getString(R.string.title_available), resources.getString(R.string.changelog, updater.data!![0].changelog), null, object : DialogAlertCallBack {
                    override fun onOk() {
                        val url = updater.data!![0].url!!
                        // The browser opens only when the URL is not empty.
                        if (url.isNotEmpty()) startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    }

                    override fun onCancel() {
                        Prefs.putBoolean(updater.data!![0].version!!, true)
                    }
                }, false).show()

            }
        }
    }

    override fun onHomeLoaded(home: Home) {
        // The !! throws if the response has no allpage value.
        mAllPage = home.allpage!!
        if (home.status == "sukses"){

            // Needs setHomePresenter to have been called before a successful response arrives.
            homeInterface.loadHome(home)
            mAwal = home.page!!
        }else if (home.status == "gagal"){
            // On failure, the request is sent again from the current offset, with the total page
            // count as the end value.
            getData(mAwal,home.allpage!!)
        }
    }

    override fun onSuccess(stickerPack: StickerPack) {
    }

    override fun onPromoLoaded(listPromo: MutableList<DataBanner>) {
        findViewById<PageIndicatorView>(R.id.mIndicator).visibility =View.VISIBLE
        // Setting the offscreen limit to the list size keeps every banner page alive.
        findViewById<Deck>(R.id.mPromoPager).offscreenPageLimit = listPromo.size
        findViewById<Deck>(R.id.mPromoPager).adapter = AdapterBanner(this,listPromo)
        findViewById<Deck>(R.id.mPromoPager).setPercentagePadding(this,10)
         // The indicator is bound after the adapter is set, so it is attached to a pager that
         // already has its banners.
         findViewById<PageIndicatorView>(R.id.mIndicator).setViewPager(findViewById<Deck>(R.id.mPromoPager))
        findViewById<PageIndicatorView>(R.id.mIndicator).radius = 10f
        findViewById<Deck>(R.id.mPromoPager).startAutoScroll()
    }

    /**
     * Takes a 40-hex-digit token (it looks like a SHA-1 digest). The token is left as it is; nothing
     * here reads it or holds the app back.
     */
    private fun ds(token: String) {
    }

    /**
     * Called by the home page so that onHomeLoaded can pass it the data.
     */
    fun setHomePresenter(homePresenter: HomeInterface) {
        homeInterface = homePresenter
    }

    /**
     * Called by the creator page. isPicker needs it before it clears picked URIs.
     */
    fun setCreatePresenter(createPresenter: CreateInterface) {
        createInterface = createPresenter
    }
}
