/*
 * Turns the unpacked images of one LINE pack into a sticker pack. onCreate fills uris with the
 * files of LINE_DIRECTORY_PATH plus fileId in name order and shows them in a three-column grid.
 * Tapping an image asks before its file and row are deleted. The save button asks for a name and
 * author and passes the remaining files to SavingStickerPacks; the activity finishes when the
 * saver reports success.
 */
package id.delta.linestickerstowhatsapp.activities

import android.net.Uri
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.floatingactionbutton.FloatingActionButton

import id.delta.linestickerstowhatsapp.R
import id.delta.linestickerstowhatsapp.adapter.AdapterLocal
import id.delta.linestickerstowhatsapp.decoration.LayoutMarginDecoration
import id.delta.linestickerstowhatsapp.dialog.DialogAlert
import id.delta.linestickerstowhatsapp.dialog.DialogSave
import id.delta.linestickerstowhatsapp.identities.StickerPacksContainer
import id.delta.linestickerstowhatsapp.presenter.DialogAlertCallBack
import id.delta.linestickerstowhatsapp.presenter.DialogSaveCallBack
import id.delta.linestickerstowhatsapp.presenter.LocalInterface
import id.delta.linestickerstowhatsapp.utils.Constants
import id.delta.linestickerstowhatsapp.utils.FileUtils
import id.delta.linestickerstowhatsapp.utils.Files
import id.delta.linestickerstowhatsapp.utils.SavingStickerPacks
import id.delta.linestickerstowhatsapp.utils.StickerPacksManager
import id.delta.linestickerstowhatsapp.utils.Tools
import id.delta.linestickerstowhatsapp.whatsapp_api.StickerPack

import java.io.File

/**
 * Shows the images of the unpacked LINE pack "fileId" (a folder under LINE_DIRECTORY_PATH) and
 * saves them as a new sticker pack at the top of the list.
 */
class LineCreatorActivity : AppCompatActivity(), LocalInterface, SavingStickerPacks.SaveingListener {

    /**
     * One file Uri per grid row, in the order the stickers are saved; mAdapter is notified after
     * each change.
     */
    private val uris: ArrayList<Uri> = arrayListOf()
    private lateinit var mAdapter: AdapterLocal

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_line_creator)

        // listFilesInDir sorts by name and returns an empty list when the folder is missing, so a
        // missing pack shows an empty grid.
        FileUtils.listFilesInDir(File(Constants.LINE_DIRECTORY_PATH + intent.getStringExtra("fileId")))
            .forEach { uris.add(Uri.fromFile(it)) }

        val mGrid = findViewById<RecyclerView>(R.id.mStickerGrid)
        // Three columns, matching the span count given to LayoutMarginDecoration.
        mGrid.layoutManager = GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false)
        val margin = Tools.dpToPx(16f)
        val decoration = LayoutMarginDecoration(3, margin)
        decoration.setPadding(mGrid, margin)
        mGrid.addItemDecoration(decoration)
        mAdapter = AdapterLocal(R.layout.item_imageview, this, uris, this)
        mGrid.adapter = mAdapter

        findViewById<FloatingActionButton>(R.id.mFabSave).setOnClickListener {
            DialogSave(this, false, object : DialogSaveCallBack {
                override fun onBtnSave(name: String, author: String) {
                    save(name, author)
                }
            }).show()
        }
    }

    private fun save(name: String, author: String) {
        // Trimming rejects names made only of spaces; the alert is shown and nothing is saved.
        if (name.trim().isEmpty() || author.trim().isEmpty()) {
            DialogAlert(this, "", "", "Attention!", "You have to fill all empty spaces", null, object : DialogAlertCallBack {
                override fun onOk() {
                }

                override fun onCancel() {
                }
            }, true).show()
            return
        }
        // Read fresh from storage, so this also works when HomeActivity did not set it.
        StickerPacksManager.stickerPacksContainer = StickerPacksContainer(Constants.PLAYSTORE_LINK, "", StickerPacksManager.getStickerPacks(this))
        // Index 0 inserts the new pack at the top of the list; the identifier is "." plus a random
        // id.
        SavingStickerPacks(this, "." + Files.generateRandomIdentifier(), 0, uris, name, author, this).save()
    }

    /**
     * Called from SavingStickerPacks' worker thread.
     */
    override fun onSuccess(stickerPack: StickerPack) {
        // finish must run on the UI thread.
        runOnUiThread { finish() }
    }

    override fun onRowClicked(position: Int) {
        DialogAlert(this, "", "Delete", "Attention!", "Are you sure you want to delete this sticker?", null, object : DialogAlertCallBack {
            override fun onOk() {
                // This deletes the image from the unpacked LINE folder itself, so it is gone the
                // next time this pack is opened.
                FileUtils.delete(uris[position].path!!)
                uris.removeAt(position)
                // Rows below shift up, so all are rebound with their new positions.
                mAdapter.notifyDataSetChanged()
            }

            override fun onCancel() {
            }
        }, false).show()
    }
}
