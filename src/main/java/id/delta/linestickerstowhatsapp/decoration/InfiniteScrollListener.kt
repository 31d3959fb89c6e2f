/*
 * Drives paged loading for a RecyclerView with a linear layout: on each scroll it compares the
 * adapter's item count with the first visible position and asks the subclass for the next page
 * through onLoadMore once the end is near. The loading flag and previousTotal keep it from asking
 * twice before new items arrive, and resetCurrentPage must be called whenever the list is cleared.
 */
package id.delta.linestickerstowhatsapp.decoration

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

abstract class InfiniteScrollListener internal constructor(private val mLinearLayoutManager: LinearLayoutManager) :
    RecyclerView.OnScrollListener() {

    private var previousTotal = 0
    // True if we are still waiting for the last set of data to load.
    private var loading = true

    private var current_page = 1


    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        val visibleItemCount = recyclerView.childCount
        val totalItemCount = mLinearLayoutManager.itemCount
        val firstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition()


        // A pending load counts as finished only when the item count rises above the total
        // recorded earlier; if a page adds no items, no further request is made until
        // resetCurrentPage runs.
        if (loading) {
            if (totalItemCount > previousTotal) {
                loading = false
                previousTotal = totalItemCount
            }
        }

        // Fires when 10 or fewer items lie past the visible ones. For example, with 40 items, 8
        // visible and the first visible at 22, the check is 40 - 8 = 32 <= 32, so it fires.
        if (!loading && totalItemCount - visibleItemCount <= firstVisibleItem + 10) {
            // End has been reached
            current_page++

            onLoadMore(current_page)

            loading = true
        }


    }

    abstract fun onLoadMore(currentPage: Int)


    /**
     * Reset the paging state
     */
    fun resetCurrentPage() {
        this.current_page = 1
        previousTotal = 0
        loading = true
    }
}
