/*
 * Lets the user pick a province, city and area on three NumberPicker wheels, filled from a
 * province list fetched once when the view is built. Only the province list is kept, in
 * mProvinces. The city and area lists are worked out again from the current wheel values each time
 * they are needed. So any change to an upper wheel refills every wheel below it through showCities
 * and showAreas. Confirming reads the three chosen entries back the same way and hands their names
 * and ids to the listener; cancel only forwards to it.
 */
package com.talnovex.modelapp.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView
import com.talnovex.modelapp.R
import com.talnovex.modelapp.base.BaseActivity
import com.talnovex.modelapp.bean.ProvinceListEntity
import com.talnovex.modelapp.net.ApiServerResponse
import com.talnovex.modelapp.net.BaseResponse
import com.talnovex.modelapp.net.RetrofitObserver
import com.talnovex.modelapp.net.exception.ExceptionHandle
import com.talnovex.modelapp.showToast

/**
 * 省市区选择：three wheels fed by index/areaList; the city and area wheels follow the wheel above.
 */
class PickerAddressView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    interface OnAddressPickerSureListener {
        /**
         * address, province and city are the names of the chosen province, city and area, so
         * joined in order they read as the full address; a level without entries gives "" and 0.
         */
        fun onSureClick(address: String, province: String, city: String, provinceId: Int, cityId: Int, areaId: Int)

        fun onCancelClick()
    }

    private var mListener: OnAddressPickerSureListener? = null
    /**
     * Stays empty until the request succeeds; until then selected gives null for the province, so
     * sure returns without calling the listener.
     */
    private var mProvinces: List<ProvinceListEntity.Area> = listOf()
    private val mProvincePicker: NumberPicker
    private val mCityPicker: NumberPicker
    private val mAreaPicker: NumberPicker

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.view_picker_address, this, true)
        mProvincePicker = findViewById(R.id.np_province)
        mCityPicker = findViewById(R.id.np_city)
        mAreaPicker = findViewById(R.id.np_area)
        for (picker in listOf(mProvincePicker, mCityPicker, mAreaPicker)) {
            // Blocking descendant focus keeps each picker's inner edit field from taking focus, so
            // values change only by scrolling.
            picker.descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS
            picker.wrapSelectorWheel = false
        }
        // A new province refills the city wheel and then the area wheel; a new city refills only
        // the area wheel.
        mProvincePicker.setOnValueChangedListener { _, _, _ -> showCities() }
        mCityPicker.setOnValueChangedListener { _, _, _ -> showAreas() }
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener { mListener?.onCancelClick() }
        findViewById<TextView>(R.id.tv_sure).setOnClickListener { sure() }
        loadData()
    }

    fun setOnAddressPickerSure(listener: OnAddressPickerSureListener) {
        mListener = listener
    }

    private fun loadData() {
        // RetrofitObserver needs a BaseActivity; in any other context no request is made and the
        // wheels stay empty.
        val activity = context as? BaseActivity ?: return
        ApiServerResponse.getInstence().getProvinceList(HashMap(), object : RetrofitObserver<BaseResponse<ProvinceListEntity>>(activity) {
            override fun onSuccess(response: BaseResponse<ProvinceListEntity>) {
                mProvinces = response.data.list
                fill(mProvincePicker, mProvinces)
                showCities()
            }

            override fun onServiceError(response: BaseResponse<ProvinceListEntity>) {
                showToast(context, response.msg)
            }

            override fun onNetError(e: Throwable) {
                ExceptionHandle.handleException(e)
            }
        })
    }

    private fun fill(picker: NumberPicker, list: List<ProvinceListEntity.Area>) {
        // The old names are dropped before the range shrinks, as NumberPicker requires.
        picker.displayedValues = null
        picker.minValue = 0
        // An empty list still gets a range of one value, 0..0, shown as a single blank name; a
        // list of three names gives 0..2.
        picker.maxValue = maxOf(list.size - 1, 0)
        picker.displayedValues = if (list.isEmpty()) arrayOf("") else list.map { it.name }.toTypedArray()
        picker.value = 0
    }

    private fun selected(picker: NumberPicker, list: List<ProvinceListEntity.Area>): ProvinceListEntity.Area? {
        // coerceAtMost keeps the index inside the list; on an empty list it becomes -1, so
        // getOrNull returns null and callers fall back to an empty child list, a blank name and id
        // 0.
        return list.getOrNull(picker.value.coerceAtMost(list.size - 1))
    }

    private fun showCities() {
        fill(mCityPicker, selected(mProvincePicker, mProvinces)?.childlist ?: listOf())
        showAreas()
    }

    private fun showAreas() {
        // The cities are derived again here rather than passed from showCities, so this also works
        // when the city wheel's listener calls it alone.
        val cities = selected(mProvincePicker, mProvinces)?.childlist ?: listOf()
        fill(mAreaPicker, selected(mCityPicker, cities)?.childlist ?: listOf())
    }

    private fun sure() {
        val province = selected(mProvincePicker, mProvinces) ?: return
        val city = selected(mCityPicker, province.childlist)
        val area = selected(mAreaPicker, city?.childlist ?: listOf())
        mListener?.onSureClick(
            province.name, city?.name ?: "", area?.name ?: "",
            province.id, city?.id ?: 0, area?.id ?: 0
        )
    }
}
