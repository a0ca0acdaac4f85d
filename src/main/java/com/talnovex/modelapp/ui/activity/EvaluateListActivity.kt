/*
 * Shows a paged list of evaluations for the user id passed in the intent, with a row of
 * count-labelled tags that filter it. initView reads the id and wires the refresh layout so
 * pull-to-refresh resets CURRENT_PAGE to 1 and load-more increments it, both then calling getData.
 * initData requests the same endpoint twice: getLabel builds the tag row and getData fills the
 * list. CURRENT_PAGE and mLabelID are shared state read by getData and changed by the refresh,
 * load-more and tag handlers, and the LoadService switches between empty, error and content views.
 */
package com.talnovex.modelapp.ui.activity

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.kingja.loadsir.core.LoadService
import com.talnovex.modelapp.LoadServiceInit
import com.talnovex.modelapp.R
import com.talnovex.modelapp.base.BaseActivity
import com.talnovex.modelapp.bean.EvaluateListBean
import com.talnovex.modelapp.net.ApiServerResponse
import com.talnovex.modelapp.net.BaseResponse
import com.talnovex.modelapp.net.RetrofitObserver
import com.talnovex.modelapp.net.exception.ExceptionHandle
import com.talnovex.modelapp.net.loadCallBack.EmptyCallback
import com.talnovex.modelapp.net.loadCallBack.ErrorCallback
import com.talnovex.modelapp.ui.adapter.EvaluateAdapter
import com.talnovex.modelapp.showToast
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import kotlinx.android.synthetic.main.activity_evaluate_list.*

class EvaluateListActivity : BaseActivity() {
    // Read from the "id" extra; with no extras it stays 0. It is sent as user_id by both getLabel
    // and getData.
    private var mId = 0
    // 0 means no label filter, in which case getData leaves label_id out of the request.
    private var mLabelID = 0
    // Holds every page loaded so far; the adapter is built over this same list and getData clears
    // it only when loading page 1.
    private var mList = ArrayList<EvaluateListBean.Data>()
    private lateinit var loadsir: LoadService<*>
    private val mAdapter: EvaluateAdapter by lazy {
        EvaluateAdapter(mList)
    }

    override fun layoutId(): Int {
        return R.layout.activity_evaluate_list
    }

    override fun initView() {
        val extras = intent.extras
        if (extras != null) {
            mId = extras.getInt("id")
        }
        mTopBar.setTitle("全部评价")
        mTopBar.addLeftBackImageButton().setOnClickListener {
            finish()
        }
        refreshLayout.layout.setPrimaryColorsId(R.color.colorPrimary, R.color.color_white)
        // The block passed here calls getData again with whatever CURRENT_PAGE currently holds.
        loadsir = LoadServiceInit(refreshLayout) {
            getData()
        }
        refreshLayout.setOnRefreshListener {
            CURRENT_PAGE = 1
            getData()
        }

        refreshLayout.setOnLoadMoreListener {
            CURRENT_PAGE++
            getData()
        }

        recycler.setHasFixedSize(true)
        recycler.isNestedScrollingEnabled = false
        recycler.layoutManager = LinearLayoutManager(this)

        recycler.adapter = mAdapter
    }

    override fun initData() {
        // getLabel sends only user_id and reads only the label field of the response, while
        // getData reads only the paged data.
        getLabel()
        getData()
    }

    private fun getLabel() {
        val map = HashMap<String, Any>()
        map["user_id"] = mId
        ApiServerResponse.getInstence()
                .getEvaluateList(
                        map,
                        object : RetrofitObserver<BaseResponse<EvaluateListBean>>(this) {
                            override fun onSuccess(response: BaseResponse<EvaluateListBean>) {
                                // The tag row gets an adapter only when the response has at least
                                // one label; otherwise flowType is left untouched.
                                if (response.data.label != null && response.data.label!!.isNotEmpty()) {
                                    setLabelList(response.data.label as ArrayList<EvaluateListBean.Label>)
                                }
                            }

                            override fun onServiceError(response: BaseResponse<EvaluateListBean>) {
                                showToast(this@EvaluateListActivity, response.msg)

                            }

                            override fun onNetError(e: Throwable) {
                                ExceptionHandle.handleException(e)
                            }
                        }
                )
    }

    private fun getData() {
        showLoading()
        val map = HashMap<String, Any>()
        map["user_id"] = mId
        map["page"] = CURRENT_PAGE
        if (mLabelID != 0) {
            map["label_id"] = mLabelID
        }
        ApiServerResponse.getInstence()
                .getEvaluateList(
                        map,
                        object : RetrofitObserver<BaseResponse<EvaluateListBean>>(this) {
                            override fun onSuccess(response: BaseResponse<EvaluateListBean>) {
                                dismissLoading(refreshLayout)
                                mAdapter.run {
                                    val list = response.data.data
                                    // An empty first page shows the empty view, but an empty later
                                    // page falls through to the else branch, so the loaded items
                                    // stay visible.
                                    if (list.isEmpty() && CURRENT_PAGE <= 1) {
                                        loadsir.showCallback(EmptyCallback::class.java)
                                    } else {
                                        loadsir.showSuccess()
                                        // With last_page 3, loading page 3 ends load-more, while
                                        // loading page 2 calls setNoMoreData(false), re-enabling
                                        // load-more after an earlier end.
                                        if (CURRENT_PAGE >= response.data.last_page) {
                                            refreshLayout.finishLoadMoreWithNoMoreData()
                                        } else {
                                            refreshLayout.setNoMoreData(false)
                                        }
                                        // Page 1 comes from a refresh, a tag change or the first
                                        // load, so its results replace the list; later pages are
                                        // appended.
                                        if (CURRENT_PAGE == 1) {
                                            mList.clear()
                                        }
                                        mList.addAll(list)
                                        // mList is passed back to the adapter as the whole data
                                        // set, so it shows every page loaded so far.
                                        setNewData(mList)
                                    }
                                }
                            }

                            override fun onServiceError(response: BaseResponse<EvaluateListBean>) {
                                showToast(this@EvaluateListActivity, response.msg)
                                dismissLoading(refreshLayout)
                                // The error view is shown on any page, hiding items already
                                // loaded.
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

    private fun setLabelList(list: ArrayList<EvaluateListBean.Label>) {
        flowType.adapter = object : TagAdapter<EvaluateListBean.Label>(list) {
            override fun getView(
                    parent: FlowLayout?,
                    position: Int,
                    t: EvaluateListBean.Label?
            ): View {
                val v = LayoutInflater.from(flowType.context).inflate(
                        R.layout.item_evaluate_list_label,
                        parent,
                        false
                ) as TextView
                // Each tag reads as the label name followed by its count in brackets, e.g.
                // "Good(12)".
                v.text = StringBuilder().append(t!!.name).append("(").append(t.num).append(")")
                        .toString()
                return v
            }
        }
        // Only one tag can be selected, matching the single mLabelID that getData sends.
        flowType.maxSelectCount = 1
        // Tapping the selected label again clears the filter. Either way the list is fetched again
        // from page 1 with the new mLabelID.
        flowType.setOnTagClickListener { _, i, _ ->
            // tapping the selected label again clears the filter
            if (mLabelID == list[i].label_id) {
                mLabelID = 0
            } else {
                mLabelID = list[i].label_id
            }
            // Resetting to page 1 makes the filtered results replace mList instead of being
            // appended to the old filter's pages.
            CURRENT_PAGE = 1
            getData()
            true
        }
    }

    override fun start() {

    }
}
