/*
 * Shows a paged list of income records filtered by mType, with pull-to-refresh, load-more and a
 * LoadService overlay for empty and error states. Refresh sets CURRENT_PAGE to 1, load-more
 * increments it, and both call lazyLoad, which sends the type and page to getIncomeInfo. A
 * successful first page replaces mList, later pages append to it, and the adapter is refreshed
 * from that same list.
 */
package com.talnovex.modelapp.ui.fragment.mine

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.kingja.loadsir.core.LoadService
import com.talnovex.modelapp.LoadServiceInit
import com.talnovex.modelapp.R
import com.talnovex.modelapp.base.BaseFragment
import com.talnovex.modelapp.bean.IncomeBean
import com.talnovex.modelapp.net.ApiServerResponse
import com.talnovex.modelapp.net.BaseResponse
import com.talnovex.modelapp.net.RetrofitObserver
import com.talnovex.modelapp.net.exception.ExceptionHandle
import com.talnovex.modelapp.net.loadCallBack.EmptyCallback
import com.talnovex.modelapp.net.loadCallBack.ErrorCallback
import com.talnovex.modelapp.showToast
import com.talnovex.modelapp.ui.adapter.mine.MyModelCoinAdapter
import kotlinx.android.synthetic.main.common_list_top_0.*

class ModelCoinIncomeFragment : BaseFragment() {
    companion object {
        /**
         * The type is written straight into the field, and the bundle stays empty.
         */
        fun getInstance(type: Int): ModelCoinIncomeFragment {
            val fragment = ModelCoinIncomeFragment()
            val bundle = Bundle()
            fragment.mType = type
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.common_list_top_0
    }

    private var mType = 0
    private var mList = ArrayList<IncomeBean.Data>()
    // The adapter is created on first use and shares the mList instance, so changes to mList are
    // what it displays.
    private val mAdapter by lazy { MyModelCoinAdapter(mList) }
    private lateinit var loadsir: LoadService<Any>
    override fun initView() {
        refreshLayout.layout.setPrimaryColorsId(R.color.colorPrimary, R.color.color_white)

        // The callback reruns lazyLoad with CURRENT_PAGE unchanged.
        loadsir = refreshLayout.LoadServiceInit {
            lazyLoad()
        }

        refreshLayout.setOnRefreshListener {
            CURRENT_PAGE = 1
            lazyLoad()
        }
        // The page number is raised before the request, so a failed load-more leaves it advanced.
        refreshLayout.setOnLoadMoreListener {
            CURRENT_PAGE++
            lazyLoad()
        }
        recycler.run {
            setHasFixedSize(true)
            isNestedScrollingEnabled = false
            layoutManager = LinearLayoutManager(this.context)
            adapter = mAdapter
        }

        // Item clicks are registered but do nothing.
        mAdapter.setOnItemClickListener { _, _, _ ->

        }
    }

    override fun lazyLoad() {
        showLoading()
        val map = HashMap<String, Any>()
        map["type"] = mType
        map["page"] = CURRENT_PAGE

        ApiServerResponse.getInstence().getIncomeInfo(map, object : RetrofitObserver<BaseResponse<IncomeBean>>(this) {
            override fun onSuccess(response: BaseResponse<IncomeBean>) {
                dismissLoading(refreshLayout)
                // An empty result shows the empty state only on the first page. An empty later
                // page falls through to the paging check below.
                if (response.data.data.isEmpty() && CURRENT_PAGE <= 1) {
                    loadsir.showCallback(EmptyCallback::class.java)
                } else {

                    loadsir.showSuccess()
                    when {
                        // For example, if last_page is 3, page 3 ends load-more with no more data,
                        // while page 2 re-enables it.
                        CURRENT_PAGE >= response.data.last_page -> refreshLayout.finishLoadMoreWithNoMoreData()
                        else -> refreshLayout.setNoMoreData(false)
                    }
                    // Page 1 replaces the list, and later pages append to it.
                    if (CURRENT_PAGE == 1) mList.clear()
                    mList.addAll(response.data.data)
                    mAdapter.setNewData(mList)
                }
            }

            // The error overlay covers the list even when a later page fails, and rows already
            // loaded are hidden behind it.
            override fun onServiceError(response: BaseResponse<IncomeBean>) {
                showToast(response.msg)
                dismissLoading(refreshLayout)
                loadsir.showCallback(ErrorCallback::class.java)
            }


            override fun onNetError(e: Throwable) {
                dismissLoading(refreshLayout)
                ExceptionHandle.handleException(e)
                loadsir.showCallback(ErrorCallback::class.java)
            }
        })
    }
}
