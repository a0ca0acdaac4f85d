/*
 * Shows a paged list of system messages from the server, with pull-to-refresh, load-more and an
 * edit mode for deleting chosen messages. initView wires the toolbar, select-all, delete and list
 * listeners and creates the LoadService around refreshLayout. initData calls loadData, which hides
 * the edit controls and requests the page held in CURRENT_PAGE. Refresh, load-more and a
 * successful delete each change CURRENT_PAGE before calling initData. Page results go into
 * mBaseList, the same list the adapter shows, so item flags such as edit and choose live on the
 * shared items.
 */
package com.talnovex.modelapp.ui.activity.message

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.kingja.loadsir.core.LoadService
import com.talnovex.modelapp.LoadServiceInit
import com.talnovex.modelapp.R
import com.talnovex.modelapp.base.BaseActivity
import com.talnovex.modelapp.bean.SystemNewsBean
import com.talnovex.modelapp.net.ApiServerResponse
import com.talnovex.modelapp.net.BaseResponse
import com.talnovex.modelapp.net.RetrofitObserver
import com.talnovex.modelapp.net.exception.ExceptionHandle
import com.talnovex.modelapp.net.loadCallBack.EmptyCallback
import com.talnovex.modelapp.net.loadCallBack.ErrorCallback
import com.talnovex.modelapp.showToast
import com.talnovex.modelapp.ui.activity.webview.H5UrlActivity
import com.talnovex.modelapp.ui.adapter.message.SystemMessageListAdapter
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.common_list_top_0_no_scrollview.*

@Suppress("DEPRECATION")
class SystemMessageActivity : BaseActivity() {
    // Assigned in initView; it must exist before any response callback calls showCallback or
    // showSuccess on it.
    private lateinit var loadsir : LoadService<Any>
    // Passed to the adapter at creation and filled in place, so later pages add to the rows the
    // adapter already holds.
    private var mBaseList = ArrayList<SystemNewsBean.Data>()
    private val mAdapter by lazy {
        SystemMessageListAdapter(mBaseList)
    }
    override fun layoutId(): Int {
        return R.layout.common_list_top_0_no_scrollview
    }

    override fun initData() {
       loadData()
    }
    // Read by the child-click listener: a checkbox click flips an item's choose flag only while
    // this is true.
    private var isEdit=true
    // Decides whether the next select-all press sets or clears the choose flag on every item.
    private var isAllChoose=false
    override fun start() {

    }

    override fun initView() {
        title_tv.text = "系统消息"
        im_back.setOnClickListener { finish() }
        tv_right.visibility = View.GONE
        // Enters edit mode by setting the edit flag on the first item only and showing the bottom
        // bar; on an empty list nothing changes.
        delete_img!!.setOnClickListener {
            isEdit = true
            if (mBaseList.size==0){
                return@setOnClickListener
            }else{
                mBaseList[0].edit=true
                isEdit=true
                delete_img!!.visibility=View.GONE
                tv_right!!.visibility=View.VISIBLE
                btm_lay.visibility=View.VISIBLE
                view.visibility=View.VISIBLE
                mAdapter.notifyDataSetChanged()
            }
        }
        // Leaves edit mode the same way in reverse, clearing the first item's edit flag and hiding
        // the bottom bar.
        tv_right!!.setOnClickListener {
            isEdit = false
            if (mBaseList.size==0){
                return@setOnClickListener
            }else{
                mBaseList[0].edit=false
                isEdit=false
                delete_img!!.visibility=View.VISIBLE
                tv_right!!.visibility=View.GONE
                btm_lay.visibility=View.GONE
                view.visibility=View.GONE
                mAdapter.notifyDataSetChanged()
            }
        }
        // Example: with isAllChoose false, a press sets it true and marks every loaded item
        // chosen; the next press clears them all.
        hide_radius_none.setOnClickListener {
            if (mBaseList.size>0){
                if (isAllChoose){
                    isAllChoose=false
                    for (i in 0 until mBaseList.size){
                        mBaseList[i].choose=false
                    }
                    mAdapter.notifyDataSetChanged()
                }else{
                    isAllChoose=true
                    for (i in 0 until mBaseList.size){
                        mBaseList[i].choose=true
                    }
                    mAdapter.notifyDataSetChanged()
                }
            }
        }
        // Each chosen id is added with a leading comma, so ids 3 and 7 give ",3,7", and
        // substring(1) sends "3,7"; with nothing chosen no request is made.
        exchange.setOnClickListener {
            if (mBaseList.size>0){
                var ids=""

                for (i in 0 until mBaseList.size){
                    if (mBaseList[i].choose){
                        ids=("$ids,${mBaseList[i].id}")
                    }
                }
                if (ids!=""){
                    ids=ids.substring(1)
                    deleteNews(ids)
                }
            }

        }
        refreshLayout.layout.setPrimaryColorsId(R.color.colorPrimary,R.color.color_white)
        // The lambda is the retry action, so tapping the empty or error view runs initData again
        // for the current page.
        loadsir = LoadServiceInit(refreshLayout){initData()}
        refreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshlayout: RefreshLayout) {
                // Page 1 makes the success handler clear mBaseList, so a refresh replaces the rows
                // instead of adding to them.
                CURRENT_PAGE = 1
                initData()
            }
        })
        refreshLayout.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshlayout: RefreshLayout) {
                // Incremented before the request, so loadData asks for the next page.
                CURRENT_PAGE++
                initData()
            }

        })
        recycler.apply {
            setHasFixedSize(true)
            isNestedScrollingEnabled = false
            layoutManager = LinearLayoutManager(this@SystemMessageActivity)
            adapter = mAdapter
        }
        // A row tap opens H5UrlActivity with type 0, using the message title and its con field as
        // the url.
        mAdapter.setOnItemClickListener{adapter, view, position ->
            val systemNewsBean=adapter.getItem(position) as SystemNewsBean.Data
            val bundle = Bundle()
            bundle.putInt("type",0)
            bundle.putString("title",systemNewsBean.title)
            bundle.putString("url",systemNewsBean.con)
            startActivity(Intent(this, H5UrlActivity::class.java).putExtras(bundle))
        }
        // Only clicks on the checkbox view toggle choose, and notifyItemChanged rebinds just that
        // row.
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            val systemNewsBean=adapter.getItem(position) as SystemNewsBean.Data
            if (isEdit){
                if (com.qmuiteam.qmui.R.id.checkbox==view.id){
                    systemNewsBean.choose=!systemNewsBean.choose
                    mAdapter.notifyItemChanged(position)
                }
            }
        }
    }
    // Every load, including refresh and the reload after a delete, puts the screen back in
    // non-edit mode.
    private fun loadData() {
        tv_right!!.visibility = View.GONE
        delete_img!!.visibility = View.VISIBLE
        btm_lay.visibility = View.GONE
        view.visibility = View.GONE
        showLoading()

        val queryMap: MutableMap<String, Any> = HashMap()
        queryMap["page"] = CURRENT_PAGE
        ApiServerResponse.getInstence().getSystemNews(queryMap,object : RetrofitObserver<BaseResponse<SystemNewsBean>>(this){
            override fun onSuccess(response: BaseResponse<SystemNewsBean>) {
                dismissLoading(refreshLayout)
                // An empty first page shows the empty view; an empty later page takes the else
                // branch and appends nothing.
                if (response.data.data.isEmpty()&&CURRENT_PAGE<=1){
                    loadsir.showCallback(EmptyCallback::class.java)
                }else{
                    loadsir.showSuccess()
                    val it=response.data
                    // Example: on page 3 with last_page 3, load-more is turned off; on page 2 it
                    // stays on.
                    if (CURRENT_PAGE >= it.last_page) {
                        refreshLayout.finishLoadMoreWithNoMoreData()//将不会再次触发加载更多事件
                    } else {
                        refreshLayout.setNoMoreData(false)
                    }
                    if (CURRENT_PAGE ==1) {
                        mBaseList.clear()
                    }
                    mBaseList.addAll(it.data)
                    // Given the same list object, so the adapter shows the cleared or extended
                    // mBaseList.
                    mAdapter.setNewData(mBaseList)
                }
            }
            // 错误回调
            override fun onServiceError(response: BaseResponse<SystemNewsBean>) {
                showToast(this@SystemMessageActivity, response.msg)
                // Stops the refresh or load-more spinner before the error view replaces the list.
                dismissLoading(refreshLayout)
                loadsir.showCallback(ErrorCallback::class.java)
            }
            // 接口网络错误回调
            override fun onNetError(e: Throwable) {
                dismissLoading(refreshLayout)
                ExceptionHandle.handleException(e)
                loadsir.showCallback(ErrorCallback::class.java)
            }
        })
    }
    // Sends the comma-joined ids as news_id with type 1.
    private fun deleteNews(ids:String) {
        val map=HashMap<String,Any>()
        map["type"]=1
        map["news_id"]=ids
        ApiServerResponse.getInstence().deleteNews(map, object : RetrofitObserver<BaseResponse<Any>>(this@SystemMessageActivity) {
            override fun onSuccess(t: BaseResponse<Any>) {
                showToast(this@SystemMessageActivity, t.msg)
                // The list is reloaded from page 1 so deleted messages disappear and the edit
                // controls reset.
                CURRENT_PAGE = 1
                initData()
            }

            // On a server error only the message is shown; the list, choices and edit mode stay as
            // they were.
            override fun onServiceError(response: BaseResponse<Any>) {
                showToast(this@SystemMessageActivity, response.msg)
            }
            // 接口网络错误回调
            override fun onNetError(e: Throwable) {
                ExceptionHandle.handleException(e)
            }
        })
    }
}
