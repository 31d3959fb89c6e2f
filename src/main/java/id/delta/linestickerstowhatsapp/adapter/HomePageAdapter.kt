package id.delta.linestickerstowhatsapp.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import id.delta.linestickerstowhatsapp.fragment.FragmentAbout
import id.delta.linestickerstowhatsapp.fragment.FragmentCreated
import id.delta.linestickerstowhatsapp.fragment.FragmentCustom
import id.delta.linestickerstowhatsapp.fragment.FragmentHome

/**
 * The home screen's four pages. The fragments are made once and kept, so getItem returns the very
 * fragment shown (HomeActivity forwards activity results to it).
 */
class HomePageAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

    private val pages: List<Fragment> = listOf(FragmentHome(), FragmentCreated(), FragmentCustom(), FragmentAbout())

    override fun getItem(position: Int): Fragment {
        return pages[position]
    }

    override fun getCount(): Int {
        return pages.size
    }
}
