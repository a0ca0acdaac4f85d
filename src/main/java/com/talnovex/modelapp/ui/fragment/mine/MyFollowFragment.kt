/*
 * Shows a paged, pull-to-refresh list of FollowBean.Data entries fetched by getFollowlist for the
 * user id in the arguments. Each entry can open ModelHomePageActivity for its touser, and it has a
 * button that calls setFollow after a confirm dialog. initView, the refresh and load-more
 * listeners, the LoadSir retry and onHiddenChanged all set CURRENT_PAGE and then call getList.
 * getList's onSuccess then either replaces mList or appends to it. initView must assign loadsir
 * before the first getList, because every response path uses it.
 */
package com.talnovex.modelapp.ui.fragment.mine

import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.kingja.loadsir.core.LoadService
import com.hwangjr.rxbus.RxBus
import com.talnovex.modelapp.LoadServiceInit
import com.talnovex.modelapp.R
import com.talnovex.modelapp.base.BaseFragment
import com.talnovex.modelapp.bean.FollowBean
import com.talnovex.modelapp.event.MinePageEvent
import com.talnovex.modelapp.net.ApiServerResponse
import com.talnovex.modelapp.net.BaseResponse
import com.talnovex.modelapp.net.RetrofitObserver
import com.talnovex.modelapp.net.exception.ExceptionHandle
import com.talnovex.modelapp.net.loadCallBack.EmptyCallback
import com.talnovex.modelapp.net.loadCallBack.ErrorCallback
import com.talnovex.modelapp.showToast
import com.talnovex.modelapp.ui.activity.home.ModelHomePageActivity
import com.talnovex.modelapp.ui.adapter.mine.MyFollowAdapter
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class MyFollowFragment : BaseFragment() {
    private lateinit var loadsir: LoadService<Any>
    /**
     * mId and mType read the arguments on each access, and requireArguments throws if there are
     * none, so create the fragment through getInstance.
     */
    private val mId get() = requireArguments().getInt("id")
    private val mType get() = requireArguments().getInt("type")
    private var mList: ArrayList<FollowBean.Data> = ArrayList()
    /**
     * Built on first access in initView, with the mType that getInstance put in the arguments. It
     * shares mList with this fragment.
     */
    private val mAdapter by lazy { MyFollowAdapter(mType, mList) }

    override fun getLayoutId(): Int {
        return R.layout.fragment_home_type
    }

    companion object {
        fun getInstance(id: Int, type: Int): MyFollowFragment {
            val fragment = MyFollowFragment()
            val bundle = Bundle()
            // id and type are kept in the bundle, so a recreated fragment keeps them.
            fragment.arguments = bundle
            bundle.putInt("id", id)
            bundle.putInt("type", type)
            return fragment
        }
    }

    /**
     * This is left empty; loading starts in initView and onHiddenChanged instead.
     */
    override fun lazyLoad() {}

    override fun initView() {
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).layout.setPrimaryColorsId(R.color.colorPrimary, R.color.color_white)
        // The lambda is the retry action of the empty and error pages, so a retry requests the
        // current CURRENT_PAGE again.
        loadsir = LoadServiceInit(requireView().findViewById(R.id.refreshLayout)){
            getList()
        }

        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            // With page 1, onSuccess clears mList before adding, so a refresh replaces the list
            // instead of appending to it.
            CURRENT_PAGE = 1
            getList()
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
            // The page is raised before the request, and onSuccess then appends that page to
            // mList.
            CURRENT_PAGE++
            getList()
        }
        requireView().findViewById<RecyclerView>(R.id.recycler).apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(context)
            adapter = mAdapter
        }
        // The id passed on is touser.id from the clicked entry, not this fragment's mId.
        mAdapter.setOnItemClickListener { adapter, _, position ->
            val data = adapter.getItem(position) as FollowBean.Data
            val bundle = Bundle()
            bundle.putInt("id", data.touser.id)
            //跳转用户主页的Activity
            startActivity(
                Intent(requireContext(), ModelHomePageActivity::class.java)
                    .putExtras(bundle)
            )
        }
        // Only cancel_follow_tv is handled; clicks on other child views do nothing.
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            val data = adapter.getItem(position) as FollowBean.Data
            when (view.id) {
                R.id.cancel_follow_tv -> {
                    cancelFollow(data.touser.id)
                }
            }
        }
        // The view is built again when the pager is rebuilt: load from page 1 then too.
        CURRENT_PAGE = 1
        getList()
    }

    private fun getList() {
        val map = hashMapOf<String, Any>()
        map["page"] = CURRENT_PAGE
        map["user_id"] = mId
        ApiServerResponse.getInstence()
            .getFollowlist(map, object : RetrofitObserver<BaseResponse<FollowBean>>(this) {
                override fun onSuccess(response: BaseResponse<FollowBean>) {
                    dismissLoading(requireView().findViewById(R.id.refreshLayout))
                    // The empty page shows only when the first page is empty. An empty later page
                    // takes the else branch and appends nothing.
                    if (response.data.data.isEmpty() && CURRENT_PAGE <= 1) {
                        loadsir.showCallback(EmptyCallback::class.java)
                    } else {
                        loadsir.showSuccess()
                        // For example, with last_page 3, page 3 disables load-more, while page 2
                        // calls setNoMoreData(false), which re-enables load-more after an earlier
                        // no-more-data state.
                        if (CURRENT_PAGE >= response.data.last_page) requireView().findViewById<SmartRefreshLayout>(
                            R.id.refreshLayout
                        ).finishLoadMoreWithNoMoreData() else requireView().findViewById<SmartRefreshLayout>(
                            R.id.refreshLayout
                        ).setNoMoreData(false)
                        if (CURRENT_PAGE == 1)
                            mList.clear()
                        mList.addAll(response.data.data)
                        // setNewData gets mList itself, the same list the adapter was built with.
                        mAdapter.setNewData(mList)
                    }
                }

                override fun onServiceError(response: BaseResponse<FollowBean>) {
                    showToast(this@MyFollowFragment, response.msg)
                    dismissLoading(requireView().findViewById(R.id.refreshLayout))
                    // The error page replaces the content, and its retry runs getList again.
                    loadsir.showCallback(ErrorCallback::class.java)
                }

                override fun onNetError(e: Throwable) {
                    dismissLoading(requireView().findViewById(R.id.refreshLayout))
                    ExceptionHandle.handleException(e)
                    loadsir.showCallback(ErrorCallback::class.java)
                }

            })
    }

    private fun cancelFollow(id: Int) {
        // The first action only closes the dialog. The second, styled as negative, closes it and
        // sends the request.
        QMUIDialog.MessageDialogBuilder(context).setMessage("是否取消关注").addAction("取消") { dialog, _ ->
            dialog.dismiss()
        }.addAction(
            0,
            "确定",
            QMUIDialogAction.ACTION_PROP_NEGATIVE
        ) { dialog, _ ->
            dialog.dismiss()
            showLoading()
            val map = hashMapOf<String, Any>()
            // user_id here is the touser id of the tapped entry, not mId.
            map["user_id"] = id
            ApiServerResponse.getInstence()
                .setFollow(map, object : RetrofitObserver<BaseResponse<Any>>(this) {
                    override fun onSuccess(response: BaseResponse<Any>) {
                        dismiss()
                        showToast(this@MyFollowFragment, response.msg)
                        // This list is not changed here; the unfollow is only announced through
                        // MinePageEvent(true) on RxBus.
                        RxBus.get().post(MinePageEvent(true))
                    }

                    override fun onServiceError(response: BaseResponse<Any>) {
                        showToast(this@MyFollowFragment, response.msg)
                        dismiss()
                    }

                    // Each of the three outcomes calls dismiss(), pairing with the showLoading
                    // before the request.
                    override fun onNetError(e: Throwable) {
                        dismiss()
                        ExceptionHandle.handleException(e)
                    }
                })
        }.create(R.style.QMUI_Dialog).show()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // This runs on both hide and show, and reloads from page 1.
        CURRENT_PAGE = 1
        getList()
    }
}
