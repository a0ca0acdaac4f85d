package com.talnovex.modelapp.ui.fragment.order

import android.content.Intent
import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager

import com.kingja.loadsir.core.LoadService
import com.talnovex.modelapp.LoadServiceInit
import com.talnovex.modelapp.R
import com.talnovex.modelapp.showToast
import com.talnovex.modelapp.base.BaseFragment
import com.talnovex.modelapp.bean.OrderBean
import com.talnovex.modelapp.net.ApiServerResponse
import com.talnovex.modelapp.net.BaseResponse
import com.talnovex.modelapp.net.RetrofitObserver
import com.talnovex.modelapp.net.exception.ExceptionHandle
import com.talnovex.modelapp.net.loadCallBack.EmptyCallback
import com.talnovex.modelapp.net.loadCallBack.ErrorCallback
import com.talnovex.modelapp.ui.activity.model.ModelEvaluateActivity
import com.talnovex.modelapp.ui.adapter.order.MyOrderNotEvaluateAdapter
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import kotlinx.android.synthetic.main.common_list_top_0.*

import java.util.HashMap

class OrderNotEvaluatedFragment : BaseFragment() {
    companion object {
        fun getInstance(): OrderNotEvaluatedFragment {
            val args = Bundle()
            val fragment = OrderNotEvaluatedFragment()
            fragment.arguments = args
            return fragment;
        }
    }

    private lateinit var loadsir: LoadService<Any>
    private var mList = ArrayList<OrderBean.Data>()
    private val mAdapter: MyOrderNotEvaluateAdapter by lazy {
        MyOrderNotEvaluateAdapter(mList)
    }

    private var isResume = false

    override fun initView() {
        refreshLayout.layout.setPrimaryColorsId(R.color.colorPrimary, R.color.color_white)
        loadsir = LoadServiceInit(refreshLayout) {
            initData()
        }
        refreshLayout.setOnRefreshListener {
            CURRENT_PAGE = 1
            initData()
        }
        refreshLayout.setOnLoadMoreListener {
            CURRENT_PAGE++;
            initData()
        }
        recycler.setHasFixedSize(true)
        recycler.isNestedScrollingEnabled = false
        recycler.layoutManager = LinearLayoutManager(recycler.context)
        recycler.adapter = mAdapter
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            val bean = adapter.getItem(position) as OrderBean.Data
            val bundle = Bundle()
            if (view.id == R.id.delete_tv) {
                deleteOrder(bean.id)
            } else if (view.id == R.id.go_evaluate_tv) {
                bundle.putSerializable("info", bean)
                isResume = true
                startActivity(Intent(context, ModelEvaluateActivity::class.java).putExtras(bundle))
            }
        }
        // The view is built again when the pager is rebuilt: load from page 1 then too.
        CURRENT_PAGE = 1
        initData()
    }

    override fun getLayoutId(): Int {
        return R.layout.common_list_top_0
    }

    override fun lazyLoad() {
    }


    fun initData() {
        showLoading()
        val map = HashMap<String, Any>()
        map["type"] = 2
        map["page"] = CURRENT_PAGE
        ApiServerResponse.getInstence().getOrderList(
            map,
            object : RetrofitObserver<BaseResponse<OrderBean>>(this) {
                override fun onSuccess(response: BaseResponse<OrderBean>) {
                    dismissLoading(refreshLayout)
                    if (response.data.data.isEmpty() && CURRENT_PAGE <= 1) {
                        loadsir.showCallback(EmptyCallback::class.java)
                    } else {
                        loadsir.showSuccess()
                        if (CURRENT_PAGE >= response.data.last_page) {
                            refreshLayout.finishLoadMoreWithNoMoreData()
                        } else {
                            refreshLayout.setNoMoreData(false)
                        }
                        if (CURRENT_PAGE == 1) mList.clear()

                        mList.addAll(response.data.data)
                        mAdapter.setNewData(mList)
                    }
                }

                override fun onServiceError(response: BaseResponse<OrderBean>) {
                    showToast(this@OrderNotEvaluatedFragment, response.msg)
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

    // 删除订单
    private fun deleteOrder(id: Int) {
        QMUIDialog.MessageDialogBuilder(context)
            .setMessage("是否删除订单")
            .addAction("取消") { dialog, _ ->
                dialog.dismiss()
            }
            .addAction(0, "删除", QMUIDialogAction.ACTION_PROP_NEGATIVE) { dialog, _ ->
                dialog.dismiss()
                showLoading()
                val map = HashMap<String, Any>()
                map["order_id"] = id
                ApiServerResponse.getInstence().deleteOrder(
                    map,
                    object : RetrofitObserver<BaseResponse<Any>>(this) {
                        override fun onSuccess(response: BaseResponse<Any>) {
                            showToast(this@OrderNotEvaluatedFragment, response.msg)
                            dismiss()
                            CURRENT_PAGE = 1
                            initData()
                        }

                        override fun onServiceError(response: BaseResponse<Any>) {
                            showToast(this@OrderNotEvaluatedFragment, response.msg)
                            dismiss()
                        }

                        override fun onNetError(e: Throwable) {
                            dismiss()
                            ExceptionHandle.handleException(e)
                        }
                    })
            }.create(R.style.QMUI_Dialog).show()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        CURRENT_PAGE = 1
        initData()
    }

    override fun onResume() {
        super.onResume()
        // Back from the evaluation screen: reload from page 1 so an evaluated order leaves the list.
        if (isResume) {
            CURRENT_PAGE = 1
            initData()
            isResume = false
        }
    }
}
