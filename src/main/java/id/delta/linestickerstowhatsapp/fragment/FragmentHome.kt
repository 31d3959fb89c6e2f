/*
 * Shows a three-column grid of home sticker entries that grows on scroll or pull-to-refresh, and
 * turns an import request into a downloaded, unpacked and saved sticker pack. The fragment
 * registers itself with the hosting HomeActivity, which fetches data and hands it back through
 * loadHome, appending to the list the adapter shares. onImportClicked asks for confirmation, then
 * chains DownloadZipTask, UnZipTask and SavingStickerPacks, each started from the previous one's
 * callback, so the steps always run in that order.
 */
package id.delta.linestickerstowhatsapp.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import id.delta.linestickerstowhatsapp.R
import id.delta.linestickerstowhatsapp.activities.HomeActivity
import id.delta.linestickerstowhatsapp.adapter.AdapterHome
import id.delta.linestickerstowhatsapp.decoration.InfiniteScrollListener
import id.delta.linestickerstowhatsapp.decoration.LayoutMarginDecoration
import id.delta.linestickerstowhatsapp.dialog.DialogAlert
import id.delta.linestickerstowhatsapp.dialog.DialogHome
import id.delta.linestickerstowhatsapp.identities.StickerPacksContainer
import id.delta.linestickerstowhatsapp.model.Home
import id.delta.linestickerstowhatsapp.presenter.DialogAlertCallBack
import id.delta.linestickerstowhatsapp.presenter.DialogHomeCallBack
import id.delta.linestickerstowhatsapp.presenter.GridCallBack
import id.delta.linestickerstowhatsapp.presenter.HomeInterface
import id.delta.linestickerstowhatsapp.utils.Constants
import id.delta.linestickerstowhatsapp.utils.DownloadZipTask
import id.delta.linestickerstowhatsapp.utils.FileUtils
import id.delta.linestickerstowhatsapp.utils.Files
import id.delta.linestickerstowhatsapp.utils.SavingStickerPacks
import id.delta.linestickerstowhatsapp.utils.StickerPacksManager
import id.delta.linestickerstowhatsapp.utils.Tools
import id.delta.linestickerstowhatsapp.utils.UnZipTask
import id.delta.linestickerstowhatsapp.whatsapp_api.StickerPack

import android.net.Uri

import java.io.File

class FragmentHome : Fragment(), HomeInterface, GridCallBack, DialogHomeCallBack,
    SavingStickerPacks.SaveingListener {

    /**
     * Assigned in onCreateView, so any use before the view is created throws an
     * uninitialized-property error.
     */
    lateinit var homeActivity: HomeActivity
    /**
     * The adapter holds this same list, so items must be added here and then announced to the
     * adapter; loadHome only appends and nothing here clears it.
     */
    private val dataList = mutableListOf<Home.DataHome>()
    private lateinit var mAdapter: AdapterHome
    private lateinit var mList: RecyclerView
    private lateinit var mRefreshLayout: SwipeRefreshLayout

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_home, container, false)

        // Throws a ClassCastException if the fragment is hosted by any other activity.
        homeActivity = activity as HomeActivity
        // Lets the activity deliver fetched results back to this fragment through loadHome.
        homeActivity.setHomePresenter(this)
        mList = view.findViewById(R.id.mStickerGrid)
        mRefreshLayout = view.findViewById(R.id.mRefresh)
        // The span count of 3 matches the column count given to LayoutMarginDecoration below, so
        // the margins line up with the grid.
        val layoutManager = GridLayoutManager(homeActivity, 3, GridLayoutManager.VERTICAL, false)
        mList.layoutManager = layoutManager
        mList.setHasFixedSize(true)
        mAdapter = AdapterHome(dataList, this)
        mList.adapter = mAdapter

        // One 16dp value in pixels serves both as the spacing between items and as the list's
        // padding on all four sides.
        val spacingInPixels = Tools.dpToPx(16f)
        val layoutMarginDecoration = LayoutMarginDecoration(3, spacingInPixels)
        layoutMarginDecoration.setPadding(
            mList,
            spacingInPixels,
            spacingInPixels,
            spacingInPixels,
            spacingInPixels
        )
        mList.addItemDecoration(layoutMarginDecoration)

        initSwipeRefresh()

        mList.addOnScrollListener(object : InfiniteScrollListener(layoutManager) {
            override fun onLoadMore(page: Int) {
                // The page number is not used; the requested range comes from the activity's mAwal
                // and mAkhir fields.
                homeActivity.getData(homeActivity.mAwal, homeActivity.mAwal + homeActivity.mAkhir)
            }
        })

        return view
    }

    private fun initSwipeRefresh() {
        mRefreshLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // Refresh requests the same range as scrolling and does not clear dataList, so new
                // results are appended to what is shown.
                homeActivity.getData(homeActivity.mAwal, homeActivity.mAwal + homeActivity.mAkhir)
                // The spinner is hidden right away, without waiting for the request to return.
                mRefreshLayout.isRefreshing = false
            }
        })
    }

    override fun onImportClicked(url: String, creator: String, stickername: String) {
        DialogAlert(
            homeActivity, "", "Yes, i'm sure", "Attention...",
            "Are you sure want to import stickerpack?",
            null,
            object : DialogAlertCallBack {
                override fun onOk() {
                    // Emptying the edit directory first means the later .webp listing sees only
                    // images unpacked by this import.
                    FileUtils.delete(Constants.EDIT_DIRECTORY_PATH)
                    // For example, a stickername of "cats" gives ZIP_DIRECTORY_PATH followed by
                    // "cats.zip".
                    val zipFilePath = Constants.ZIP_DIRECTORY_PATH + stickername + ".zip"
                    // If the directory cannot be created or the name resolves outside it, such as
                    // one containing "../", the import silently does nothing.
                    if (FileUtils.createOrExistsDir(Constants.ZIP_DIRECTORY_PATH) &&
                        isInsideDirectory(Constants.ZIP_DIRECTORY_PATH, zipFilePath)
                    ) {
                        DownloadZipTask(
                            homeActivity,
                            zipFilePath,
                            Constants.EDIT_DIRECTORY_PATH,
                            object : DownloadZipTask.onDownloadSucess {
                                override fun onDownloaded(zipPath: String?, editPath: String?) {
                                    UnZipTask(
                                        homeActivity,
                                        stickername,
                                        zipPath,
                                        editPath,
                                        object : UnZipTask.onSucces {
                                            override fun onSuksesUnzip(path: String?) {
                                                // Rebuilds the shared container from the packs
                                                // currently stored, before the new pack is saved.
                                                StickerPacksManager.stickerPacksContainer =
                                                    StickerPacksContainer(
                                                        Constants.PLAYSTORE_LINK, "",
                                                        StickerPacksManager.getStickerPacks(
                                                            homeActivity
                                                        )
                                                    )
                                                val identifier =
                                                    "." + Files.generateRandomIdentifier()
                                                val uris: MutableList<Uri> = ArrayList()
                                                // Only files ending in .webp become stickers; any
                                                // other unpacked files are skipped.
                                                val stickerImages =
                                                    File(Constants.EDIT_DIRECTORY_PATH).listFiles { pathname ->
                                                        pathname.path.endsWith(".webp")
                                                    }
                                                for (stickerImage in stickerImages) {
                                                    uris.add(Uri.fromFile(stickerImage))
                                                }
                                                // Passes this fragment as the SaveingListener so the
                                                // save result comes back to it.
                                                SavingStickerPacks(
                                                    homeActivity, identifier, 0, uris,
                                                    stickername, creator, this@FragmentHome
                                                ).save()
                                            }
                                        }).execute(zipPath, editPath)
                                }
                            }).execute(url)
                    }
                }

                override fun onCancel() {
                }
            },
            false
        ).show()
    }

    /**
     * Canonical paths resolve "." and ".." segments and symbolic links before comparing, so a name
     * cannot climb out of base.
     */
    private fun isInsideDirectory(base: String, path: String): Boolean {
        val baseDir = File(base).canonicalFile
        val target = File(path).canonicalFile
        // Trimming then re-adding one separator makes a base with or without a trailing slash
        // behave the same, and stops a sibling such as "/data/zipper/x.zip" from matching base
        // "/data/zip".
        return target.path.startsWith(baseDir.path.trimEnd(File.separatorChar) + File.separator)
    }

    override fun onSuccess(stickerPack: StickerPack) {

    }

    override fun loadHome(home: Home) {
        // The old size is the first new position, e.g. 12 existing items plus 9 new ones are
        // reported as an insert of 9 starting at 12.
        val awal = dataList.size

        val data = home.data
        // A response whose data is null adds nothing and sends no change notice.
        if (data != null) {
            dataList.addAll(data)
            mAdapter.notifyItemRangeInserted(awal, data.size)
        }
    }

    override fun onEditStickerPack(stickerPack: StickerPack, position: Int) {

    }

    override fun onHomeRowClicked(dataProduk: Home.DataHome) {
        // The dialog gets this fragment as its callback, along with the tapped entry.
        DialogHome(dataProduk, homeActivity, this).show()
    }

    override fun onRemoveStickerPack(position: Int) {

    }

    override fun onStickerPackClicked(stickerPack: StickerPack, position: Int) {

    }
}
