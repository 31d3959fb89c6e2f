package id.delta.linestickerstowhatsapp.decoration

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * Even spacing between the cells of a grid of spanCount columns; the list's own padding (see
 * setPadding) gives the outer edges. The column is taken from the adapter position.
 */
class LayoutMarginDecoration(private val spanCount: Int, private val spacingPx: Int) :
    RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        val column = position % spanCount
        outRect.left = column * spacingPx / spanCount
        outRect.right = spacingPx - (column + 1) * spacingPx / spanCount
        if (position >= spanCount) outRect.top = spacingPx
    }

    fun setPadding(rv: RecyclerView, all: Int) {
        setPadding(rv, all, all, all, all)
    }

    /**
     * Pads the list itself and lets items scroll through the padding.
     */
    fun setPadding(rv: RecyclerView, left: Int, top: Int, right: Int, bottom: Int) {
        rv.setPadding(left, top, right, bottom)
        rv.clipToPadding = false
    }
}
