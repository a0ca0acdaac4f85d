/*
 * Shows one category's items as a two-column staggered grid inside a refresh layout, loading them
 * from the server one page at a time. Pull-to-refresh resets the inherited CURRENT_PAGE to 1, and
 * load-more increments it; both then call getModelDailyList. Each successful response either
 * replaces or extends baseList, which backs mAdapter. The loadsir wrapper switches among the
 * empty, error and content views, so initView must run before any request. Tapping an item opens
 * ModelDetailActivity with that item's id.
 */
package com.talnovex.modelapp.ui.fragment.home

import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.kingja.loadsir.core.LoadService
import com.talnovex.modelapp.LoadServiceInit
import com.talnovex.modelapp.R
import com.talnovex.modelapp.base.BaseFragment
import com.talnovex.modelapp.bean.DailyBean
import com.talnovex.modelapp.net.ApiServerResponse
import com.talnovex.modelapp.net.BaseResponse
import com.talnovex.modelapp.net.RetrofitObserver
import com.talnovex.modelapp.net.exception.ExceptionHandle
import com.talnovex.modelapp.net.loadCallBack.EmptyCallback
import com.talnovex.modelapp.net.loadCallBack.ErrorCallback
import com.talnovex.modelapp.showToast
import com.talnovex.modelapp.ui.activity.model.ModelDetailActivity
import com.talnovex.modelapp.ui.adapter.home.HomeTypeAdapter
import kotlinx.android.synthetic.main.fragment_home_type.*

class HomeTypeFragment : BaseFragment() {


    // Category id sent as category_id with every page request; kept in the arguments by
    // getInstance, so a recreated fragment keeps it.
    private val mType: Int get() = requireArguments().getInt("type")

    companion object {
        fun getInstance(type: Int): HomeTypeFragment {
            val fragment = HomeTypeFragment()
            val bundle = Bundle()
            fragment.arguments = bundle
            bundle.putInt("type", type)
            return fragment
        }
    }

    // Holds every row loaded so far, across pages. mAdapter is built over this list, and onSuccess
    // passes it again through setNewData.
    private var baseList: ArrayList<DailyBean.Data> = arrayListOf()

    /** 适配器 */
    private val mAdapter: HomeTypeAdapter by lazy { HomeTypeAdapter(baseList) }

    // Set in initView and used by every network callback, so a response that arrives before
    // initView has run would find it uninitialized.
    private lateinit var loadsir: LoadService<Any?>

    override fun getLayoutId() = R.layout.fragment_home_type

    override fun initView() {

        refreshLayout.layout.setPrimaryColorsId(R.color.colorPrimary, R.color.color_white)

        // Wraps refreshLayout so its content can be swapped for the empty or error views; lazyLoad
        // is passed as the callback that fetches again.
        loadsir = LoadServiceInit(refreshLayout) { lazyLoad() }
        //下拉刷新
        refreshLayout.setOnRefreshListener {
            //刷新请求网络
            CURRENT_PAGE = 1
            // Going back to page 1 makes onSuccess clear baseList, so a refresh replaces the rows
            // instead of appending to them.
            lazyLoad()
        }
        // 上拉加载
        refreshLayout.setOnLoadMoreListener {
            // The page number is raised before the request, so after page 2 has loaded the next
            // call asks for page 3.
            CURRENT_PAGE++
            getModelDailyList()
        }

        recycler.apply {
            setHasFixedSize(true)
            isNestedScrollingEnabled = false
            layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
            adapter = mAdapter
        }
        mAdapter.setOnItemClickListener { adapter, view, position ->
            val data = adapter.getItem(position) as DailyBean.Data
            val bundle = Bundle()
            bundle.putInt("id", data.id)
            startActivity(
                Intent(
                    requireContext(),
                    ModelDetailActivity::class.java
                ).putExtras(bundle)
            )
        }
    }

    override fun lazyLoad() {
        getModelDailyList()
    }

    private fun getModelDailyList() {
        showLoading()
        val map = HashMap<String, Any>()
        map["page"] = CURRENT_PAGE
        map["category_id"] = mType
        ApiServerResponse.getInstence().getModelDailyList(
            map,
            object : RetrofitObserver<BaseResponse<DailyBean>>(this) {
                override fun onSuccess(response: BaseResponse<DailyBean>) {
                    dismissLoading(refreshLayout)
                    mAdapter.apply {
                        when {
                            // 如果是第一页并且没有数据的话，显示空布局
                            response.data.data.isEmpty() && CURRENT_PAGE <= 1 -> {
                                loadsir.showCallback(EmptyCallback::class.java)
                            }
                            else -> {
                                loadsir.showSuccess()
                                // 已到最后一页则不再加载更多
                                if (CURRENT_PAGE >= response.data.last_page) {
                                    refreshLayout.finishLoadMoreWithNoMoreData()
                                } else {
                                    refreshLayout.setNoMoreData(false)
                                }
                                if (CURRENT_PAGE == 1) {
                                    baseList.clear()
                                }
                                baseList.addAll(response.data.data)
                                setNewData(baseList)
                            }
                        }
                    }
                }

                // A server-side failure shows the response message and then the error view,
                // whatever page was requested.
                override fun onServiceError(response: BaseResponse<DailyBean>) {
                    showToast(this@HomeTypeFragment, response.msg)
                    dismissLoading(refreshLayout)
                    loadsir.showCallback(ErrorCallback::class.java)
                }

                override fun onNetError(e: Throwable) {
                    // The refresh indicator is stopped first, so a failed pull or load-more does
                    // not keep spinning.
                    dismissLoading(refreshLayout)
                    ExceptionHandle.handleException(e)
                    loadsir.showCallback(ErrorCallback::class.java)
                }

            }
        )
    }

}
