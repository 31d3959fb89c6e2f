package id.delta.linestickerstowhatsapp.deck

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet

import androidx.viewpager.widget.ViewPager

/**
 * Whole-number percentage. The same 8% appears as the fraction 0.08 in paddingFactor.
 */
private const val DEFAULT_PERCENTAGE_PADDING: Int = 8

private const val AUTO_SCROLL_DELAY_MS = 3000L

/**
 * A ViewPager showing the side pages in a cover-flow style, with optional auto scrolling.
 */
class Deck(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {

    private val scrollHandler = Handler(Looper.getMainLooper())
    private val scrollRunnable = object : Runnable {
        override fun run() {
            val count = adapter?.count ?: 0
            if (count > 0) currentItem = if (currentItem + 1 < count) currentItem + 1 else 0
            scrollHandler.postDelayed(this, AUTO_SCROLL_DELAY_MS)
        }
    }

    init {
        setPercentagePadding(context, DEFAULT_PERCENTAGE_PADDING)
    }

    /**
     * Pads both sides by percentage of the screen width so the neighbouring pages show.
     */
    fun setPercentagePadding(context: Context, percentage: Int) {
        val padding = context.resources.displayMetrics.widthPixels * percentage / 100
        setPadding(padding, 0, padding, 0)
        clipToPadding = false
        setPageTransformer(false, CoverFlowTransformer().apply { paddingFactor = percentage / 100f })
    }

    /**
     * Moves to the next page every 3 s, back to the first after the last; stops when detached.
     */
    fun startAutoScroll() {
        scrollHandler.removeCallbacks(scrollRunnable)
        scrollHandler.postDelayed(scrollRunnable, AUTO_SCROLL_DELAY_MS)
    }

    override fun onDetachedFromWindow() {
        scrollHandler.removeCallbacks(scrollRunnable)
        super.onDetachedFromWindow()
    }
}
