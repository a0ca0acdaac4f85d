/*
 * Base class for fragments whose first data load waits until the fragment is really on screen.
 * onResume, setUserVisibleHint and onHiddenChanged all call one check, which covers fragments in a
 * ViewPager as well as fragments switched with show/hide. mLoaded makes sure lazyLoad runs at most
 * once per instance. Loading tips are delegated to the hosting BaseActivity.
 */
package com.talnovex.modelapp.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.hwangjr.rxbus.RxBus
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Inflates getLayoutId(), calls initView once the view exists and lazyLoad once, when the fragment
 * is first shown.
 */
abstract class BaseFragment : Fragment() {

    var CURRENT_PAGE = 1

    private val mDisposables = CompositeDisposable()
    private var mLoaded = false

    abstract fun getLayoutId(): Int
    abstract fun initView()
    abstract fun lazyLoad()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registration is tied to the view and undone in onDestroyView, so a recreated view
        // registers again.
        RxBus.get().register(this)
        initView()
    }

    override fun onResume() {
        super.onResume()
        loadOnFirstShow()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        loadOnFirstShow()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        loadOnFirstShow()
    }

    private fun loadOnFirstShow() {
        // All three must hold at once. A fragment that is hidden, or off-screen in a pager, waits
        // for a later callback that finds them all true.
        if (!mLoaded && isResumed && userVisibleHint && !isHidden) {
            mLoaded = true
            lazyLoad()
        }
    }

    fun addSubscribe(disposable: Disposable) {
        mDisposables.add(disposable)
    }

    // The loading tip is the hosting screen's
    fun showLoading() = (requireActivity() as BaseActivity).showLoading()

    /**
     * Uses as?, so it does nothing when the fragment is detached. showLoading throws in that case.
     */
    fun dismiss() {
        (activity as? BaseActivity)?.dismiss()
    }

    // Also ends the refresh or load-more of the given list
    fun dismissLoading(refreshLayout: SmartRefreshLayout? = null) {
        dismiss()
        refreshLayout?.finishRefresh()
        refreshLayout?.finishLoadMore()
    }

    override fun onDestroyView() {
        dismiss()
        mDisposables.clear()
        RxBus.get().unregister(this)
        super.onDestroyView()
    }
}
