/*
 * Shows a user's fans as a paged vertical list and opens the tapped fan's home page. Each getList
 * request carries the CURRENT_PAGE counter and the user id from the arguments. Refresh, view
 * creation and hide/show reset the counter to 1, and load-more increments it. On success page 1
 * replaces mList and later pages are appended, with load-more closed once last_page is reached; an
 * empty first page shows the empty state and any failure shows the error state.
 */
package com.talnovex.modelapp.ui.fragment.mine

import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.kingja.loadsir.core.LoadService
import com.talnovex.modelapp.LoadServiceInit
import com.talnovex.modelapp.R
import com.talnovex.modelapp.base.BaseFragment
import com.talnovex.modelapp.bean.FansBean
import com.talnovex.modelapp.net.ApiServerResponse
import com.talnovex.modelapp.net.BaseResponse
import com.talnovex.modelapp.net.RetrofitObserver
import com.talnovex.modelapp.net.exception.ExceptionHandle
import com.talnovex.modelapp.net.loadCallBack.EmptyCallback
import com.talnovex.modelapp.net.loadCallBack.ErrorCallback
import com.talnovex.modelapp.showToast
import com.talnovex.modelapp.ui.activity.home.ModelHomePageActivity
import com.talnovex.modelapp.ui.adapter.mine.MyFansAdapter
import kotlinx.android.synthetic.main.fragment_home_type.*

class MyFansFragment : BaseFragment() {

    private var mList = ArrayList<FansBean.Data>()
    // Re-read from the arguments each time; it is the user whose fans are listed, and it is sent
    // as user_id.
    private val mId get() = requireArguments().getInt("id")
    private val mAdapter by lazy { MyFansAdapter(mList) }
    private lateinit var loadsir: LoadService<Any>
    companion object {
        // The id is kept in the arguments, so a recreated fragment keeps it, and is sent as user_id.
        fun getInstance(id: Int): MyFansFragment {
            val fragment = MyFansFragment()
            fragment.arguments = Bundle()
            fragment.requireArguments().putInt("id", id)
            return fragment
        }
    }

    override fun initView() {
        refreshLayout.layout.setPrimaryColorsId(R.color.colorPrimary,R.color.color_white)
        // getList is the lambda the LoadService is built with, so a reload it starts requests the
        // current value of CURRENT_PAGE.
        loadsir = LoadServiceInit(refreshLayout){getList()}
        refreshLayout.setOnRefreshListener {
            CURRENT_PAGE = 1
            getList()
        }
        refreshLayout.setOnLoadMoreListener {
            CURRENT_PAGE++
            getList()
        }

        recycler.apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(context)
            adapter = mAdapter
        }
        mAdapter.setOnItemClickListener { adapter, view, position ->
            val data = adapter.getItem(position) as FansBean.Data
            val bundle = Bundle()
            // The home page receives the fan's own id, taken from the nested user and not from the
            // row itself.
            bundle.putInt("id", data.user.id)
            startActivity(Intent(requireContext(), ModelHomePageActivity::class.java).putExtras(bundle))

        }
        // The view is built again when the pager is rebuilt: load from page 1 then too.
        CURRENT_PAGE = 1
        getList()
    }

    // Calls getList without resetting CURRENT_PAGE, so it requests whatever page the counter holds
    // at that point.
    override fun lazyLoad() {
        getList()
    }

    private fun getList() {
        val params = HashMap<String, Any?>()
        params["page"] = CURRENT_PAGE
        params["user_id"] = mId
        ApiServerResponse.getInstence().getFanslist(params, object : RetrofitObserver<BaseResponse<FansBean>>(this){
            override fun onSuccess(response: BaseResponse<FansBean>) {
                dismissLoading(refreshLayout)
                val list = response.data
                // For example, if page 2 comes back empty this branch is skipped: the list keeps
                // its rows, and if page 2 is at or past last_page, load-more is closed.
                if (list.data.isEmpty() && CURRENT_PAGE <= 1) {
                    loadsir.showCallback(EmptyCallback::class.java)
                } else {
                    loadsir.showSuccess()
                    if (CURRENT_PAGE>=list.last_page){
                        refreshLayout.finishLoadMoreWithNoMoreData()
                    }else{
                        refreshLayout.setNoMoreData(false)
                    }
                    // Clearing only on page 1 makes a refresh replace the rows, while pages from
                    // load-more accumulate in mList.
                    if (CURRENT_PAGE == 1) mList.clear()
                    mList.addAll(list.data)
                    mAdapter.setNewData(mList)
                }
            }

            // A network failure is passed to ExceptionHandle, and the error view is shown in place
            // of the list.
            override fun onNetError(e: Throwable) {
                dismissLoading(refreshLayout)
                ExceptionHandle.handleException(e)
                loadsir.showCallback(ErrorCallback::class.java)
            }

            override fun onServiceError(response: BaseResponse<FansBean>) {
                showToast(response.msg)
                dismissLoading(refreshLayout)
                loadsir.showCallback(ErrorCallback::class.java)
            }

        })
    }
    override fun getLayoutId(): Int {
        return R.layout.fragment_home_type
    }


    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Reloads from page 1 on both hide and show, since hidden is not checked.
        CURRENT_PAGE = 1
        getList()
    }

}
