package com.talnovex.modelapp.ui.activity.model

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.blankj.utilcode.util.StringUtils
import com.kingja.loadsir.core.LoadService
import com.talnovex.modelapp.Constants
import com.talnovex.modelapp.LoadServiceInit
import com.talnovex.modelapp.R
import com.talnovex.modelapp.base.BaseActivity
import com.talnovex.modelapp.bean.DailyBean
import com.talnovex.modelapp.bean.LabelBean
import com.talnovex.modelapp.net.ApiServerResponse
import com.talnovex.modelapp.net.BaseResponse
import com.talnovex.modelapp.net.RetrofitObserver
import com.talnovex.modelapp.net.exception.ExceptionHandle
import com.talnovex.modelapp.net.loadCallBack.EmptyCallback
import com.talnovex.modelapp.net.loadCallBack.ErrorCallback
import com.talnovex.modelapp.showToast
import com.talnovex.modelapp.ui.activity.city.ChooseCityActivity
import com.talnovex.modelapp.ui.adapter.home.HomeTypeAdapter
import com.tbruyelle.rxpermissions2.RxPermissions
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter

import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.activity_model_list.*

import java.util.ArrayList
import java.util.HashMap

/**
 * Shows a two-column grid of daily model entries filtered by keyword, one label, city and a sort
 * order, paged from the server. Every filter change sets CURRENT_PAGE to 1 and calls
 * getModelDailyList, which reads all the filter fields below when it builds its request.
 */
class ModelListActivity : BaseActivity(), View.OnClickListener {

    /**
     * Wraps refreshLayout to switch between the list, an empty view and an error view. It is set
     * in initRecycle, and its retry action calls getModelDailyList with the current filters and
     * page.
     */
    private lateinit var loadsir: LoadService<Any>
    /**
     * Id of the selected label. 0 means no label is selected, and then label_ids is left out of
     * the request.
     */
    private var mCategoryId = 0

    //点击的时哪个radiobutton的标志
    private var mClickWhichRb = 0
    /**
     * Created only once location permission is granted, so it stays null when permission is
     * refused; that is why onDestroy stops it with a null-safe call.
     */
    internal var mLocationClient: LocationClient? = null
    /**
     * 0 means no order was chosen. Values 1 and 2 belong to rb_score, 3 and 4 to rb_sale_values,
     * and 5 and 6 to rb_hot_degree. The odd value of each pair is set by high_to_low and the even
     * one by low_to_high.
     */
    private var mSort = 0//排序

    /**
     * Set only when the keyboard search action fires. Searching with an empty box makes it empty
     * again, which drops the keyword parameter.
     */
    private var mSearchKeyWord: String = ""
    /**
     * Passed to the city picker as its "name" extra. Only a location fix sets it, so picking a
     * city by hand leaves it holding the located city.
     */
    internal var mLocation = ""
    /**
     * Sent as city_zip. It is filled either by a location fix or by the picker's result in
     * onActivityResult.
     */
    internal var mCity = ""
    /**
     * The adapter was built on this list, so page 1 clears it and each later page appends to it.
     */
    private var mList: ArrayList<DailyBean.Data> = ArrayList()
    private var mListRequest = 0//最新一次列表请求的序号
    /**
     * Lazy, so the adapter is first built in initRecycle, where it is attached to the recycler
     * around mList.
     */
    private val mAdapter by lazy { HomeTypeAdapter(mList) }

    override fun layoutId(): Int {
        return R.layout.activity_model_list
    }

    /**
     * Starts the label request and the first list request together. They are independent: the
     * label result only builds flowType and never touches the list.
     */
    override fun initData() {
        getLabelData()
        getModelDailyList()
    }

    /**
     * initRecycle assigns loadsir and the refresh and load-more listeners, which the list
     * callbacks and the location fix depend on.
     */
    override fun initView() {
        mBaseLayout.visibility = View.GONE
        initSearch()
        initRecycle()
        initPermission()
        setListener()
    }

    override fun start() {

    }

    private fun setListener() {
        back.setOnClickListener(this)
        city_tv.setOnClickListener(this)
        rb_score.setOnClickListener(this)
        rb_sale_values.setOnClickListener(this)
        rb_hot_degree.setOnClickListener(this)
    }

    /**
     * The city picker is started with Constants.RESULT_CODE_1, the code onActivityResult checks.
     * The three sort buttons pass types 1 to 3 to showFrameLayout, which opens or closes the
     * shared sort panel.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.city_tv -> {
                startActivityForResult(Intent(this@ModelListActivity, ChooseCityActivity::class.java)
                        .putExtra("name", mLocation), Constants.RESULT_CODE_1)
            }
            R.id.rb_score -> {
                showFrameLayout(1)
            }
            R.id.rb_sale_values -> {
                showFrameLayout(2)
            }
            R.id.rb_hot_degree -> {
                showFrameLayout(3)
            }
            R.id.back -> finish()
        }
    }

    /**
     * 获取标签数据
     */
    private fun getLabelData() {
        val map = HashMap<String, Any>()
        // Sends an empty map. On success the returned list is cast to ArrayList and turned into
        // tags. On either error the loading view is dismissed and no tags are built.
        ApiServerResponse.getInstence().getLabel(map, object : RetrofitObserver<BaseResponse<LabelBean>>(this@ModelListActivity) {
            override fun onSuccess(response: BaseResponse<LabelBean>?) {
                val list: ArrayList<LabelBean.Data> = response!!.data.list as ArrayList<LabelBean.Data>
                initLabel(list)
            }

            override fun onServiceError(response: BaseResponse<LabelBean>?) {
                showToast(this@ModelListActivity, response!!.msg)
                dismissLoading(null)
            }

            override fun onNetError(e: Throwable) {
                dismissLoading(null)
                ExceptionHandle.handleException(e)
            }
        })
    }

    /**
     * 获取模特日常列表
     */
    private fun getModelDailyList() {
        // Every request shows the loading view, and each of the three callbacks dismisses it
        // through refreshLayout.
        showLoading()
        val map: MutableMap<String, Any> = HashMap()
        // The page comes from the shared CURRENT_PAGE counter, which each new filter resets to 1.
        // Keyword, label and city are sent only when set, and sort is always sent, with 0 when no
        // order was chosen. Each request takes a new number, and only the answer to the newest one
        // fills the list: an older answer that arrives later is dropped.
        val request = ++mListRequest
        map["page"] = CURRENT_PAGE
        if (!StringUtils.isEmpty(mSearchKeyWord)) {
            map["keyword"] = mSearchKeyWord
        }
        if (mCategoryId != 0) {
            map["label_ids"] = mCategoryId
        }
        if (!StringUtils.isEmpty(mCity)) {
            map["city_zip"] = mCity
        }
        map["sort"] = mSort
        ApiServerResponse.getInstence().getModelDailyList(map, object : RetrofitObserver<BaseResponse<DailyBean>>(this@ModelListActivity) {
            override fun onSuccess(response: BaseResponse<DailyBean>) {
                // A stale answer returns before dismissLoading, so the loading state is ended by
                // the newest answer.
                if (request != mListRequest) return
                dismissLoading(refreshLayout)
                // The empty view appears only for an empty first page. An empty later page falls
                // through to the else branch, which keeps the rows already loaded and appends
                // nothing.
                if (response.data.data.isEmpty() && CURRENT_PAGE <= 1) {
                    loadsir.showCallback(EmptyCallback::class.java)
                } else {
                    loadsir.showSuccess()
                    // Example: on page 2 with last_page 2, load more is closed with the
                    // no-more-data footer. On page 1 with last_page 3, setNoMoreData(false)
                    // reopens load more, which a reset filter needs after an earlier list ran out.
                    if (CURRENT_PAGE >= response.data.last_page) {
                        refreshLayout.finishLoadMoreWithNoMoreData()//这样结束加载，并提示没有更多数据
                    } else {
                        refreshLayout.setNoMoreData(false)
                    }
                    // Clearing only on page 1 lets a refresh or a new filter replace the rows,
                    // while later pages add to them.
                    if (CURRENT_PAGE == 1) {
                        mList.clear()
                    }
                    mList.addAll(response.data.data)
                    mAdapter.setNewData(mList)
                }
            }

            // Both failure paths show the error view, whose retry reloads the same page with the
            // same filters.
            override fun onServiceError(response: BaseResponse<DailyBean>) {
                showToast(this@ModelListActivity, response.msg)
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

    /**
     * 初始化Search框
     */
    private fun initSearch() {
        // Only IME_ACTION_SEARCH triggers a reload. The listener returns false, so the event is
        // not reported as consumed.
        search_title.setOnEditorActionListener { _, i, _ ->
            if (i == EditorInfo.IME_ACTION_SEARCH) {
                mSearchKeyWord = search_title.text.toString()
                CURRENT_PAGE = 1
                getModelDailyList()
            }
            false
        }
    }

    /**
     * 初始化RecyclerView
     */
    private fun initRecycle() {
        refreshLayout.layout.setPrimaryColorsId(R.color.colorPrimary, R.color.color_white)
        // The retry does not reset CURRENT_PAGE, so it asks again for the page that failed.
        loadsir = LoadServiceInit(refreshLayout) {
            getModelDailyList()
        }
        // Pull-to-refresh resets the list to page 1. Load more increments CURRENT_PAGE before
        // requesting, so the next page is fetched.
        refreshLayout.setOnRefreshListener {
            CURRENT_PAGE = 1
            getModelDailyList()
        }
        refreshLayout.setOnLoadMoreListener {
            CURRENT_PAGE++
            getModelDailyList()
        }
        recycler.run {
            setHasFixedSize(true)
            isNestedScrollingEnabled = false
            // Two columns in a vertical staggered grid. Nested scrolling is off, so the refresh
            // layout handles the scrolling gestures.
            layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
            adapter = mAdapter
        }
        // Opens ModelDetailActivity, passing the tapped entry's id under the "id" extra key.
        mAdapter.setOnItemClickListener { adapter, _, position ->
            val item = adapter.getItem(position) as DailyBean.Data
            val bundle = Bundle()
            bundle.putInt("id", item.id)
            startActivity(Intent(this@ModelListActivity, ModelDetailActivity::class.java).putExtras(bundle))
        }
    }

    /**
     * 初始化定位
     */
    private fun initPermission() {
        // Asks for coarse and fine location together. RxPermissions emits true only when every
        // requested permission is granted.
        val rxPermissions = RxPermissions(this)
        rxPermissions
                .request(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                .subscribe(Consumer {
                    if (it) {

                        // The listener is registered before start() so the first fix reaches it.
                        mLocationClient = LocationClient(applicationContext)
                        mLocationClient!!.registerLocationListener(object : BDAbstractLocationListener() {
                            override fun onReceiveLocation(p0: BDLocation?) {
                                // A fix that names no city is skipped.
                                if (p0?.city != null) {
                                    // The located city fills both the default passed to the city
                                    // picker and the city filter, and the list reloads from page 1.
                                    mLocation = p0.city
                                    mCity = p0.city
                                    city_tv.text = mCity
                                    CURRENT_PAGE = 1
                                    getModelDailyList()
                                }
                            }
                        })
                        // The address is requested because the listener reads the city from the
                        // fix and skips any fix without one.
                        val option = LocationClientOption()
                        option.setIsNeedAddress(true)
                        option.setNeedNewVersionRgc(true)
                        mLocationClient!!.locOption = option
                        // The client keeps running until onDestroy stops it, so a later fix that
                        // carries a city sets the filter again and reloads page 1.
                        mLocationClient!!.start()
                    } else {
                        // When permission is refused there is no location client, and the list
                        // stays unfiltered by city until one is picked.
                        showToast(this, "拒绝权限")
                    }
                })
    }

    /**
     * 初始化标签
     */
    private fun initLabel(list: ArrayList<LabelBean.Data>) {
        // Each label is shown as a TextView inflated from item_model_list_label, with the label's
        // name as its text.
        val labelAdapter = object : TagAdapter<LabelBean.Data>(list) {
            override fun getView(parent: FlowLayout?, position: Int, t: LabelBean.Data?): View {
                val textView = LayoutInflater.from(flowType.context).inflate(R.layout.item_model_list_label, parent, false) as TextView
                textView.text = t!!.name
                return textView
            }
        }
        flowType.run {
            adapter = labelAdapter
            // Only one label can be selected at a time. A tap replaces mCategoryId, tapping the
            // selected label again clears it, and the list reloads from page 1.
            setMaxSelectCount(1)
            setOnTagClickListener { _, position, _ ->
                mCategoryId = if (mCategoryId == list[position].id) 0 else list[position].id
                CURRENT_PAGE = 1
                getModelDailyList()
                true
            }
        }
    }

    /**
     * 显示frameLayout
     * type 1代表评分，2代表销量，3代表热度
     */
    private fun showFrameLayout(type: Int) {
        // With the panel hidden, a tap shows it and records the tapped type. Example: tapping
        // rb_score opens the panel with mClickWhichRb 1, and tapping rb_score again closes it.
        if (sort_type_lay.visibility == View.VISIBLE) {
            if (mClickWhichRb == type) {
                sort_type_lay.visibility = View.GONE
            } else {
                sort_type_lay.visibility = View.VISIBLE
            }
        } else {
            sort_type_lay.visibility = View.VISIBLE
            mClickWhichRb = type
        }
        // high_to_low and low_to_high are shared by all three buttons, so their colors and click
        // listeners are set again for the type that opened the panel. Pink marks the current mSort
        // when it lies in this type's pair. Example: with mSort 4, type 2 turns low_to_high pink,
        // while type 1 leaves both white.
        when (type) {
            1 -> {
                when (mSort) {
                    1 -> {
                        high_to_low.setTextColor(resources.getColor(R.color.color_pink))
                        low_to_high.setTextColor(resources.getColor(R.color.color_white))
                    }
                    2 -> {
                        high_to_low.setTextColor(resources.getColor(R.color.color_white))
                        low_to_high.setTextColor(resources.getColor(R.color.color_pink))
                    }
                    else -> {
                        high_to_low.setTextColor(resources.getColor(R.color.color_white))
                        low_to_high.setTextColor(resources.getColor(R.color.color_white))
                    }
                }
                // Each choice stores its mSort value, then initRbText relabels the buttons and
                // hides the panel before page 1 is reloaded.
                high_to_low.setOnClickListener {
                    mSort = 1
                    initRbText()
                    CURRENT_PAGE = 1
                    getModelDailyList()
                }
                low_to_high.setOnClickListener {
                    mSort = 2
                    initRbText()
                    CURRENT_PAGE = 1
                    getModelDailyList()
                }
            }
            2 -> {
                when (mSort) {
                    3 -> {
                        high_to_low.setTextColor(resources.getColor(R.color.color_pink))
                        low_to_high.setTextColor(resources.getColor(R.color.color_white))
                    }
                    4 -> {
                        high_to_low.setTextColor(resources.getColor(R.color.color_white))
                        low_to_high.setTextColor(resources.getColor(R.color.color_pink))
                    }
                    else -> {
                        high_to_low.setTextColor(resources.getColor(R.color.color_white))
                        low_to_high.setTextColor(resources.getColor(R.color.color_white))
                    }
                }
                high_to_low.setOnClickListener {
                    mSort = 3
                    initRbText()
                    CURRENT_PAGE = 1
                    getModelDailyList()
                }
                low_to_high.setOnClickListener {
                    mSort = 4
                    initRbText()
                    CURRENT_PAGE = 1
                    getModelDailyList()
                }
            }
            3 -> {
                when (mSort) {
                    5 -> {
                        high_to_low.setTextColor(resources.getColor(R.color.color_pink))
                        low_to_high.setTextColor(resources.getColor(R.color.color_white))
                    }
                    6 -> {
                        high_to_low.setTextColor(resources.getColor(R.color.color_white))
                        low_to_high.setTextColor(resources.getColor(R.color.color_pink))
                    }
                    else -> {
                        high_to_low.setTextColor(resources.getColor(R.color.color_white))
                        low_to_high.setTextColor(resources.getColor(R.color.color_white))
                    }
                }
                high_to_low.setOnClickListener {
                    mSort = 5
                    initRbText()
                    CURRENT_PAGE = 1
                    getModelDailyList()
                }
                low_to_high.setOnClickListener {
                    mSort = 6
                    initRbText()
                    CURRENT_PAGE = 1
                    getModelDailyList()
                }
            }
        }
    }

    /**
     * 排序方式点击之后设置文字颜色
     */
    private fun initRbText() {
        // The chosen button shows the direction text in pink, and the other two go back to their
        // plain labels in white. A value outside 1 to 6 matches no branch and only hides the
        // panel.
        when (mSort) {
            1, 2 -> {
                rb_score.text = if (mSort == 1) "由高到低" else "由低到高"
                rb_sale_values.text = "销量"
                rb_hot_degree.text = "热度"

                rb_score.setTextColor(resources.getColor(R.color.color_pink))
                rb_sale_values.setTextColor(resources.getColor(R.color.color_white))
                rb_hot_degree.setTextColor(resources.getColor(R.color.color_white))
            }
            3, 4 -> {
                rb_sale_values.text = if (mSort == 3) "由高到低" else "由低到高"
                rb_score.text = "评分"
                rb_hot_degree.text = "热度"

                rb_score.setTextColor(resources.getColor(R.color.color_white))
                rb_sale_values.setTextColor(resources.getColor(R.color.color_pink))
                rb_hot_degree.setTextColor(resources.getColor(R.color.color_white))
            }
            5, 6 -> {
                rb_hot_degree.text = if (mSort == 5) "由高到低" else "由低到高"
                rb_score.text = "评分"
                rb_sale_values.text = "销量"

                rb_score.setTextColor(resources.getColor(R.color.color_white))
                rb_sale_values.setTextColor(resources.getColor(R.color.color_white))
                rb_hot_degree.setTextColor(resources.getColor(R.color.color_pink))
            }
        }
        // The panel closes after every choice, whichever sort was picked.
        sort_type_lay.visibility = View.GONE
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The picker's "name" extra replaces mCity. mLocation is left as it was, so the next time
        // the picker opens it still receives the located city.
        if (requestCode == Constants.RESULT_CODE_1 && data != null) {
            mCity = data.getStringExtra("name")!!
            city_tv.text = mCity
            //选择了城市，网络请求重新获取数据
            CURRENT_PAGE = 1
            getModelDailyList()
        }
    }

    override fun onDestroy() {
        // Stops the location client, if one was created, before the activity is torn down, so no
        // further fixes trigger reloads.
        mLocationClient?.stop()
        super.onDestroy()
    }
}
