/*
 * Builds a two-tab pager that pairs each title with an order-list fragment by index, and binds a
 * sliding tab strip to it. initCategory runs from initView and again on every hide or show, each
 * time creating new fragments and a new adapter, then selecting the first tab.
 */
package com.talnovex.modelapp.ui.fragment.order

import androidx.viewpager.widget.ViewPager
import com.flyco.tablayout.SlidingTabLayout
import com.talnovex.modelapp.R
import com.talnovex.modelapp.base.BaseFragment
import com.talnovex.modelapp.ui.adapter.HomePageAdapter
import java.util.ArrayList

/**
 * 订单
 */
class OrderFragment : BaseFragment() {

    override fun lazyLoad() {
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_order
    }

    override fun initView() {
        initCategory()
    }

    private fun initCategory() {
        val titles = ArrayList<String>()
        val fragList = ArrayList<BaseFragment>()
        // Titles and fragments match by position: index 0 is OrderNotEvaluatedFragment and index 1
        // is OrderEvaluatedFragment.
        titles.add("待评价")
        titles.add("已评价")
        fragList.add(OrderNotEvaluatedFragment.getInstance())
        fragList.add(OrderEvaluatedFragment.getInstance())

        requireView().findViewById<ViewPager>(R.id.viewPager).adapter =
            HomePageAdapter(childFragmentManager).apply { setData(fragList, titles) }
        // A limit of 2 with two pages keeps both pages alive when switching tabs.
        requireView().findViewById<ViewPager>(R.id.viewPager).offscreenPageLimit =
            titles.size
        requireView().findViewById<SlidingTabLayout>(R.id.sliding_tabs).setViewPager(
            requireView().findViewById<ViewPager>(R.id.viewPager)
        )
        requireView().findViewById<SlidingTabLayout>(R.id.sliding_tabs)
            .setCurrentTab(0)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        initCategory()
    }
}
