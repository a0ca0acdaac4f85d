/*
 * Shows one user's daily posts as a paged two-column staggered grid and opens a post's detail page
 * on tap. Every load goes through getList, which sends the CURRENT_PAGE counter and the user id
 * from the arguments. Refresh, view creation, returning from a detail page and hide/show all reset
 * the counter to 1 first, while load-more increments it. On success the list is replaced or
 * extended and the refresh layout learns whether more pages remain; failures show the error state.
 */
package com.talnovex.modelapp.ui.fragment.mine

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

class MyDailyFragment : BaseFragment() {

    // Rows shown by the adapter; they are cleared only when page 1 arrives, and every later page
    // is appended.
    private var mList = ArrayList<DailyBean.Data>()
    // Read from the arguments on every access; requireArguments throws if the fragment has no
    // arguments bundle, as happens when it is built without getInstance.
    private val mId get() = requireArguments().getInt("id")
    private val mAdapter by lazy { HomeTypeAdapter(mList) }
    // set when a detail page is opened, so the list reloads on return
    private var isOnResume = false
    private lateinit var loadsir: LoadService<Any>
    companion object {
        // The id is kept in the arguments, so a recreated fragment keeps it, and is sent as user_id.
        fun getInstance(id: Int): MyDailyFragment {
            val fragment = MyDailyFragment()
            fragment.arguments = Bundle()
            fragment.requireArguments().putInt("id", id)
            return fragment
        }
    }

    override fun initView() {
        refreshLayout.layout.setPrimaryColorsId(R.color.colorPrimary,R.color.color_white)
        // The lambda given here is getList, so any reload the LoadService starts fetches whatever
        // page CURRENT_PAGE holds at that moment.
        loadsir = LoadServiceInit(refreshLayout){getList()}
        refreshLayout.setOnRefreshListener {
            CURRENT_PAGE = 1
            getList()
        }
        refreshLayout.setOnLoadMoreListener {
            // Incremented before the load so the request asks for the next page, and success then
            // appends instead of clearing.
            CURRENT_PAGE++
            getList()
        }

        recycler.apply {
            setHasFixedSize(true)
            layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
            adapter = mAdapter
        }
        mAdapter.setOnItemClickListener { adapter, view, position ->
            val data = adapter.getItem(position) as DailyBean.Data
            val bundle = Bundle()
            // ModelDetailActivity receives type 1 and the post id; the flag set next makes
            // onResume reload from page 1 when the user comes back.
            bundle.putInt("type", 1)
            bundle.putInt("id", data.id)
            isOnResume = true
            startActivity(Intent(requireContext(), ModelDetailActivity::class.java).putExtras(bundle))

        }
        // The view is built again when the pager is rebuilt: load from page 1 then too.
        CURRENT_PAGE = 1
        getList()
    }
    // Nothing is loaded here, since initView already starts the first load.
    override fun lazyLoad() {
    }

    private fun getList() {
        val params = HashMap<String, Any?>()
        params["page"] = CURRENT_PAGE
        params["user_id"] = mId
        ApiServerResponse.getInstence().getModelDailyList(params,object :RetrofitObserver<BaseResponse<DailyBean>>(this){
            override fun onSuccess(response: BaseResponse<DailyBean>) {
                dismissLoading(refreshLayout)
                val list = response.data
                // Only an empty first page shows the empty state; an empty later page falls
                // through to the else branch and adds no rows.
                if (list.data.isEmpty() && CURRENT_PAGE <= 1) {
                    loadsir.showCallback(EmptyCallback::class.java)
                } else {
                    loadsir.showSuccess()
                    // For example, with last_page 3, page 3 closes load-more, while page 1 after a
                    // refresh reopens it through setNoMoreData(false).
                    if (CURRENT_PAGE>=list.last_page){
                        refreshLayout.finishLoadMoreWithNoMoreData()
                    }else{
                        refreshLayout.setNoMoreData(false)
                    }
                    if (CURRENT_PAGE == 1) mList.clear()
                    mList.addAll(list.data)
                    mAdapter.setNewData(mList)
                }
            }

            override fun onNetError(e: Throwable) {
                dismissLoading(refreshLayout)
                ExceptionHandle.handleException(e)
                loadsir.showCallback(ErrorCallback::class.java)
            }

            // The server answered with an error: its msg is toasted and the error view is shown.
            override fun onServiceError(response: BaseResponse<DailyBean>) {
                showToast(response.msg)
                dismissLoading(refreshLayout)
                loadsir.showCallback(ErrorCallback::class.java)
            }

        })

    }
    override fun getLayoutId(): Int {
        return R.layout.fragment_home_type
    }

    override fun onResume() {
        super.onResume()
        // This reload happens only after a detail page was opened from this list, and the flag is
        // cleared so later resumes do not reload.
        if (isOnResume) {
            CURRENT_PAGE = 1
            getList()
            isOnResume = false
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Runs on both hide and show, because hidden is not checked; reloads from page 1.
        CURRENT_PAGE = 1
        getList()
    }

}
