/*
 * Shows a paged list of order reminder messages with pull-to-refresh, load-more and an edit mode
 * for picking and deleting entries. loadData requests page CURRENT_PAGE and either shows the empty
 * state or fills mBaseList, which the adapter shares by reference. The delete icon and right-hand
 * text switch the edit controls on and off. The select-all checkbox sets choose on every item. The
 * bottom button joins the chosen ids for deleteNews, which on success reloads from page 1.
 */
package com.talnovex.modelapp.ui.activity.message

import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.kingja.loadsir.core.LoadService
import com.talnovex.modelapp.LoadServiceInit
import com.talnovex.modelapp.R
import com.talnovex.modelapp.base.BaseActivity
import com.talnovex.modelapp.bean.OrderRemindNewsBean
import com.talnovex.modelapp.net.ApiServerResponse
import com.talnovex.modelapp.net.BaseResponse
import com.talnovex.modelapp.net.RetrofitObserver
import com.talnovex.modelapp.net.exception.ExceptionHandle
import com.talnovex.modelapp.net.loadCallBack.EmptyCallback
import com.talnovex.modelapp.net.loadCallBack.ErrorCallback
import com.talnovex.modelapp.ui.adapter.message.OrderMessageListAdapter
import com.scwang.smartrefresh.layout.SmartRefreshLayout

/**
 * 订单提醒消息
 */
class OrderMessageActivity : BaseActivity() {
    override fun layoutId(): Int {
        return R.layout.common_list_top_0_no_scrollview
    }
    /**
     * Holds the last select-all action, not the items' real state; single checkbox toggles never
     * update it, so the next select-all press may do the opposite of what the checkbox shows.
     */
    private var isAllChoose=false
    /**
     * Gates only the per-item checkbox toggle below; it starts true, so toggling works before edit
     * mode is ever entered.
     */
    private var isEdit = true
    private lateinit var loadsir: LoadService<Any>

    /**
     * The adapter gets this same list instance, so in-place changes here followed by a notify call
     * are what the adapter shows.
     */
    private var mBaseList: ArrayList<OrderRemindNewsBean.Data> = arrayListOf()
    private val mAdapter by lazy {
        OrderMessageListAdapter(mBaseList)
    }

    override fun initData() {
        loadData()
    }

    override fun initView() {
        findViewById<TextView>(R.id.title_tv).text="订单提醒"
        findViewById<ImageView>(R.id.im_back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tv_right).visibility = View.GONE
        // Enters edit mode; only the first item's edit flag is set, and with an empty list no
        // views change.
        findViewById<ImageView>(R.id.delete_img).setOnClickListener{
            isEdit = true
            if(mBaseList.size==0)
                return@setOnClickListener
            mBaseList[0].edit = true
            isEdit = true
            findViewById<ImageView>(R.id.delete_img).visibility = View.GONE
            findViewById<TextView>(R.id.tv_right).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.btm_lay).visibility = View.VISIBLE
            findViewById<View>(R.id.view).visibility = View.VISIBLE
            mAdapter.notifyDataSetChanged()

        }
        // Leaves edit mode, mirroring the handler above; it also does nothing visible when the
        // list is empty.
        findViewById<TextView>(R.id.tv_right).setOnClickListener {
            isEdit = false
            if(mBaseList.size==0)
                return@setOnClickListener
            mBaseList[0].edit = false
            isEdit = false
            findViewById<ImageView>(R.id.delete_img).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_right).visibility = View.GONE
            findViewById<LinearLayout>(R.id.btm_lay).visibility = View.GONE
            findViewById<View>(R.id.view).visibility = View.GONE
            mAdapter.notifyDataSetChanged()

        }
        // Chooses between select and deselect from isAllChoose, not from the checkbox's checked
        // state.
        findViewById<CheckBox>(R.id.hide_radius_none).setOnClickListener {
            if (mBaseList.size > 0){
                if (isAllChoose){
                    isAllChoose = false
                    for (index in 0 until mBaseList.size){
                        mBaseList[index].choose = false
                    }
                    mAdapter.notifyDataSetChanged()
                }else{
                    isAllChoose = true
                    for (index in 0 until mBaseList.size){
                        mBaseList[index].choose = true
                    }
                    mAdapter.notifyDataSetChanged()
                }

            }
        }

        findViewById<TextView>(R.id.exchange).setOnClickListener{
            if (mBaseList.size > 0){
                // Ids are collected with a leading comma that is stripped afterwards; with ids 3
                // and 7 chosen this gives ",3,7", then "3,7". If nothing is chosen, no request is
                // sent.
                var ids = ""
                for (index in 0 until mBaseList.size) {
                    if (mBaseList[index].choose) {
                        ids = "$ids,${mBaseList[index].id}"
                    }
                }
                if ("" != ids){
                    ids = ids.substring(1)
                    deleteNews(ids)
                }
            }
        }

        findViewById<SmartRefreshLayout>(R.id.refreshLayout).layout.setPrimaryColorsId(R.color.colorPrimary, R.color.color_white)
        // Retry from the load-state views calls loadData with whatever CURRENT_PAGE currently
        // holds.
        loadsir = LoadServiceInit(findViewById<SmartRefreshLayout>(R.id.refreshLayout)) { loadData() }
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            // Resetting to page 1 makes onSuccess clear the list instead of appending to it.
            CURRENT_PAGE = 1
            loadData()
        }
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
            // The counter is raised before the request, and no handler lowers it again if the
            // request fails.
            CURRENT_PAGE++
            loadData()
        }

        findViewById<RecyclerView>(R.id.recycler).run {
            setHasFixedSize(true)
            isNestedScrollingEnabled = false
            layoutManager = LinearLayoutManager(this@OrderMessageActivity)
            adapter = mAdapter
            mAdapter.setOnItemClickListener { adapter, view, position ->

            }

            mAdapter.setOnItemChildClickListener { adapter, view, position ->
                val data=adapter.getItem(position) as OrderRemindNewsBean.Data
                if (isEdit){
                    when(view.id){
                        // The child view id comes from the QMUI library's resources, not this
                        // app's R.
                        com.qmuiteam.qmui.R.id.checkbox -> {
                            data.choose = !data.choose
                            mAdapter.notifyItemChanged(position)
                        }
                    }
                }
            }
        }
    }


    /**
     * Every fetch hides the edit-mode controls, but it leaves isEdit and the items' edit and
     * choose flags as they were.
     */
    private fun loadData() {
        findViewById<TextView>(R.id.tv_right).visibility = View.GONE
        findViewById<ImageView>(R.id.delete_img).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.btm_lay).visibility = View.GONE
        findViewById<View>(R.id.view).visibility = View.GONE
        showLoading()
        val map=HashMap<String, Any>()
        map["page"]=CURRENT_PAGE
        ApiServerResponse.getInstence().getOrderNews(map,object : RetrofitObserver<BaseResponse<OrderRemindNewsBean>>(this){
            override fun onSuccess(response: BaseResponse<OrderRemindNewsBean>) {
                dismissLoading(findViewById<SmartRefreshLayout>(R.id.refreshLayout))
                // An empty result on page 1 shows the empty view. An empty later page falls
                // through, appends nothing and is then judged against last_page.
                if (response.data.data.isEmpty() && CURRENT_PAGE <= 1) {
                    loadsir.showCallback(EmptyCallback::class.java)
                } else {
                    loadsir.showSuccess()
                    // With last_page 3, loading page 3 marks no more data; loading page 2
                    // re-enables pull-up.
                    if (CURRENT_PAGE >= response.data.last_page) {
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()//完成刷新并标记没有更多数据
                    } else {
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setNoMoreData(false)//恢复上拉状态
                    }
                    if (CURRENT_PAGE == 1) {
                        mBaseList.clear()
                    }
                    mBaseList.addAll(response.data.data)
                    // Passes the same list back to the adapter after it was changed in place.
                    mAdapter.setNewData(mBaseList)
                }
            }

            // The error view replaces the list; its retry reloads the same page number.
            override fun onServiceError(response: BaseResponse<OrderRemindNewsBean>) {
                com.talnovex.modelapp.showToast(this@OrderMessageActivity, response.msg)
                dismissLoading(findViewById<SmartRefreshLayout>(R.id.refreshLayout))
                loadsir.showCallback(ErrorCallback::class.java)
            }

            override fun onNetError(e: Throwable) {
                dismissLoading(findViewById<SmartRefreshLayout>(R.id.refreshLayout))
                ExceptionHandle.handleException(e)
                loadsir.showCallback(ErrorCallback::class.java)
            }
        })
    }


    private fun deleteNews(ids: String){
        val map=HashMap<String, Any>()
        map["type"]=2
        // Carries the comma-joined id string built by the bottom button's handler.
        map["news_id"]=ids
        ApiServerResponse.getInstence().deleteNews(map,object : RetrofitObserver<BaseResponse<Any>>(this){
            override fun onSuccess(response: BaseResponse<Any>) {
                com.talnovex.modelapp.showToast(this@OrderMessageActivity, response.msg)
                // Reloads from page 1, so the list is replaced rather than appended to.
                CURRENT_PAGE = 1
                // initData only calls loadData, which also resets the edit controls.
                initData()
            }

            // On failure the list and the current choices stay as they are, so the user can press
            // delete again.
            override fun onServiceError(response: BaseResponse<Any>) {
                com.talnovex.modelapp.showToast(this@OrderMessageActivity, response.msg)
            }

            override fun onNetError(e: Throwable) {
                ExceptionHandle.handleException(e)
            }
        })
    }

    /**
     * Required override, intentionally empty here.
     */
    override fun start() {
    }
}
