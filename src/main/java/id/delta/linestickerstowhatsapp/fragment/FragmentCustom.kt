/*
 * Shows the user's picked sticker images in a three-column grid and lets the user delete one after
 * confirming in a dialog. onCreateView must run first, because it caches the host activity, passes
 * this fragment to it through setCreatePresenter and sets up the grid. Both a picker result and
 * removeTemp replace mUris, build a new adapter over it, update the empty view and attach the
 * adapter.
 */
package id.delta.linestickerstowhatsapp.fragment

import android.app.Activity
import android.content.Intent
import android.net.Uri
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

import id.delta.linestickerstowhatsapp.R
import id.delta.linestickerstowhatsapp.activities.HomeActivity
import id.delta.linestickerstowhatsapp.adapter.AdapterLocal
import id.delta.linestickerstowhatsapp.decoration.LayoutMarginDecoration
import id.delta.linestickerstowhatsapp.dialog.DialogAlert
import id.delta.linestickerstowhatsapp.presenter.CreateInterface
import id.delta.linestickerstowhatsapp.presenter.DialogAlertCallBack
import id.delta.linestickerstowhatsapp.presenter.LocalInterface
import id.delta.linestickerstowhatsapp.utils.Files
import id.delta.linestickerstowhatsapp.utils.Tools

class FragmentCustom : Fragment(), CreateInterface, LocalInterface {
    private lateinit var homeActivity: HomeActivity
    private lateinit var mGrid: RecyclerView
    private lateinit var mEmptyView: LinearLayout
    private lateinit var mGridAdapter: AdapterLocal

    override fun onRowClicked(position: Int) {
        // The bitmap is loaded on the calling thread and is used only as the dialog's preview
        // image.
        val bitmap = MediaStore.Images.Media.getBitmap(homeActivity.contentResolver, mUris[position])
        DialogAlert(
            homeActivity,
            "",
            "Delete",
            "Attention!",
            "Are you sure you want to delete this sticker?",
            bitmap,
            object : DialogAlertCallBack {
                override fun onOk() {
                    // The URI is read again when the user confirms, so position must still point
                    // at the same sticker by then.
                    val stickerUri = mUris[position]
                    Files.deleteFile(stickerUri.path, homeActivity)
                    // The entry is removed from the list before the adapter is notified, so the
                    // notified position matches the list.
                    mUris.removeAt(position)
                    mGridAdapter.notifyItemRemoved(position)
                    mGridAdapter.notifyDataSetChanged()
                    Toast.makeText(homeActivity, "Deleted", Toast.LENGTH_SHORT).show()
                }

                override fun onCancel() {}
            },
            false
        ).show()
    }

    override fun removeTemp(uris: ArrayList<Uri>) {
        mUris = uris
        // Each call builds a new adapter over the given list instead of updating the existing one.
        mGridAdapter = AdapterLocal(R.layout.item_imageview, homeActivity, mUris, this)
        verifyStickersCount()
        mGridAdapter.notifyDataSetChanged()
        mGrid.adapter = mGridAdapter
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_custom, container, false)

        // The cast throws if the fragment sits in any other activity.
        homeActivity = activity as HomeActivity
        homeActivity.setCreatePresenter(this)

        mGrid = view.findViewById(R.id.mStickerGrid)
        mEmptyView = view.findViewById(R.id.mEmpty)

        // The three columns match the span count given to the decoration below.
        val gridLayoutManager = GridLayoutManager(view.context, 3, GridLayoutManager.VERTICAL, false)
        mGrid.layoutManager = gridLayoutManager
        mGrid.setHasFixedSize(true)

        // This value is 16 dp in pixels and serves as both the item margin and the grid padding on
        // all four sides.
        val margin = Tools.dpToPx(16f)

        val itemDecoration = LayoutMarginDecoration(3, margin)
        itemDecoration.setPadding(mGrid, margin, margin, margin, margin)

        mGrid.addItemDecoration(itemDecoration)
        return view
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The picker returns the chosen image URIs under "intent_path"
        if (requestCode == 27 && resultCode == Activity.RESULT_OK) {
            // Both non-null assertions throw if the result has no intent or no list under that
            // key.
            mUris = data!!.getParcelableArrayListExtra("intent_path")!!
            mGridAdapter = AdapterLocal(R.layout.item_imageview, homeActivity, mUris, this)
            verifyStickersCount()
            mGridAdapter.notifyDataSetChanged()
            mGrid.adapter = mGridAdapter
        }
    }

    /**
     * Only the empty view is shown or hidden here, and the grid's visibility is never changed.
     */
    private fun verifyStickersCount() {
        if (mGridAdapter.itemCount == 0) {
            mEmptyView.visibility = View.VISIBLE
        } else {
            mEmptyView.visibility = View.GONE
        }
    }

    /**
     * The list starts empty and is either replaced whole or shrunk in place by deletions.
     */
    var mUris: ArrayList<Uri> = ArrayList()
}
