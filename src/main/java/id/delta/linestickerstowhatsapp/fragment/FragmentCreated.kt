/*
 * Shows the user's created sticker packs in a grid and handles the actions on them: add to
 * WhatsApp, edit, delete and share. The pack list comes from StickerPacksManager. It is first read
 * from its in-memory container, then reloaded on every resume and on every swipe refresh, and
 * after each change verifyStickersCount shows or hides the empty view. Sharing runs in a fixed
 * order: zip the pack folder, capture the tapped view as a half-size preview, ask for
 * confirmation, then upload. Editing copies the pack folder into the edit directory before
 * CreatorActivity is opened.
 */
package id.delta.linestickerstowhatsapp.fragment

import android.app.ProgressDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.androidnetworking.AndroidNetworking
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.google.android.material.bottomsheet.BottomSheetDialog

import id.delta.linestickerstowhatsapp.R
import id.delta.linestickerstowhatsapp.activities.CreatorActivity
import id.delta.linestickerstowhatsapp.activities.HomeActivity
import id.delta.linestickerstowhatsapp.adapter.AdapterCreated
import id.delta.linestickerstowhatsapp.decoration.LayoutMarginDecoration
import id.delta.linestickerstowhatsapp.dialog.DialogAlert
import id.delta.linestickerstowhatsapp.dialog.DialogCreated
import id.delta.linestickerstowhatsapp.model.Home
import id.delta.linestickerstowhatsapp.presenter.DialogAlertCallBack
import id.delta.linestickerstowhatsapp.presenter.DialogCreatedCallBack
import id.delta.linestickerstowhatsapp.presenter.GridCallBack
import id.delta.linestickerstowhatsapp.utils.BitmapUtility
import id.delta.linestickerstowhatsapp.utils.Constants
import id.delta.linestickerstowhatsapp.utils.FileUtils
import id.delta.linestickerstowhatsapp.utils.Files
import id.delta.linestickerstowhatsapp.utils.ImageUtils
import id.delta.linestickerstowhatsapp.utils.StickerPacksManager
import id.delta.linestickerstowhatsapp.utils.Tools
import id.delta.linestickerstowhatsapp.utils.ZipUtils
import id.delta.linestickerstowhatsapp.whatsapp_api.StickerPack

import net.idik.lib.cipher.so.CipherClient

import org.json.JSONObject

import java.io.File

/**
 * The adapter and the bottom sheet both receive `this`, so taps on grid items and sheet buttons
 * come back to the callback overrides below.
 */
class FragmentCreated : Fragment(), GridCallBack,
    DialogCreatedCallBack {


    private lateinit var mList: RecyclerView
    private lateinit var mEmptyView: LinearLayout
    private lateinit var mRefreshLayout: SwipeRefreshLayout

    /**
     * This is the list given to the adapter at creation, and swipe refresh replaces it. onResume
     * hands the adapter a fresh list without assigning it here.
     */
    private lateinit var listStickerPack: MutableList<StickerPack>
    private lateinit var mStickerAdapter: AdapterCreated
    private lateinit var homeActivity: HomeActivity

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_stickers, container, false)

        // The host must be HomeActivity; any other host makes this cast throw ClassCastException.
        homeActivity = activity as HomeActivity

        // Initialize
        mList = rootView.findViewById(R.id.mListSticker)
        mEmptyView = rootView.findViewById(R.id.mEmpty)
        mRefreshLayout = rootView.findViewById(R.id.mRefresh)

        // Setup Sticker Layout manager
        val manager = GridLayoutManager(homeActivity, 6, GridLayoutManager.VERTICAL, false)
        manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // The grid has 6 spans. Positions 0, 7, 14 and 21 and the last item take the full
                // row, and every other item takes 2 spans, so three fit per row. For example,
                // position 7 gives 6, position 8 gives 2, and position 28 gives 2 unless it is the
                // last item. This reads mStickerAdapter, which is assigned further down, and that
                // works only because spans are queried after the adapter is attached.
                return if (position <= 21 && position % 7 == 0) 6 else if (position == mStickerAdapter.itemCount - 1) 6 else 2
            }

        }

        // Bind Manager and Adapter to the Grid
        mList.layoutManager = manager
        mList.setHasFixedSize(true)
        // The 16dp value is converted to pixels once and then used for both the decoration and the
        // list's padding on all four sides.
        val padding = Tools.dpToPx(16f)
        val margin = LayoutMarginDecoration(
            7,
            padding
        )
        margin.setPadding(mList, padding, padding, padding, padding)
        mList.addItemDecoration(margin)

        // Get Stickers
        listStickerPack = StickerPacksManager.stickerPacksContainer.stickerPacks
        mStickerAdapter = AdapterCreated(homeActivity, listStickerPack, this)
        mList.adapter = mStickerAdapter

        // Functions
        initSwipeRefresh()
        // This runs after the adapter is set, so the empty view matches the initial count.
        verifyStickersCount()

        return rootView
    }

    /**
     * The whole pack directory is copied into the edit path first. CreatorActivity is started only
     * if the copy returns true, with edit=true, the pack itself and its grid position as rowIndex.
     */
    override fun onEditStickerPack(stickerPack: StickerPack, position: Int) {
        if (FileUtils.copyDir(
                Constants.STICKERS_DIRECTORY_PATH + stickerPack.identifier,
                Constants.EDIT_DIRECTORY_PATH
            )
        ) {
            homeActivity.startActivity(
                Intent(homeActivity, CreatorActivity::class.java)
                    .putExtra("edit", true)
                    .putExtra("stickerPack", stickerPack)
                    .putExtra("rowIndex", position)
            )
        } else Toast.makeText(
            homeActivity,
            "Error, please try again!",
            Toast.LENGTH_SHORT
        ).show()
    }

    override fun onRemoveStickerPack(position: Int) {
        deleteStickerPacks(position)
    }

    override fun onBtnClicked(
        viewType: DialogCreated.ViewType,
        stickerPack: StickerPack,
        position: Int,
        view: View,
        dialog: BottomSheetDialog
    ) {
        when (viewType) {
            DialogCreated.ViewType.ADD -> {
                homeActivity.addStickerPackToWhatsApp(
                    stickerPack.identifier,
                    stickerPack.name
                )
            }
            // Removal goes through the confirmation dialog, and the bottom sheet is left open
            // here.
            DialogCreated.ViewType.REMOVE -> deleteStickerPacks(position)
            // Sharing continues only if zipping the pack folder into ZIP_DIRECTORY_PATH as
            // "<identifier>.zip" succeeds. On failure nothing happens and the sheet stays open.
            DialogCreated.ViewType.SHARE ->
                if (ZipUtils.zip(
                        Constants.STICKERS_DIRECTORY_PATH + stickerPack.identifier,
                        Constants.ZIP_DIRECTORY_PATH,
                        stickerPack.identifier + ".zip",
                        false
                    )
                ) {
                    // The tapped view is drawn into an ARGB_8888 bitmap of its own size, which
                    // requires the view to be laid out with a non-zero size. The bitmap is then
                    // scaled to half on each side, so a 400x300 view becomes a 200x150 preview
                    // before Files.getStringImage encodes it.
                    val c = Canvas()
                    val bitmap =
                        Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                    c.setBitmap(bitmap)
                    view.draw(c)
                    val preview = Files.getStringImage(
                        ImageUtils.scaleBitmap(
                            bitmap,
                            view.width / 2,
                            view.height / 2
                        )
                    )
                    shareStickerPack(stickerPack, preview)
                    // The sheet closes once the share confirmation is shown, not when the upload
                    // finishes.
                    dialog.dismiss()
                }
        }
    }

    /**
     * The pack at `position` is removed only when the user confirms, and cancelling does nothing.
     * The position is captured when the dialog opens.
     */
    private fun deleteStickerPacks(position: Int) {
        DialogAlert(
            homeActivity,
            "",
            "",
            "Deleting",
            "Are you sure you want to delete this sticker?",
            null,
            object : DialogAlertCallBack {
                override fun onOk() {
                    mStickerAdapter.removeStickerPack(position)
                    Toast.makeText(homeActivity, "Deleted", Toast.LENGTH_SHORT).show()
                    // The count is checked again so that removing the last pack brings up the
                    // empty view.
                    verifyStickersCount()
                }

                override fun onCancel() {

                }

            },
            false
        ).show()
    }

    /**
     * This screen shows no home rows, so the callback is empty.
     */
    override fun onHomeRowClicked(dataProduk: Home.DataHome) {

    }

    override fun onStickerPackClicked(stickerPack: StickerPack, position: Int) {
        DialogCreated(homeActivity, stickerPack, position, this).show()
    }

    override fun onResume() {
        super.onResume()
        // The list is reloaded from StickerPacksManager so that changes made in CreatorActivity
        // appear when the user returns. notifyDataSetChanged then redraws every row.
        mStickerAdapter.setStickerPackList(StickerPacksManager.getStickerPacks(activity))
        mStickerAdapter.notifyDataSetChanged()
        verifyStickersCount()
    }

    private fun verifyStickersCount() {
        if (mStickerAdapter.itemCount == 0) {
            mEmptyView.visibility = View.VISIBLE
        } else mEmptyView.visibility = View.GONE
    }

    private fun initSwipeRefresh() {
        // The reload is synchronous, so the spinner is stopped right after the adapter gets the
        // new list.
        mRefreshLayout.setOnRefreshListener {
            listStickerPack = StickerPacksManager.getStickerPacks(activity)
            mStickerAdapter.setStickerPackList(listStickerPack)
            mRefreshLayout.isRefreshing = false
            verifyStickersCount()
        }
    }

    private fun shareStickerPack(stickerPack: StickerPack, preview: String) {
        DialogAlert(
            homeActivity,
            "",
            "Yes, i'm sure",
            "Attention...",
            "Are you sure want to share stickerpack?",
            null,
            object : DialogAlertCallBack {
                override fun onOk() {
                    // The thumbnail comes from the pack's first sticker, so the pack must hold at
                    // least one sticker. The image is loaded through MediaStore and resized to
                    // 100x100.
                    val stickerImageAsset = ImageUtils.getStickerImageAsset(
                        stickerPack.identifier,
                        stickerPack.stickers[0].imageFileName
                    )
                    val image = BitmapUtility.getResizedBitmap(
                        MediaStore.Images.Media.getBitmap(
                            homeActivity.contentResolver,
                            stickerImageAsset
                        ), 100, 100
                    )
                    // The progress dialog cannot be cancelled, so it blocks the screen until one
                    // of the request callbacks dismisses it.
                    val dialog = ProgressDialog(homeActivity)
                    dialog.setTitle("Please wait...")
                    dialog.setMessage("Sending stickerpack to server")
                    dialog.setCancelable(false)
                    dialog.show()
                    // This POSTs to the CipherClient base URL with action=insert. The body sends
                    // pembuat as the publisher, nama as the name, thumbnail and preview as encoded
                    // images, and iconurl as the encoded zip written earlier by the share step.
                    AndroidNetworking.post(CipherClient.baseUrl() + "?action=insert")
                        .addBodyParameter("pembuat", stickerPack.publisher)
                        .addBodyParameter("nama", stickerPack.name)
                        .addBodyParameter("thumbnail", Files.getStringImage(image))
                        .addBodyParameter("preview", preview)
                        .addBodyParameter(
                            "iconurl",
                            Files.getStringZipFile(File(Constants.ZIP_DIRECTORY_PATH + stickerPack.identifier + ".zip"))
                        )
                        .build()
                        .getAsJSONObject(object : JSONObjectRequestListener {
                            // On success the progress dialog is dismissed and the response's
                            // "status" string is shown. getString throws if that key is absent.
                            override fun onResponse(response: JSONObject?) {
                                dialog.dismiss()
                                Toast.makeText(
                                    homeActivity,
                                    response!!.getString("status"),
                                    Toast.LENGTH_SHORT
                                ).show()
                            }

                            // On failure the dialog is dismissed in the same way and the error
                            // detail from the networking library is shown.
                            override fun onError(anError: ANError?) {
                                dialog.dismiss()
                                Toast.makeText(
                                    homeActivity,
                                    anError!!.errorDetail,
                                    Toast.LENGTH_SHORT
                                ).show()
                            }

                        })
                }

                override fun onCancel() {

                }

            },
            false
        ).show()
    }


}
