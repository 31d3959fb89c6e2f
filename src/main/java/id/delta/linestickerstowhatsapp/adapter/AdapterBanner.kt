/*
 * Feeds a ViewPager with banner pages, one per DataBanner in the list. Each page shows the banner
 * image loaded from its URL and, when a link is present, opens that link with an ACTION_VIEW
 * intent on tap. The page View itself is the key object, so instantiateItem, isViewFromObject and
 * destroyItem all work on that same View.
 */
package id.delta.linestickerstowhatsapp.adapter

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.cardview.widget.CardView
import androidx.viewpager.widget.PagerAdapter

import com.androidnetworking.widget.ANImageView

import id.delta.linestickerstowhatsapp.R
import id.delta.linestickerstowhatsapp.model.DataBanner

class AdapterBanner(private val context:Context, private val list:List<DataBanner>): PagerAdapter() {

    /**
     * Matches by reference, which works because instantiateItem hands back the inflated view as
     * its key.
     */
    override fun isViewFromObject(v: View, obj: Any): Boolean {
        return v === obj
    }

    override fun instantiateItem(parent: ViewGroup, position: Int): Any {
        val layoutInflater = LayoutInflater.from(parent.context)
        val viewPlace = layoutInflater.inflate(R.layout.item_banner, parent, false)
        val mCard:CardView = viewPlace.findViewById(R.id.mCard)
        val imageView:ANImageView = viewPlace.findViewById(R.id.mBannerPromo)
        imageView.setImageUrl(list[position].banner)
        // A null url counts as length 0, so pages with a null or empty url get no click listener
        // and tapping them does nothing.
        if ((list[position].url?.count() ?: 0) > 0) {
            mCard.setOnClickListener {
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(list[position].url)))
            }
        }
        parent.addView(viewPlace)
        return viewPlace
    }

    override fun destroyItem(parent: ViewGroup, position: Int, obj: Any) {
        parent.removeView(obj as View)
    }

    override fun getCount(): Int {
        return list.size
    }
}
