/*
 * The home screen: a header with a side-menu button and a search bar, a scrolling notice marquee,
 * and a tab strip with one HomeTypeFragment page per model category. lazyLoad starts both network
 * requests; notices fill the marquee and categories build the tabs. Each request uses a
 * RetrofitObserver bound to this fragment. Only the category request shows a loading indicator,
 * and each of its callbacks dismisses it. The side menu is not opened here; a SlideMenuEvent is
 * posted on RxBus for whatever is subscribed.
 */
package com.talnovex.modelapp.ui.fragment.home

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.flyco.tablayout.SlidingTabLayout
import com.hwangjr.rxbus.RxBus
import com.talnovex.modelapp.R
import com.talnovex.modelapp.base.BaseFragment
import com.talnovex.modelapp.bean.ModelCategoryBean
import com.talnovex.modelapp.bean.NoticeBean
import com.talnovex.modelapp.event.SlideMenuEvent
import com.talnovex.modelapp.isLogin
import com.talnovex.modelapp.net.ApiServerResponse
import com.talnovex.modelapp.net.BaseResponse
import com.talnovex.modelapp.net.RetrofitObserver
import com.talnovex.modelapp.net.exception.ExceptionHandle
import com.talnovex.modelapp.showToast
import com.talnovex.modelapp.ui.activity.model.ModelListActivity
import com.talnovex.modelapp.ui.activity.notice.NoticeListActivity
import com.talnovex.modelapp.ui.adapter.HomePageAdapter
import com.talnovex.modelapp.ui.dialog.HintLoginDialog
import com.talnovex.modelapp.widget.UPMarqueeView

class HomeFragment : BaseFragment(), View.OnClickListener {
    /**
     * mTitles and mFragments are filled in parallel by initTab, so index i in each list belongs to
     * the same category.
     */
    private val mTitles = ArrayList<String>()
    private val mFragments = ArrayList<Fragment>()
    override fun initView() {
        initListener()
    }

    override fun lazyLoad() {
        loadNoticeData()
        loadModelDailyData()
    }

    private fun initTab(list: List<ModelCategoryBean.Data>) {
        for (item in list) {
            mFragments.add(HomeTypeFragment.getInstance(item.id))
            mTitles.add(item.name)
        }
        // childFragmentManager is used because the pages are nested inside this fragment.
        requireView().findViewById<ViewPager>(R.id.viewpager).adapter = HomePageAdapter(childFragmentManager).apply {
            setData(mFragments, mTitles)
        }
        // Setting the limit to the tab count keeps every category page alive once it is created;
        // with 5 categories the limit is 5, so switching tabs does not rebuild pages.
        requireView().findViewById<ViewPager>(R.id.viewpager).offscreenPageLimit = mTitles.size
        // The tab strip is bound after the adapter is set, because it reads the page titles from
        // that adapter.
        requireView().findViewById<SlidingTabLayout>(R.id.sliding_tabs).setViewPager(requireView().findViewById<ViewPager>(R.id.viewpager))
    }

    private fun initListener() {
        requireView().findViewById<ImageView>(R.id.left_iv).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.search_lay).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.left_iv -> {
                // Only logged-in users get the side menu; otherwise a login prompt dialog is
                // shown.
                if (isLogin(requireContext())) {
                    RxBus.get().post(SlideMenuEvent(true))
                } else {
                    HintLoginDialog(requireContext()).show()
                }
            }
            R.id.search_lay -> startActivity(Intent(requireContext(), ModelListActivity::class.java))
        }
    }

    private fun loadNoticeData() {
        val map = HashMap<String, Any>()
        ApiServerResponse.getInstence().getAnnouncelist(map, object : RetrofitObserver<BaseResponse<NoticeBean>>(this) {
            override fun onSuccess(response: BaseResponse<NoticeBean>) {
                // The notice list sits one level deeper in the payload, under data.data.
                initNotice(response.data.data)
            }

            // Called when a response arrives but reports a failure; the server's own message is
            // shown to the user.
            override fun onServiceError(response: BaseResponse<NoticeBean>) {
                showToast(this@HomeFragment, response.msg)
                dismissLoading(null)
            }

            override fun onNetError(error: Throwable) {
                dismissLoading(null)
                ExceptionHandle.handleException(error)
            }
        })
    }

    private fun loadModelDailyData() {
        // Turned off by whichever callback runs: success, service error or network error.
        showLoading()
        val map = HashMap<String, Any>()
        ApiServerResponse.getInstence().getCategoryList(map, object : RetrofitObserver<BaseResponse<ModelCategoryBean>>(this) {

            override fun onSuccess(response: BaseResponse<ModelCategoryBean>) {
                dismissLoading(null)
                // Tabs are built only from a successful response; on either error the pager stays
                // without an adapter.
                initTab(response.data.list)
            }

            override fun onServiceError(response: BaseResponse<ModelCategoryBean>) {
                showToast(this@HomeFragment, response.msg)
                dismissLoading(null)
            }

            override fun onNetError(error: Throwable) {
                dismissLoading(null)
                ExceptionHandle.handleException(error)
            }
        })
    }

    private fun initNotice(list: List<NoticeBean.Data>) {
        // Old items are cleared first, so a reload replaces the marquee instead of adding to it.
        requireView().findViewById<UPMarqueeView>(R.id.up_view).removeAllViews()
        val views = ArrayList<View>()
        // With an empty list, setViews is not called and the marquee is left empty after the clear
        // above.
        if (list.isNotEmpty()) {
            for (i in list.indices) {
                val item = LayoutInflater.from(requireActivity()).inflate(R.layout.item_view, null) as LinearLayout
                item.setOnClickListener {
                    // Each loop pass captures its own i, so a tap opens NoticeListActivity with
                    // that notice's id under the extra "id".
                    requireContext().startActivity(Intent(requireContext(), NoticeListActivity::class.java).putExtra("id", list[i].id))
                }
                item.findViewById<TextView>(R.id.up_title).text = list[i].title
                views.add(item)
            }
            requireView().findViewById<UPMarqueeView>(R.id.up_view).setViews(views)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_home
    }

    companion object {
        /**
         * An empty Bundle is attached so that arguments is non-null from the start.
         */
        fun getInstance(): HomeFragment {
            val fragment = HomeFragment()
            val bundle = Bundle()
            fragment.arguments = bundle
            return fragment
        }
    }
}
