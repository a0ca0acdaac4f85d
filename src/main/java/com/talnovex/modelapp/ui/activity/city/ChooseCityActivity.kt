/*
 * Lets the user pick a city and hands it back to the caller as a result with
 * Constants.RESULT_CODE_1 and "id" (the zip) and "name" extras. initView reads a passed-in city
 * name, sets up the top bar, and wires three four-column grids (location, history, hot) to lazily
 * built CityAdapters. initData fetches the city data. On success, the fetched data fills the three
 * grids. The grouped full list is flattened, its index letters go to the side bar, and it is
 * sorted for lv_contact. A tap in any list finishes the activity with that item.
 */
package com.talnovex.modelapp.ui.activity.city

import android.content.Intent

import androidx.recyclerview.widget.GridLayoutManager

import com.talnovex.modelapp.Constants
import com.talnovex.modelapp.R
import com.talnovex.modelapp.base.BaseActivity
import com.talnovex.modelapp.bean.CityBean
import com.talnovex.modelapp.net.ApiServerResponse
import com.talnovex.modelapp.net.BaseResponse
import com.talnovex.modelapp.net.RetrofitObserver
import com.talnovex.modelapp.net.exception.ExceptionHandle
import com.talnovex.modelapp.showToast
import com.talnovex.modelapp.ui.adapter.CityAdapter
import com.talnovex.modelapp.ui.adapter.home.AllCityAdapter
import com.talnovex.modelapp.widget.a_z.PinyinPhone
import com.talnovex.modelapp.widget.a_z.SideBar

import kotlinx.android.synthetic.main.activity_choose_city.*

import java.util.Collections

/**
 * 选择城市
 */
class ChooseCityActivity : BaseActivity() {

    private var adapter: AllCityAdapter? = null
    /**
     * Flattened full city list. setData replaces it with the result of filledData. The click
     * handler in setAdapter reads it by position, so it must stay the same sorted list the adapter
     * was given.
     */
    private var baseList = ArrayList<CityBean.CityData>()

    //定位城市
    private var mLocationCityName = "定位中..."
    /**
     * Holds the located-city entry at position 0, followed by the server's recommended cities.
     */
    private var mLocationList: ArrayList<CityBean.Data> = ArrayList()

    //历史
    private var mHistoryList: ArrayList<CityBean.Data> = ArrayList()

    //常用城市
    private var mHotList: ArrayList<CityBean.Data> = ArrayList()

    /**
     * Each adapter is built over its field's list. onSuccess therefore fills that list and passes
     * the same instance to setNewData.
     */
    private val mLocationAdapter by lazy { CityAdapter(1,mLocationList)}
    private val mHistoryAdapter by lazy { CityAdapter(2,mHistoryList)}
    private val mHotAdapter by lazy {  CityAdapter(3,mHotList)}



    override fun layoutId(): Int = R.layout.activity_choose_city

    override fun initData() {
        getCityList()
    }

    override fun initView() {
        intent.extras?.apply {
            // Falls back to the placeholder when "name" is absent. If there are no extras at all,
            // the field keeps its initial value.
            mLocationCityName = getString("name", "定位中...")
        }
        mTopBar.setTitle(getString(R.string.xuanzechengshi))
        mTopBar.addLeftBackImageButton().setOnClickListener {
            finish()
        }
        initRecycle()
    }

    private fun initRecycle(){
        location_rv.apply {
            setHasFixedSize(true)
            isNestedScrollingEnabled = false
            layoutManager = GridLayoutManager(this@ChooseCityActivity, 4)
            adapter = mLocationAdapter
        }
        history_rv.apply {
            setHasFixedSize(true)
            isNestedScrollingEnabled = false
            layoutManager = GridLayoutManager(this@ChooseCityActivity, 4)
            adapter = mHistoryAdapter
        }
        hot_rv.apply {
            setHasFixedSize(true)
            isNestedScrollingEnabled = false
            layoutManager = GridLayoutManager(this@ChooseCityActivity, 4)
            adapter = mHotAdapter
        }
        // The position i indexes straight into mLocationList because the adapter shows that list.
        // The history and hot handlers below follow the same pattern.
        mLocationAdapter.setOnItemClickListener { adapter, view, i ->
            var intent = Intent()
            intent.putExtra("id",mLocationList[i].zip)
            intent.putExtra("name",mLocationList[i].name)
            setResult(Constants.RESULT_CODE_1, intent)
            finish()
        }
        mHistoryAdapter.setOnItemClickListener { adapter, view, i ->
            var intent = Intent()
            intent.putExtra("id",mHistoryList[i].zip)
            intent.putExtra("name",mHistoryList[i].name)
            setResult(Constants.RESULT_CODE_1, intent)
            finish()
        }
        mHotAdapter.setOnItemClickListener { adapter, view, i ->
            var intent = Intent()
            intent.putExtra("id",mHotList[i].zip)
            intent.putExtra("name",mHotList[i].name)
            setResult(Constants.RESULT_CODE_1, intent)
            finish()
        }
    }

    /**
     * Sends an empty parameter map. The three lists are only appended to here, never cleared.
     */
    private fun getCityList(){
        showLoading()
        val map = mutableMapOf<String, Any>()
        ApiServerResponse.getInstence().getCityList(map, object : RetrofitObserver<BaseResponse<CityBean>>(this) {
            override fun onSuccess(response: BaseResponse<CityBean>) {
                dismissLoading(null)
                mLocationAdapter.apply {
                    // Added before the recommended cities so that the located city shows first.
                    mLocationList.add(CityBean.Data(mLocationCityName,true,0))
                    mLocationList.addAll(response.data.recommend)
                    setNewData(mLocationList)
                }
                mHistoryAdapter.apply {
                    mHistoryList.addAll(response.data.history)
                    setNewData(mHistoryList)
                }
                mHotAdapter.apply {
                    mHotList.addAll(response.data.hot)
                    setNewData(mHotList)
                }
                // The cast requires citylist to be an ArrayList at runtime; otherwise it throws
                // ClassCastException.
                setData(response.data.citylist as ArrayList<CityBean.CityList>)
            }

            // Shows the server's message and removes the loading indicator. The grids stay empty.
            override fun onServiceError(response: BaseResponse<CityBean>) {
                showToast(this@ChooseCityActivity,response.msg)
                dismissLoading(null)
            }

            override fun onNetError(e: Throwable) {
                dismissLoading(null)
                ExceptionHandle.handleException(e)
            }// 网络连接错误
        })
    }

    /**
     * Merges the groups in order. For example, groups [Anqing, Anshun] and [Beijing] give three
     * entries.
     */
    private fun setData(allInfo : ArrayList<CityBean.CityList>){
        baseList.clear()
        for (item in allInfo) {
            baseList.addAll(item.list)
        }
        // filledData reads baseList and returns a new list holding the same objects. As a side
        // effect, it pushes index letters to the side bar.
        baseList = filledData()
        setAdapter()
    }

    private fun setAdapter() {
        // Sorting must happen before the adapter is built, because clicks look up baseList[index]
        // on this same sorted list.
        Collections.sort(baseList, PinyinPhone())
        adapter = AllCityAdapter(this, baseList)
        lv_contact.adapter = adapter
        lv_contact.setOnItemClickListener { adapterView, view, index, l ->
            val item = baseList[index]
            var intent = Intent()
            intent.putExtra("id",item.zip)
            intent.putExtra("name",item.name)
            setResult(Constants.RESULT_CODE_1, intent)
            finish()
        }
        sidrbar.setOnTouchingLetterChangedListener {
            // Uses the first character of the touched letter. A result of -1 means no row has that
            // section, so the list does not scroll.
            val position = adapter!!.getPositionForSection(it[0])
            if (position != -1) {
                lv_contact.setSelection(position)
                sidrbar.setTextView(dialog)
            }
        }
    }

    private fun filledData(): ArrayList<CityBean.CityData> {
        val mSortList = ArrayList<CityBean.CityData>()
        val indexString = ArrayList<String>()
        for (i in baseList.indices) {
            val sortModel = baseList[i]
            val sortString = sortModel.initial
            // Only a single uppercase letter matches, so toUpperCase changes nothing here. Other
            // initials are kept in the list but left out of the index.
            if (sortString.matches("[A-Z]".toRegex())) {
                sortModel.initial = sortString.toUpperCase()
                if (!indexString.contains(sortString)) {
                    indexString.add(sortString)
                }
            }
            mSortList.add(sortModel)

        }
        // For example, initials B, A, B, # give the side-bar index [A, B].
        indexString.sort()
        sidrbar.setIndexText(indexString)
        return mSortList
    }

    /**
     * Left empty.
     */
    override fun start() {

    }


}
