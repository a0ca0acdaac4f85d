/*
 * Base class for screens. onCreate wraps the subclass layout in a shared frame that also holds a
 * QMUI top bar. It then adds the screen to AppManager and registers it on RxBus before it runs the
 * three setup hooks. Each screen keeps its own loading tip, its own Rx subscriptions and its own
 * swipe-back gesture state, and onDestroy releases all of them.
 */
package com.talnovex.modelapp.base

import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.hwangjr.rxbus.RxBus
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.talnovex.modelapp.R
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Puts layoutId() under a QMUI top bar, then calls initView, initData and start in that order.
 */
abstract class BaseActivity : AppCompatActivity() {

    lateinit var mBaseLayout: FrameLayout
    private lateinit var mTopBarLayout: QMUITopBarLayout
    // The top bar shows once a screen puts something in it; the others carry their own header
    val mTopBar: QMUITopBarLayout
        get() = mTopBarLayout.also { mBaseLayout.visibility = View.VISIBLE }
    /**
     * Page counter for paged requests, starting at 1; nothing in this class changes it.
     */
    var CURRENT_PAGE = 1

    private val mDisposables = CompositeDisposable()
    private var mLoading: QMUITipDialog? = null
    private var mSwipeBackEnable = true
    private var mSwipeStartX = -1f

    abstract fun layoutId(): Int
    abstract fun initView()
    abstract fun initData()
    abstract fun start()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base)
        // These ids are looked up in activity_base before the subclass layout is added, so they
        // always belong to the shared frame.
        mBaseLayout = findViewById<FrameLayout>(R.id.base_layout)!!
        mTopBarLayout = findViewById<QMUITopBarLayout>(R.id.base_top_bar)!!
        // Inflated with attachToRoot true into base_content, so initView can already find the
        // subclass views.
        layoutInflater.inflate(layoutId(), findViewById(R.id.base_content), true)
        AppManager.addActivity(this)
        // Registered before the hooks run, so events posted during initView, initData or start
        // already reach this screen.
        RxBus.get().register(this)
        initView()
        initData()
        start()
    }

    fun addSubscribe(disposable: Disposable) {
        mDisposables.add(disposable)
    }

    fun showLoading() {
        // Built on the first call and reused afterwards, so repeated calls show the same dialog.
        if (mLoading == null) {
            mLoading = QMUITipDialog.Builder(this).setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("加载中").create()
        }
        mLoading!!.show()
    }

    fun dismiss() {
        mLoading?.dismiss()
    }

    // Also ends the refresh or load-more of the given list
    fun dismissLoading(refreshLayout: SmartRefreshLayout? = null) {
        dismiss()
        refreshLayout?.finishRefresh()
        refreshLayout?.finishLoadMore()
    }

    // Whether a swipe from the left edge closes the screen
    fun setSwipeBackEnable(enable: Boolean) {
        mSwipeBackEnable = enable
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (mSwipeBackEnable) {
            val width = window.decorView.width
            when (ev.actionMasked) {
                // A gesture counts only if it starts in the leftmost twentieth of the window. On a
                // 1080 px window that means x below 54; any other start stores -1, which means no
                // gesture.
                MotionEvent.ACTION_DOWN -> mSwipeStartX = if (ev.x < width / 20f) ev.x else -1f
                // The screen closes when the finger lifts more than a third of the width to the
                // right of its start, for example more than 360 px on a 1080 px window. Returning
                // true consumes the event, so child views never see this UP.
                MotionEvent.ACTION_UP -> if (mSwipeStartX >= 0 && ev.x - mSwipeStartX > width / 3f) {
                    finish()
                    return true
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onDestroy() {
        // The tip is dismissed before the window goes away. Clearing disposes the pending
        // subscriptions, so their callbacks no longer run against this screen.
        dismiss()
        mDisposables.clear()
        RxBus.get().unregister(this)
        AppManager.removeActivity(this)
        super.onDestroy()
    }
}
