/*
 * Shows the LINE sticker store in a WebView and exports the product page the user has open.
 * Tapping export on a product page takes the numeric product id from the URL, checks storage
 * permission, asks before replacing an existing folder for that id, then downloads the zip, unzips
 * it, prunes unused stickers and hands off to LineCreatorActivity. baseUrl holds the URL of the
 * last page that finished loading and controls both the export button's icon and what a tap does.
 * produckId is set by the click handler and then read by the download, unzip and dialog callbacks.
 */
package id.delta.linestickerstowhatsapp.activities

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import id.delta.linestickerstowhatsapp.R
import id.delta.linestickerstowhatsapp.dialog.DialogAlert
import id.delta.linestickerstowhatsapp.presenter.DialogAlertCallBack
import id.delta.linestickerstowhatsapp.utils.Constants
import id.delta.linestickerstowhatsapp.utils.DownloadZipTask
import id.delta.linestickerstowhatsapp.utils.FileUtils
import id.delta.linestickerstowhatsapp.utils.Files
import id.delta.linestickerstowhatsapp.utils.RequestPermissionsHelper
import id.delta.linestickerstowhatsapp.utils.UnZipTask
import id.delta.linestickerstowhatsapp.whatsapp_api.AddStickerPackActivity
import kotlinx.android.synthetic.main.activity_line.*
import java.io.File

class LineActivity : AddStickerPackActivity() {

    /**
     * Replaced by each page's URL in onPageFinished, so export always acts on the last fully
     * loaded page.
     */
    var baseUrl: String = Constants.URLBASE + "general"
    /**
     * Stays empty until export is tapped on a product page; download and validateFile must only
     * run after that.
     */
    var produckId: String = ""

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_line)
        mWebView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            setAppCacheEnabled(true)
            cacheMode = WebSettings.LOAD_DEFAULT
            setAppCachePath(cacheDir.path)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                safeBrowsingEnabled = true
            }
        }
        mWebView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            }

            // Product pages show the download icon, and every other page shows the refresh icon.
            override fun onPageFinished(view: WebView, url: String) {
                baseUrl = url
                if (url.contains("https://store.line.me/stickershop/product")) {
                    mExport.setImageResource(R.drawable.ic_unduh)
                } else {
                    mExport.setImageResource(R.drawable.ic_refresh)
                }
            }
        }
        mWebView.loadUrl(baseUrl)

        mOfficialStickers.setOnClickListener {
            mWebView.loadUrl(Constants.URLBASE + "general")
        }

        mCreatorsStickers.setOnClickListener {
            mWebView.loadUrl(Constants.URLBASE + "user")
        }

        mExport.setOnClickListener {
            // For example, ".../stickershop/product/12345/en" gives produckId "12345"; with no
            // digits after "product/" it is empty. On non-product pages the tap just reloads the
            // page.
            if (baseUrl.contains("https://store.line.me/stickershop/product")) {
                // The product id is the run of digits after "product/" in the store page URL
                produckId = baseUrl.substringAfter("stickershop/product/").takeWhile { it.isDigit() }
                // When permission is missing, the flow resumes in onRequestPermissionsResult,
                // which calls validateFile again.
                if (RequestPermissionsHelper.verifyPermissions(this@LineActivity)) {
                    validateFile()
                } else {
                    RequestPermissionsHelper.requestPermissions(this@LineActivity)
                }
            } else {
                mWebView.loadUrl(baseUrl)
            }
        }
    }

    private fun download() {
        // The download URL is the R.string.base format filled with the product id.
        val url = getString(R.string.base, produckId)
        // Nothing is downloaded, and no message is shown, if the zip directory can neither be
        // found nor created.
        if (FileUtils.createOrExistsDir(Constants.ZIP_DIRECTORY_PATH)) {
            // Every product uses the same zip file name, line.zip; the third argument is the
            // product's own folder under the LINE directory.
            DownloadZipTask(this, Constants.ZIP_DIRECTORY_PATH + "line.zip",
                    Constants.LINE_DIRECTORY_PATH + produckId + "/", object : DownloadZipTask.onDownloadSucess {
                override fun onDownloaded(path: String, name: String) {
                    // Unzipping starts only from the download callback, and the handoff happens
                    // only after a successful unzip.
                    UnZipTask(this@LineActivity, produckId, path, name, object : UnZipTask.onSucces {
                        override fun onSuksesUnzip(pathFile: String) {
                            Files.hapusUnusedSticker(produckId)
                            startCek(pathFile)
                        }
                    }).execute(path, name)
                }
            }).execute(url)
        }
    }

    private fun validateFile() {
        // The existence test uses the product's folder; if it exists, the user chooses between
        // downloading again and reusing it.
        if (FileUtils.isFileExists(File(Constants.LINE_DIRECTORY_PATH + produckId))) {
            DialogAlert(this@LineActivity, "", "", "Attention!",
                    "The file is exists, are you want to replace it?",
                    null, object : DialogAlertCallBack {
                override fun onOk() {
                    download()
                }

                // Keeps the existing folder: prunes it and opens it without downloading.
                override fun onCancel() {
                    Files.hapusUnusedSticker(produckId)
                    startCek(produckId)
                }
            }, false).show()
        } else download()
    }

    /**
     * Clears the WebView cache, including disk files, before leaving. Finishing removes this
     * screen, so Back from the next screen does not return here.
     */
    internal fun startCek(fileId: String) {
        val intent = Intent(this, LineCreatorActivity::class.java).putExtra("fileId", fileId)
        mWebView.clearCache(true)
        startActivity(intent)
        finish()
    }

    /**
     * Back steps through the WebView's history first and leaves the activity only when there is
     * none.
     */
    override fun onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onResume() {
        // statusBarColor exists only from Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = resources.getColor(R.color.lineToolbar)
        }
        super.onResume()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Directories are set up whether or not permission was granted. Permission is then checked
        // again rather than read from grantResults, for any request code.
        Files.initializeDirectories(this@LineActivity)
        if (RequestPermissionsHelper.verifyPermissions(this@LineActivity)) {
            validateFile()
        } else {
            Toast.makeText(this@LineActivity, "We need access to write and read files in your phone", Toast.LENGTH_SHORT).show()
        }
    }
}
