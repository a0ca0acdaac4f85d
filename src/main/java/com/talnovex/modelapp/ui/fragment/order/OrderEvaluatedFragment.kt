/*
 * Shows one paginated order list in a pull-to-refresh RecyclerView with a LoadSir state overlay,
 * and lets the user delete an order after confirming. initView wires the refresh layout, recycler
 * and adapter, then calls initData. Refresh, load-more, the overlay's reload block, a successful
 * delete and each visibility change all set CURRENT_PAGE and call initData again. initData
 * requests that page, replaces or extends mList (the list the adapter shares), and picks the
 * success, empty or error overlay. CURRENT_PAGE must be set before initData runs, because the
 * request and every response branch read it.
 */
package com.talnovex.modelapp.ui.fragment.order

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.kingja.loadsir.core.LoadService
import com.talnovex.modelapp.LoadServiceInit
import com.talnovex.modelapp.R
import com.talnovex.modelapp.base.BaseFragment
import com.talnovex.modelapp.bean.OrderBean
import com.talnovex.modelapp.net.ApiServerResponse
import com.talnovex.modelapp.net.BaseResponse
import com.talnovex.modelapp.net.RetrofitObserver
import com.talnovex.modelapp.net.exception.ExceptionHandle
import com.talnovex.modelapp.net.loadCallBack.EmptyCallback
import com.talnovex.modelapp.net.loadCallBack.ErrorCallback
import com.talnovex.modelapp.showToast
import com.talnovex.modelapp.ui.adapter.order.MyOrderEvaluateAdapter
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import java.util.ArrayList
import java.util.HashMap

/**
 * 已评价
 */
class OrderEvaluatedFragment : BaseFragment() {

    /**
     * Assigned in initView before the first initData call, and every response branch switches it.
     */
    private lateinit var loadsir: LoadService<Any>
    /**
     * The single list the adapter is built on: page 1 responses clear it, and later pages append
     * to it.
     */
    private var mList: ArrayList<OrderBean.Data> = ArrayList()

    private val mAdapter: MyOrderEvaluateAdapter by lazy {
        MyOrderEvaluateAdapter(mList)
    }

    companion object {
        /**
         * Returns a new instance with an empty arguments Bundle, and the fragment reads no
         * arguments.
         */
        fun getInstance(): OrderEvaluatedFragment {
            val fragment = OrderEvaluatedFragment()
            fragment.arguments = Bundle()
            return fragment
        }
    }

    override fun lazyLoad() {

    }

    override fun getLayoutId(): Int {
        return R.layout.common_list_top_0
    }

    override fun initView() {

        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).apply {
            layout.setPrimaryColorsId(R.color.colorPrimary, R.color.color_white)
        }

        // The block given to LoadServiceInit reloads through initData using whatever page is
        // current.
        loadsir = LoadServiceInit(requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)) {
            initData()
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).apply {
            // Pull-down restarts from page 1, so the response clears mList before adding to it.
            setOnRefreshListener {
                CURRENT_PAGE = 1
                initData()
            }
            setOnLoadMoreListener {
                // Load-more advances the page before requesting. For example, after page 2 the
                // next request asks for page 3 and its rows are appended.
                CURRENT_PAGE++
                initData()
            }
        }

        requireView().findViewById<RecyclerView>(R.id.recycler).apply {
            setHasFixedSize(true)
            isNestedScrollingEnabled = false
            layoutManager = LinearLayoutManager(context)
            adapter = mAdapter
        }

        // Only taps on delete_tv are handled, and other child ids fall through the when and do
        // nothing.
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            val data = adapter.getItem(position) as OrderBean.Data
            when (view.id) {
                R.id.delete_tv -> {
                    deleteOrder(data.id)
                }
            }
        }

        // The view is built again when the pager is rebuilt: load from page 1 then too.
        CURRENT_PAGE = 1
        initData()
    }

    fun initData() {
        showLoading()
        val map = HashMap<String, Any>()
        // type stays 1 on every request, and only page changes between calls.
        map["type"] = 1
        map["page"] = CURRENT_PAGE
        ApiServerResponse.getInstence().getOrderList(map, object :
            RetrofitObserver<BaseResponse<OrderBean>>(this) {
            override fun onSuccess(response: BaseResponse<OrderBean>) {
                dismissLoading(requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout))
                // A page-1 response with no items shows the empty overlay. An empty later page
                // still counts as success, so the loaded rows stay and nothing is appended.
                if (response.data.data.isNotEmpty() || CURRENT_PAGE > 1) {
                    loadsir.showSuccess()

                    // Example: with last_page 3, page 3 or beyond ends load-more, while page 2
                    // re-enables it.
                    if (CURRENT_PAGE >= response.data.last_page) {
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()//如果是最后页就不能上拉了，就没有更多数据了
                    } else {
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setNoMoreData(false)
                    }

                    // Clearing only on page 1 makes refresh replace the rows and load-more append
                    // them.
                    if (CURRENT_PAGE == 1) {
                        mList.clear()
                    }
                    mList.addAll(response.data.data)
                    mAdapter.setNewData(mList)
                } else {
                    loadsir.showCallback(EmptyCallback::class.java)
                }
            }

            // Both failure paths switch to the error overlay and leave mList and CURRENT_PAGE as
            // they were, so a failed load-more keeps the incremented page.
            override fun onServiceError(response: BaseResponse<OrderBean>) {
                showToast(this@OrderEvaluatedFragment, response.msg)
                dismissLoading(requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout))
                loadsir.showCallback(ErrorCallback::class.java)
            }

            override fun onNetError(e: Throwable) {
                dismissLoading(requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout))
                ExceptionHandle.handleException(e)
                loadsir.showCallback(ErrorCallback::class.java)
            }
        })
    }

    private fun deleteOrder(id: Int) {
        // Only the delete action sends the request, and cancel just closes the dialog.
        QMUIDialog.MessageDialogBuilder(context)
            .setMessage("是否删除订单")
            .addAction("取消") { dialog, index -> dialog.dismiss() }
            .addAction(0, "删除", QMUIDialogAction.ACTION_PROP_NEGATIVE) { dialog, index ->
                dialog.dismiss()
                showLoading()
                val map = HashMap<String, Any>()
                map["order_id"] = id
                ApiServerResponse.getInstence().deleteOrder(map, object :
                    RetrofitObserver<BaseResponse<Any>>(this) {
                    override fun onSuccess(response: BaseResponse<Any>) {
                        showToast(this@OrderEvaluatedFragment, response.msg)
                        dismiss()
                        // Requests the list again from page 1.
                        CURRENT_PAGE = 1
                        initData()
                    }

                    // The list is not reloaded here, so the row stays shown.
                    override fun onServiceError(response: BaseResponse<Any>) {
                        showToast(this@OrderEvaluatedFragment, response.msg)
                        dismiss()
                    }

                    override fun onNetError(e: Throwable) {
                        dismiss()
                        ExceptionHandle.handleException(e)
                    }
                })
            }
            .create(R.style.QMUI_Dialog).show()

    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Runs on both hide and show, so every visibility change sends a new request from page 1.
        CURRENT_PAGE = 1
        initData()
    }

}
