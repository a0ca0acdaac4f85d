/*
 * Shows a paged list of notices fetched from the announce-list endpoint in a pull-to-refresh
 * RecyclerView, and opens a tapped notice in H5UrlActivity. Refresh resets CURRENT_PAGE to 1 and
 * load-more increments it, and both then call getData to request that page. On success getData
 * clears the shared list only for page 1, appends the page's rows and hands the same list back to
 * the adapter. The LoadSir wrapper around the refresh layout switches between the list, an empty
 * view for an empty first page and an error view on any failure, and its retry reruns the request
 * for the current page.
 */
package com.talnovex.modelapp.ui.activity.notice

import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.kingja.loadsir.core.LoadService
import com.talnovex.modelapp.LoadServiceInit
import com.talnovex.modelapp.R
import com.talnovex.modelapp.base.BaseActivity
import com.talnovex.modelapp.bean.NoticeBean
import com.talnovex.modelapp.net.ApiServerResponse
import com.talnovex.modelapp.net.BaseResponse
import com.talnovex.modelapp.net.RetrofitObserver
import com.talnovex.modelapp.net.exception.ExceptionHandle
import com.talnovex.modelapp.net.loadCallBack.EmptyCallback
import com.talnovex.modelapp.net.loadCallBack.ErrorCallback
import com.talnovex.modelapp.showToast
import com.talnovex.modelapp.ui.activity.webview.H5UrlActivity
import com.talnovex.modelapp.ui.adapter.home.NoticeListAdapter
import kotlinx.android.synthetic.main.common_list_top_0.*

class NoticeListActivity : BaseActivity() {

    // Backing list owned here and shared with the adapter; getData clears it on page 1 and appends
    // each later page to it.
    private var mBaseList = ArrayList<NoticeBean.Data>()
    private val mAdapter by lazy { NoticeListAdapter(mBaseList) }
    private lateinit var loadsir: LoadService<Any>

    override fun layoutId(): Int {
        return R.layout.common_list_top_0
    }

    override fun start() {
    }

    override fun initData() {
        getData()
    }

    override fun initView() {

        mTopBar.setTitle("公告列表")
        mTopBar.addLeftBackImageButton().setOnClickListener { finish() }

        refreshLayout.layout.setPrimaryColorsId(R.color.colorPrimary, R.color.color_white)
        // Wraps the refresh layout so it can be replaced by empty or error views; tapping those
        // views reloads without changing CURRENT_PAGE.
        loadsir = LoadServiceInit(refreshLayout) {
            initData()
        }
        //刷新
        refreshLayout.setOnRefreshListener {
            CURRENT_PAGE = 1
            initData()
        }
        //加载
        refreshLayout.setOnLoadMoreListener {
            CURRENT_PAGE += 1
            initData()
        }

        recycler.apply {
            setHasFixedSize(true)
            isNestedScrollingEnabled = false
            layoutManager = LinearLayoutManager(this@NoticeListActivity)
            adapter = mAdapter
        }

        // No type extra is sent, so H5UrlActivity takes its default type 0 and renders the
        // notice's con text as an HTML body rather than loading it as an address.
        mAdapter.setOnItemClickListener { adapter, _, position ->
            val item = adapter.getItem(position) as NoticeBean.Data
            startActivity(
                Intent(this, H5UrlActivity::class.java)
                    .putExtras(
                        Bundle().apply {
                            putString("url", item.con)
                            putString("title", item.title)
                        })
            )

        }

    }

    private fun getData() {
        showLoading()
        val map = HashMap<String, Any?>()
        map["page"] = CURRENT_PAGE

        ApiServerResponse.getInstence().getAnnouncelist(
            map,
            object : RetrofitObserver<BaseResponse<NoticeBean>>(this) {
                override fun onSuccess(response: BaseResponse<NoticeBean>) {
                    dismissLoading(refreshLayout)
                    val dataList = response.data.data
                    //判断是否为空，若为空判断是否是第一页，若是则表示没有数据，显示空布局，若不是则加载更多无数据
                    if (dataList.isEmpty() && CURRENT_PAGE <= 1) {
                        loadsir.showCallback(EmptyCallback::class.java)
                        return
                    } else {
                        loadsir.showSuccess()
                    }
                    //如果大于最后一页数就不给刷新了
                    if (CURRENT_PAGE >= response.data.last_page) {
                        refreshLayout.finishLoadMoreWithNoMoreData()
                    } else {
                        //必须把noMoreData重置false，否则下次无法刷新
                        refreshLayout.setNoMoreData(false)
                    }
                    if (CURRENT_PAGE == 1) {
                        mBaseList.clear()
                    }

                    mBaseList.addAll(response.data.data)
                    mAdapter.setNewData(mBaseList)
                }

                override fun onServiceError(response: BaseResponse<NoticeBean>) {
                    showToast(this@NoticeListActivity, response.msg)
                    dismissLoading(refreshLayout)
                    loadsir.showCallback(ErrorCallback::class.java)
                }

                override fun onNetError(e: Throwable) {
                    dismissLoading(refreshLayout)
                    ExceptionHandle.handleException(e)
                    loadsir.showCallback(ErrorCallback::class.java)
                }
            }
        )
    }
}
