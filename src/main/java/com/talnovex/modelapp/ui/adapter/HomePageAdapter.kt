/*
 * Feeds fragment pages and their tab titles to a FragmentPagerAdapter from two parallel lists that
 * setData replaces together.
 */
package com.talnovex.modelapp.ui.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * fm is typed as nullable but forced with !!, so passing null throws here at construction.
 */
class HomePageAdapter(fm: FragmentManager?): FragmentPagerAdapter(fm!!) {

    val fragments: ArrayList<Fragment> = ArrayList()
    val titles: ArrayList<String> = ArrayList()

    /**
     * Copies into the adapter's own lists and does not call notifyDataSetChanged. The page count
     * comes from fragments alone, so titles needs at least as many entries.
     */
    fun setData(fragments: MutableList<out Fragment>, titles: MutableList<String>) {
        this.fragments.clear()
        this.fragments.addAll(fragments)
        this.titles.clear()
        this.titles.addAll(titles)
    }

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getCount(): Int {
        return fragments.size
    }

    override fun getPageTitle(position: Int): String {
        return titles[position]
    }



}
