/*
 * Lets the user build a sticker pack from pictures held in EDIT_DIRECTORY_PATH, shown in a
 * three-column grid, and save it through SavingStickerPacks. FishBun's album picker supplies the
 * pictures, either whole or cut one at a time in CropActivity. onActivityResult copies each
 * picture into the folder through addPicture. uris keeps one file Uri per grid row and is the list
 * the grid shows and the saver receives. Saving reloads the packs from storage, removes the edited
 * pack first when editing, and finishes the activity once the saver reports success.
 */
package id.delta.linestickerstowhatsapp.activities

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.sangcomz.fishbun.FishBun
import com.sangcomz.fishbun.adapter.image.impl.GlideAdapter

import id.delta.linestickerstowhatsapp.R
import id.delta.linestickerstowhatsapp.adapter.AdapterLocal
import id.delta.linestickerstowhatsapp.adapter.ArrayUtil
import id.delta.linestickerstowhatsapp.decoration.LayoutMarginDecoration
import id.delta.linestickerstowhatsapp.dialog.DialogAlert
import id.delta.linestickerstowhatsapp.dialog.DialogPicker
import id.delta.linestickerstowhatsapp.dialog.DialogSave
import id.delta.linestickerstowhatsapp.identities.StickerPacksContainer
import id.delta.linestickerstowhatsapp.presenter.DialogAlertCallBack
import id.delta.linestickerstowhatsapp.presenter.DialogPickerCallBack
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
 * The expert creator: builds a pack from the pictures in EDIT_DIRECTORY_PATH. With extra "edit"
 * the folder already holds a copy of pack "stickerPack" (row "rowIndex"), and saving replaces it.
 */
class CreatorActivity : AppCompatActivity(), LocalInterface, SavingStickerPacks.SaveingListener {

    /**
     * Request code for CropActivity; it differs from the 27 under which onActivityResult handles
     * FishBun's album result.
     */
    private val CROPREQUESTCODE = 1112
    /**
     * One file Uri per grid row, in the order the stickers are saved; every change to it is
     * followed by a notify call on mAdapter.
     */
    private val uris: ArrayList<Uri> = arrayListOf()
    private lateinit var mAdapter: AdapterLocal
    /** 0: cut one picture in CropActivity, 1: take pictures from the album whole. */
    private var pickType = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_creator)

        if (intent.getBooleanExtra("edit", false)) {
            // The pack's stickers in the pack's order; the tray icon, copied with them, is not one.
            intent.getParcelableExtra<StickerPack>("stickerPack")!!.stickers
                .forEach { uris.add(Uri.fromFile(File(Constants.EDIT_DIRECTORY_PATH, it.imageFileName))) }
        } else {
            // A new pack starts from an empty folder: leftovers of an earlier session are deleted
            // with the folder, which is made again right after.
            FileUtils.delete(Constants.EDIT_DIRECTORY_PATH)
        }
        // In edit mode the folder already exists and is left as it is.
        FileUtils.createOrExistsDir(Constants.EDIT_DIRECTORY_PATH)

        val mGrid = findViewById<RecyclerView>(R.id.mStickerGrid)
        // Three columns, matching the span count given to LayoutMarginDecoration; the same 16dp
        // margin is used between cells and as the list's padding.
        mGrid.layoutManager = GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false)
        val margin = Tools.dpToPx(16f)
        val decoration = LayoutMarginDecoration(3, margin)
        decoration.setPadding(mGrid, margin)
        mGrid.addItemDecoration(decoration)
        mAdapter = AdapterLocal(R.layout.item_imageview, this, uris, this)
        mGrid.adapter = mAdapter

        findViewById<FloatingActionButton>(R.id.mFabAdd).setOnClickListener {
            DialogPicker(this, ArrayUtil.getPickerCreate(), 2, object : DialogPickerCallBack {
                override fun onPickerSelected(pickType: Int) {
                    // Stored on the activity because onActivityResult needs the choice after the
                    // album returns.
                    this@CreatorActivity.pickType = pickType
                    FishBun.with(this@CreatorActivity)
                        .setImageAdapter(GlideAdapter())
                        .setMaxCount(if (pickType == 0) 1 else 30)
                        .setMinCount(1)
                        .exceptGif(true)
                        .startAlbum()
                }
            }).show()
        }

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
        // A new pack is inserted at index 0, the top of the list; an edited pack reuses its
        // rowIndex, which defaults to 0.
        var index = 0
        if (intent.getBooleanExtra("edit", false)) {
            // The edited pack takes the old one's place in the list.
            index = intent.getIntExtra("rowIndex", 0)
            // Removes the old entry, deletes its folder and rewrites the JSON before the
            // replacement is written at the same index.
            StickerPacksManager.deleteStickerPack(index)
        }
        // The identifier is "." plus a random id; this activity is the listener that receives
        // onSuccess.
        SavingStickerPacks(this, "." + Files.generateRandomIdentifier(), index, uris, name, author, this).save()
    }

    /**
     * Called from SavingStickerPacks' worker thread.
     */
    override fun onSuccess(stickerPack: StickerPack) {
        runOnUiThread { finish() }
    }

    override fun onRowClicked(position: Int) {
        DialogAlert(this, "", "Delete", "Attention!", "Are you sure you want to delete this sticker?", null, object : DialogAlertCallBack {
            override fun onOk() {
                // The file is deleted as well as the row, so the folder and uris stay in step.
                FileUtils.delete(uris[position].path!!)
                uris.removeAt(position)
                // Rows below shift up, so all are rebound with their new positions.
                mAdapter.notifyDataSetChanged()
            }

            override fun onCancel() {
            }
        }, false).show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker, or a result without data, changes nothing.
        if (resultCode != Activity.RESULT_OK || data == null) return
        when (requestCode) {
            // FishBun's album picker
            27 -> {
                // FishBun returns the chosen pictures under "intent_path".
                val picked = data.getParcelableArrayListExtra<Uri>("intent_path")!!
                // With pickType 0 the album allowed one picture, so picked[0] is the one to cut.
                if (pickType == 0) {
                    startActivityForResult(
                        Intent(this, CropActivity::class.java).putExtra(Constants.CROP_PATH_IMAGE, picked[0].toString()),
                        CROPREQUESTCODE
                    )
                } else {
                    picked.forEach { addPicture(it) }
                }
            }
            // A PNG file uri of the cut picture
            CROPREQUESTCODE -> addPicture(Uri.parse(data.getStringExtra(Constants.CROP_RESULT_EXTRA)))
        }
    }

    /**
     * Copies the picture into EDIT_DIRECTORY_PATH under a random name and shows the copy.
     */
    private fun addPicture(uri: Uri) {
        // For example "photo.jpg" gives "jpg"; a segment without a dot, or a Uri without a path,
        // falls back to "png".
        val extension = uri.lastPathSegment?.substringAfterLast('.', "png") ?: "png"
        val file = File(Constants.EDIT_DIRECTORY_PATH, Files.generateRandomIdentifier() + "." + extension)
        // Reading through contentResolver handles both content and file Uris; use closes both
        // streams, even when the copy fails.
        contentResolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
        uris.add(Uri.fromFile(file))
        // The copy is appended at the end, so only the new last row has to be inserted.
        mAdapter.notifyItemInserted(uris.size - 1)
    }
}
