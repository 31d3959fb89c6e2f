/*
 * Loads an image from a URI passed as a string extra, lets the user cut it with a freehand, square
 * or circle view or erase it in a drawing view, and returns the saved result. loadImage waits for
 * the crop layout to be measured, fits its size to the bitmap's aspect ratio, then hands the same
 * bitmap to all four views. Cut views report true while the user is drawing and false when
 * finished; the activity then crops, asks for confirmation in a dialog and calls saveImage.
 * saveImage adds a white border, saves through SavingImageTask, returns the URI as RESULT_OK and
 * finishes. A banner ad is placed in mMarginView and hidden on failure or when the custom
 * preference is set.
 */
package id.delta.linestickerstowhatsapp.activities

import android.app.Activity
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView

import id.delta.linestickerstowhatsapp.R
import id.delta.linestickerstowhatsapp.adapter.AdapterCropMenu
import id.delta.linestickerstowhatsapp.dialog.DialogAlert
import id.delta.linestickerstowhatsapp.model.ItemCrop
import id.delta.linestickerstowhatsapp.presenter.DialogAlertCallBack
import id.delta.linestickerstowhatsapp.presenter.SavingCallBack
import id.delta.linestickerstowhatsapp.utils.BitmapUtility
import id.delta.linestickerstowhatsapp.utils.Constants
import id.delta.linestickerstowhatsapp.utils.Prefs
import id.delta.linestickerstowhatsapp.utils.SavingImageTask
import id.delta.linestickerstowhatsapp.views.AlphaPatternDrawable
import id.delta.linestickerstowhatsapp.views.CircleView
import id.delta.linestickerstowhatsapp.views.DrawView.DrawViewAction
import id.delta.linestickerstowhatsapp.views.FreehandView
import id.delta.linestickerstowhatsapp.views.SquareView
import id.delta.linestickerstowhatsapp.whatsapp_api.AddStickerPackActivity

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_crop.*

import net.idik.lib.cipher.so.CipherClient

class CropActivity : AddStickerPackActivity(), FreehandView.OnActionCut, AdapterCropMenu.menuCallBack, CircleView.OnActionCutCircle, SquareView.OnActionCutSquare {

    lateinit var mAdView: AdView
    /**
     * Tracks which background mContainer shows: false means the alpha pattern and true means solid
     * black; mCard's click flips it.
     */
    private var isBlack: Boolean = false
    private lateinit var menuCutAdapter: AdapterCropMenu
    /**
     * The measured size of the crop layout, written inside loadImage's posted runnable and read by
     * ratio and setParamslayout, so both stay 0 until that runnable runs.
     */
    private var height: Int = 0
    private var width: Int = 0
    /**
     * Upper bound of the eraser seek bar; onCreate starts the bar at a third of it, 150 / 3 = 50.
     */
    private val MAX_ERASER_SIZE: Short = 150
    var pickType: Int = 0
    private val BORDER_SIZE: Short = 45
    /**
     * Maximum zoom applied to mGestureView only when zoom mode is switched on.
     */
    private val MAX_ZOOM = 4f
    /**
     * Menu entries in display order; onSelected matches on these name strings, so they must equal
     * the resource strings compared there.
     */
    private var listCut = ArrayList<ItemCrop>()
    private val GALLERYREQUEST = 1111
    /**
     * The same LayoutParams object that mCropView holds, so setParamslayout changes its width and
     * height and then only needs requestLayout.
     */
    lateinit var params: RelativeLayout.LayoutParams



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_crop)

       // The pattern background makes pixels cleared to transparent visible; mCard swaps it with
       // black and back.
       mContainer.background = AlphaPatternDrawable(20)

        params = mCropView.layoutParams as RelativeLayout.LayoutParams
        listCut.add(ItemCrop(resources.getString(R.string.freehand), R.drawable.ic_freehand))
        listCut.add(ItemCrop(resources.getString(R.string.square), R.drawable.ic_square))
        listCut.add(ItemCrop(resources.getString(R.string.circle), R.drawable.ic_circle))
        listCut.add(ItemCrop(resources.getString(R.string.erase), R.drawable.ic_erase))
        menuCutAdapter = AdapterCropMenu(listCut, this)
        rvMenuCut.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        rvMenuCut.adapter = menuCutAdapter




        // The drawing cache and a hardware layer are set on drawView before it receives a bitmap
        // in loadImage.
        drawView.isDrawingCacheEnabled = true
        drawView.setLayerType(View.LAYER_TYPE_HARDWARE, null)

        // The eraser size ranges from 0 to 150 and starts at 50.
        mEraserSize.max = MAX_ERASER_SIZE.toInt()
        mEraserSize.progress = MAX_ERASER_SIZE / 3
        // Gestures start off because setButtonView makes manual erasing the initial mode.
        initGestureView(false)
        setUndoRedo()
        setButtonView()
        loadingModal.visibility = View.INVISIBLE

        // The stroke width is synced to the starting progress here because the listener below only
        // applies the width in onStopTrackingTouch, when the thumb is released, not while it is
        // dragged.
        drawView.setStrokeWidth(mEraserSize.progress)
        mEraserSize.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener{
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                drawView.setStrokeWidth(seekBar.progress)
            }

            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {

            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

        })

        // drawView receives the loading overlay; the save callbacks in saveImage hide it again on
        // success and on failure.
        drawView.setLoadingModal(loadingModal)

        mZoomBtn.isActivated = false



        // Renders drawView as it is displayed, at its view size, into an ARGB_8888 bitmap so
        // erased areas stay transparent, then saves it without the confirmation dialog.
        mSave.setOnClickListener {
            val canvas = Canvas()
            val bitmap = Bitmap.createBitmap(drawView.width, drawView.height, Bitmap.Config.ARGB_8888)
            canvas.setBitmap(bitmap)
            drawView.draw(canvas)
            saveImage(bitmap)
        }


        // The same extra is parsed again in onActionDraw to reload the image when a freehand crop
        // yields no bitmap.
        val data: Uri = Uri.parse(intent.getStringExtra(Constants.CROP_PATH_IMAGE))
        loadImage(data, mCropView)
        // The activity listens to all three cut views; their callbacks are onActionDraw,
        // onActionDrawSquare and onActionDrawCircle.
        cutView.setOnActionCut(this)
        cutSquare.setOnActionCutSquare(this)
        cutCircle.setOnActionCutCircle(this)

        mCard.setOnClickListener {
            if (isBlack){
                mContainer.background = AlphaPatternDrawable(20)
                isBlack = false
            }else {
                mContainer.setBackgroundColor(Color.BLACK)
                isBlack = true
            }
        }

        mAdView = AdView(this)
        mAdView.adSize = AdSize.SMART_BANNER
        // The ad unit id comes from CipherClient rather than from resources.
        mAdView.adUnitId = CipherClient.idBan()

        val adBannerParam =
            LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        mMarginView.addView(mAdView, adBannerParam)

        val adBannerRequest = AdRequest.Builder()
            .addTestDevice("YOUR_TEST_DEVICE_ID")
            .build()

        mAdView.loadAd(adBannerRequest)

        // A failed load removes the ad container from layout. A successful load shows it only
        // while the ENABLE_CUSTOM preference is false, which is its default.
        mAdView.adListener = object : AdListener() {
            override fun onAdFailedToLoad(errorCode: Int) {
                mMarginView.visibility = View.GONE
            }

            override fun onAdLoaded() {
                if (Prefs.getBoolean(Constants.ENABLE_CUSTOM, false)) {
                    mMarginView.visibility = View.GONE
                }
                else mMarginView.visibility = View.VISIBLE
            }
        }

    }


    /**
     * Wires the three mutually exclusive erase-mode buttons. Each handler ignores a click on the
     * button that is already active. Otherwise it sets the drawView action, marks only itself as
     * activated, tints itself colorAccent and the others accentLight, and enables the eraser size
     * bar only in manual mode. Gestures are switched on only for zoom. The initial state is manual
     * erase.
     */
    private fun setButtonView() {
        mEraseBtn.isActivated = true
        mZoomBtn.backgroundTintList = ColorStateList.valueOf(resources.getColor(R.color.accentLight))
        mMagicBtn.backgroundTintList = ColorStateList.valueOf(resources.getColor(R.color.accentLight))
        drawView.setAction(DrawViewAction.MANUAL_CLEAR)
        mEraseBtn.setOnClickListener {
            // set active
            if (!mEraseBtn.isActivated) {
                drawView.setAction(DrawViewAction.MANUAL_CLEAR)
                mEraserSize.isEnabled = true
                mZoomBtn.isActivated = false
                mMagicBtn.isActivated = false
                mEraseBtn.isActivated = true
                mEraseBtn.backgroundTintList = ColorStateList.valueOf(resources.getColor(R.color.colorAccent))
                mZoomBtn.backgroundTintList = ColorStateList.valueOf(resources.getColor(R.color.accentLight))
                mMagicBtn.backgroundTintList = ColorStateList.valueOf(resources.getColor(R.color.accentLight))
                initGestureView(false)
            }
        }

        mMagicBtn.isActivated = false
        mMagicBtn.setOnClickListener {
            //set active
            if (!mMagicBtn.isActivated) {
                drawView.setAction(DrawViewAction.AUTO_CLEAR)
                mMagicBtn.isActivated = true
                mEraserSize.isEnabled = false
                mZoomBtn.isActivated = false
                mEraseBtn.isActivated = false
                mMagicBtn.backgroundTintList = ColorStateList.valueOf(resources.getColor(R.color.colorAccent))
                mZoomBtn.backgroundTintList = ColorStateList.valueOf(resources.getColor(R.color.accentLight))
                mEraseBtn.backgroundTintList = ColorStateList.valueOf(resources.getColor(R.color.accentLight))
                initGestureView(false)
            }
        }

        mZoomBtn.isActivated = false
        mZoomBtn.setOnClickListener {
            //set active
            if (!mZoomBtn.isActivated) {
                drawView.setAction(DrawViewAction.ZOOM)
                mZoomBtn.isActivated = true
                mEraserSize.isEnabled = false
                mMagicBtn.isActivated = false
                mEraseBtn.isActivated = false
                mZoomBtn.backgroundTintList = ColorStateList.valueOf(resources.getColor(R.color.colorAccent))
                mMagicBtn.backgroundTintList = ColorStateList.valueOf(resources.getColor(R.color.accentLight))
                mEraseBtn.backgroundTintList =
                    ColorStateList.valueOf(resources.getColor(R.color.accentLight))
                initGestureView(true)
            }
        }
    }


    /**
     * Both buttons start disabled and are passed to drawView through setButtons; nothing in this
     * class enables them again.
     */
    private fun setUndoRedo() {
        mUndo.isEnabled = false
        mUndo.setOnClickListener { undo() }

        mRedo.isEnabled = false
        mRedo.setOnClickListener { redo() }
        drawView.setButtons(mUndo, mRedo)
    }

    private fun undo() {
        drawView.undo()
    }

    private fun redo() {
        drawView.redo()
    }

    /**
     * Passing true shows the bottom view and enables pan, zoom and double tap, with max zoom 4,
     * overzoom factor 2 and no overscroll. Passing false only disables pan, zoom and double tap;
     * the zoom limits and the bottom view's visibility are left as they were.
     */
    private fun initGestureView(isActive: Boolean) {
        if (isActive) {
            mBottomView.visibility = View.VISIBLE
            mGestureView.controller.settings
                .setMaxZoom(MAX_ZOOM)
                .setDoubleTapZoom(-1f) // Falls back to max zoom level
                .setPanEnabled(true)
                .setZoomEnabled(true)
                .setDoubleTapEnabled(true)
                .setOverscrollDistance(0f, 0f)
                .setOverzoomFactor(2f)
        } else {
            mGestureView.controller.settings
                .setPanEnabled(false)
                .setZoomEnabled(false)
                .setDoubleTapEnabled(false)
        }
    }
    /**
     * Freehand callback. Passing true means a stroke is in progress and hides the bottom bar.
     * Passing false means it ended: a cropped bitmap opens the confirmation dialog and cutView is
     * reset at once; a null crop shows a toast and reloads the image from the intent, which also
     * resets all cut views. Unlike the circle and square callbacks, a null argument throws out of
     * this method.
     */
    override fun onActionDraw(b: Boolean?) {
        if (b == null) throw NullPointerException()
        if (b) {
            mBottomView.visibility = View.INVISIBLE
        } else {
            mBottomView.visibility = View.VISIBLE
            val bitmap: Bitmap? = cutView.crop()
            if (bitmap != null) {
                onCropSelected(bitmap)
                cutView.resetView()
            } else {
                toast("Error getting bitmap")
                val data: Uri = Uri.parse(intent.getStringExtra(Constants.CROP_PATH_IMAGE))
                loadImage(data, mCropView)
            }
        }
    }

    /**
     * Shows the cropped bitmap in a confirmation dialog. OK saves it through saveImage; dismiss
     * resets all three cut views so a new shape can be drawn.
     */
    private fun onCropSelected(bitmap: Bitmap) {
        DialogAlert(this, "Dismiss", "OK", "Attention...",
                "Image successfully cropped, are you sure to continue?", bitmap, object : DialogAlertCallBack {
            override fun onOk() {
                saveImage(bitmap)
            }

            override fun onCancel() {
                cutView.resetView()
                cutSquare.resetView()
                cutCircle.resetView()
            }
        }, false).show()

    }

    /**
     * Dispatches by comparing the item name with the resource strings, so only one cut view is
     * visible at a time. Erase shows the gesture view and the draw menu. The cut modes hide the
     * draw menu with INVISIBLE, keeping its space, while unused views use GONE. A name matching no
     * branch changes nothing.
     */
    override fun onSelected(itemCut: ItemCrop) {
        when (itemCut.name) {
            resources.getString(R.string.freehand) -> {
                cutSquare.visibility = View.GONE
                cutCircle.visibility = View.GONE
                cutView.visibility = View.VISIBLE
                mGestureView.visibility = View.GONE
                mDrawMenu.visibility = View.INVISIBLE

            }
            resources.getString(R.string.square) -> {
                cutSquare.visibility = View.VISIBLE
                cutView.visibility = View.GONE
                cutCircle.visibility = View.GONE
                mGestureView.visibility = View.GONE
                mDrawMenu.visibility = View.INVISIBLE
            }
            resources.getString(R.string.circle) -> {
                cutView.visibility = View.GONE
                cutCircle.visibility = View.VISIBLE
                cutSquare.visibility = View.GONE
                mGestureView.visibility = View.GONE
                mDrawMenu.visibility = View.INVISIBLE
            }
            resources.getString(R.string.erase) -> {
                cutView.visibility = View.GONE
                cutCircle.visibility = View.GONE
                cutSquare.visibility = View.GONE
                mGestureView.visibility = View.VISIBLE
                mDrawMenu.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Works like onActionDraw, but the crop result goes straight to onCropSelected. Any exception,
     * including a null argument, is caught: the circle view is reset and the stack trace printed,
     * and a bottom view already made visible stays visible.
     */
    override fun onActionDrawCircle(b: Boolean?) {
        try {
            if (b == null) throw NullPointerException()
            if (b) {
                mBottomView.visibility = View.INVISIBLE
            } else {
                mBottomView.visibility = View.VISIBLE
                val bitmap = cutCircle.crop()
                onCropSelected(bitmap)
            }
        } catch (e: Exception) {
            cutCircle.resetView()
            e.printStackTrace()
        }
    }

    /**
     * Square counterpart of onActionDrawCircle, with the same catch-and-reset behaviour for
     * cutSquare.
     */
    override fun onActionDrawSquare(b: Boolean?) {
        try {
            if (b == null) throw NullPointerException()
            if (b) {
                mBottomView.visibility = View.INVISIBLE
            } else {
                mBottomView.visibility = View.VISIBLE
                val bitmap = cutSquare.crop()
                onCropSelected(bitmap)
            }
        } catch (e: Exception) {
            cutSquare.resetView()
            e.printStackTrace()
        }
    }

    /**
     * Adds a white border of width 25 with BitmapUtility before SavingImageTask runs. On success
     * the activity hides the overlay, resets the cut views, puts the URI string under
     * CROP_RESULT_EXTRA with RESULT_OK and finishes. On failure it hides the overlay and toasts
     * the exception text, and the activity stays open.
     */
    private fun saveImage(bitmap: Bitmap) {
        SavingImageTask(this, object : SavingCallBack {
            override fun onSuksesSimpan(uri: Uri) {
                loadingModal.visibility = View.INVISIBLE
                cutView.resetView()
                cutSquare.resetView()
                cutCircle.resetView()
                setResult(Activity.RESULT_OK, Intent().putExtra(Constants.CROP_RESULT_EXTRA, uri.toString()))
                finish()
            }

            override fun onGagalSimpan(exception: Exception) {
                loadingModal.visibility = View.INVISIBLE
                toast(exception.toString())
            }
        }).execute(BitmapUtility.getBorderedBitmap(bitmap, Color.WHITE, 25))
    }

    fun toast(string: String) {
        Toast.makeText(this, string, Toast.LENGTH_SHORT).show()
    }





    /**
     * Resets the cut views first so no previous selection remains. The post defers the work to the
     * layout's message queue, so width and height are read after layout instead of as 0 during
     * onCreate. The bitmap is decoded on the main thread. The layout is resized only for a
     * non-null bitmap, but all four views receive the bitmap either way.
     */
    private fun loadImage(data: Uri?, relativeLayout: RelativeLayout) {
        cutView.resetView()
        cutSquare.resetView()
        cutCircle.resetView()
        relativeLayout.post {
            width = relativeLayout.width
            height = relativeLayout.height
            val mBitmap  = MediaStore.Images.Media.getBitmap(contentResolver, data)
            if (mBitmap != null) {
                setParamslayout(mBitmap, relativeLayout)
            }
            cutView.setImageBitmap(mBitmap)
            cutSquare.setImageBitmap(mBitmap)
            cutCircle.setImageBitmap(mBitmap)
            drawView.setBitmap(mBitmap)
        }
    }

    /**
     * Fits the layout to the bitmap's aspect ratio with integer maths, multiplying before
     * dividing. For example, a 2000x1000 bitmap in a 1000x1500 area is width-fitted: 1000 wide and
     * 1000*1000/2000 = 500 high. A 500x1000 bitmap in the same area is height-fitted: 1500 high
     * and 1500*500/1000 = 750 wide.
     */
    private fun setParamslayout(originalBitmap: Bitmap, relativeLayout: RelativeLayout) {
        if (ratio(originalBitmap)) {
            params.width = width
            params.height = width * originalBitmap.height / originalBitmap.width
            relativeLayout.requestLayout()
        } else {
            params.height = height
            params.width = height * originalBitmap.width / originalBitmap.height
            relativeLayout.requestLayout()
        }
    }

    // true when the bitmap should be fitted to the view's width, false to its height
    private fun ratio(bitmap: Bitmap?): Boolean {
        // Compares how much each dimension must shrink. A bitmap 2000 wide in a 1000-wide area
        // gives ratioW 2.0, and one 1000 high in a 1500-high area gives ratioH 0.67, so width
        // wins. Equal ratios and a null bitmap also return true.
        if (bitmap != null) {
            val ratioW = bitmap.width.toFloat() / width
            val ratioH = bitmap.height.toFloat() / height
            if (ratioW > ratioH) {
                return true
            } else if (ratioW == ratioH) {
                return true
            } else {
                return false
            }

        }
        return true
    }




}
