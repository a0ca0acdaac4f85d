/*
 * Shows the signed-in user's profile, lets the user change it, and sends the changes to the server
 * through ApiServerResponse. getUserInfo fills the screen from the server when the screen first
 * loads and again whenever mUserInfo may be stale. Gender, birth date and region are picked
 * locally into the m-prefixed fields, and the confirm button submits them in one call. Nickname,
 * price and WeChat ID are edited in UserInfoEditActivity, and the isResume flag makes onResume
 * reload the profile on return. A new avatar goes through crop, upload, profile update and then a
 * reload.
 */
package com.talnovex.modelapp.ui.activity.mine

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.TimeUtils
import com.codbking.widget.DatePickDialog
import com.codbking.widget.OnSureLisener
import com.codbking.widget.bean.DateType
import com.lljjcoder.Interface.OnCustomCityPickerItemClickListener
import com.lljjcoder.bean.CustomCityData
import com.lljjcoder.citywheel.CustomConfig
import com.lljjcoder.style.citycustome.CustomCityPicker
import com.luck.picture.lib.PictureSelector
import com.talnovex.modelapp.Constants
import com.talnovex.modelapp.R
import com.talnovex.modelapp.base.BaseActivity
import com.talnovex.modelapp.bean.ImageEntity
import com.talnovex.modelapp.bean.UserInfoBean
import com.talnovex.modelapp.net.ApiServerResponse
import com.talnovex.modelapp.net.BaseResponse
import com.talnovex.modelapp.net.RetrofitObserver
import com.talnovex.modelapp.net.exception.ExceptionHandle
import com.talnovex.modelapp.showToast
import com.talnovex.modelapp.utils.AppUtils
import com.talnovex.modelapp.utils.glide.GlideUtils
import com.talnovex.modelapp.utils.picture.PictureCropUtils
import com.talnovex.modelapp.widget.PickerAddressView
import com.tbruyelle.rxpermissions2.RxPermissions
import com.zhihu.matisse.Matisse

import java.io.File
import java.util.Date

import kotlinx.android.synthetic.main.activity_user_info.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

//用户信息
class UserInfoActivity : BaseActivity(), View.OnClickListener {

    /**
     * Reuses a city-wheel picker as a one-column gender chooser; initPicker gives it a two-item
     * data list, so it must run before the first showCityPicker.
     */
    private val mSexPicker: CustomCityPicker = CustomCityPicker(this)

    private var config: CustomConfig? = null

    /**
     * The empty string means no gender was picked this session, so editUserInfo leaves gender out;
     * a gender loaded from the server is only displayed and never copied here.
     */
    private var mSexId = ""
    /**
     * Holds the birth date as a string from AppUtils.getStringDate, sent as birthday, while the
     * screen shows the age computed from it.
     */
    private var mAge = ""

    private var mAddressSelected = ""
    /**
     * A zero ID means that region level was not picked, and editUserInfo then leaves that key out
     * of the request.
     */
    private var mProvinceId = 0
    private var mCityId = 0
    private var mAreaId = 0

    private var pathResult: List<Uri>? = null

    /**
     * Starts as an empty bean and is replaced on each successful getUserInfo, so the edit screens
     * get the last loaded values.
     */
    private var mUserInfo: UserInfoBean.Userinfo = UserInfoBean.Userinfo()

    override fun layoutId(): Int {
        return R.layout.activity_user_info
    }

    override fun start() {

    }

    override fun initData() {
        getUserInfo()
    }

    override fun initView() {
        mTopBar.setTitle("个人信息")
        mTopBar.addLeftBackImageButton().setOnClickListener { finish() }
        initPicker()
        setListener()
    }

    private fun setListener() {
        user_img_lay.setOnClickListener(this)
        wx_num_lay.setOnClickListener(this)
        user_info_price_lay.setOnClickListener(this)
        nick_name_lay.setOnClickListener(this)
        age_lay.setOnClickListener(this)
        sex_lay.setOnClickListener(this)
        address_lay.setOnClickListener(this)
        confirm.setOnClickListener(this)
    }

    override fun onClick(p0: View?) {
        // Only the eight views registered in setListener reach here, so each has a matching branch
        // below.
        when (p0!!.id) {
            R.id.nick_name_lay -> {
                //修改昵称
                isResume = true
                val bundle = Bundle()
                bundle.putInt("type", 3)
                bundle.putString("info", mUserInfo.nickname)
                startActivity(Intent(this, UserInfoEditActivity::class.java).putExtras(bundle))
            }
            R.id.user_info_price_lay -> {
                //修改价格
                isResume = true
                val bundle = Bundle()
                bundle.putInt("type", 2)
                bundle.putString("info", mUserInfo.price)
                startActivity(Intent(this, UserInfoEditActivity::class.java).putExtras(bundle))
            }
            R.id.wx_num_lay -> {
                //修改微信号
                isResume = true
                val bundle = Bundle()
                bundle.putInt("type", 1)
                bundle.putString("info", mUserInfo.wechat)
                startActivity(Intent(this, UserInfoEditActivity::class.java).putExtras(bundle))
            }
            R.id.sex_lay -> {
                //修改性别
                dismissKeyboard()
                mSexPicker.showCityPicker()
            }
            R.id.address_lay -> {
                //修改地址
                dismissKeyboard()
                showAddressPicker()
            }
            R.id.age_lay -> {
                //修改年龄
                showDatePickDialog(age_tv)
            }
            R.id.confirm -> {
                //确认修改
                editUserInfo(1, "")
            }
            R.id.user_img_lay -> {
                //编辑头像
                val disposable = RxPermissions(this@UserInfoActivity).request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                    .subscribe {
                        if (it) PictureCropUtils.cropCirclePicture(this)
                    }
                addSubscribe(disposable)
            }
        }
    }

    /**
     * Builds a single-level wheel (WheelType.PRO) whose province column holds the gender options,
     * so a selection arrives as the province argument.
     */
    private fun initPicker() {
        config = CustomConfig.Builder()
            .title("请选择性别")
            .titleBackgroundColor("#FFFFFF")
            .confirTextColor("#E32C44")//确认按钮文字颜色
            .cancelTextColor("#9BA0A7")//取消按钮文字颜色
            .visibleItemsCount(5)//显示item的数量
            .provinceCyclic(false)//省级联动是否循环滚动
            .cityCyclic(false)//市级联动是否循环滚动
            .districtCyclic(false)//区级联动是否循环滚动
            .setCityWheelType(CustomConfig.WheelType.PRO)//显示类别
            .build()
        mSexPicker.setOnCustomCityPickerItemClickListener(object : OnCustomCityPickerItemClickListener() {
            override fun onSelected(province: CustomCityData?, city: CustomCityData?, district: CustomCityData?) {
                // The item ID, "0" for 女 and "1" for 男, becomes the gender value sent on confirm,
                // and its name is shown with the hint cleared.
                mSexId = province?.id!!
                sex_tv.hint = ""
                sex_tv.text = province.name.trim()
                super.onSelected(province, city, district)
            }
        })
        val arrayList = ArrayList<CustomCityData>()
        // These IDs match getUserInfo, which shows 男 for gender 1 and 女 for any other value.
        arrayList.add(CustomCityData("0", "女"))
        arrayList.add(CustomCityData("1", "男"))
        config?.setCityDataList(arrayList)//自定义数据源(联级)
        mSexPicker.setCustomConfig(config)
    }

    //年龄
    private fun showDatePickDialog(meTv: TextView) {
        val dialog = DatePickDialog(this)
        // The wheel spans 100 years and opens at 2000-01-01 until the user scrolls.
        dialog.setYearLimt(100)
        dialog.setTitle("请选择出生日期")
        dialog.setType(DateType.TYPE_YMD)
        dialog.setStartDate(TimeUtils.string2Date("2000-01-01", "yyyy-MM-dd"))
        dialog.setMessageFormat("yyyy-MM-dd")
        dialog.setOnChangeLisener(null)

        dialog.setOnSureLisener(object : OnSureLisener {
            override fun onSure(date: Date) {
                // AppUtils.getAge gives a negative age for a future date, which is rejected with a
                // toast and leaves mAge and the text unchanged.
                val age = AppUtils.getAge(this@UserInfoActivity, date)
                if (age < 0) {
                    showToast(this@UserInfoActivity, "选择的出生日期不能超过当前时间！")
                } else {
                    meTv.hint = ""
                    mAge = AppUtils.getStringDate(date)
                    meTv.text = age.toString()
                }
            }
        })
        dialog.show()
    }

    /**
     * Uploads the cropped file as a JPEG multipart part named files[]; on success the returned URL
     * is passed to editUserInfo(0, ...), which dismisses the loading shown here, while both error
     * paths dismiss it themselves.
     */
    private fun updateHeadImg(paths: String) {
        showLoading()
        val file = File(paths)
        val requestBody = RequestBody.create(MediaType.parse("image/jpeg"), file)
        val body = MultipartBody.Part.createFormData("files[]", file.name, requestBody)
        ApiServerResponse.getInstence().uploadImg(body, object : RetrofitObserver<BaseResponse<ImageEntity>>(this) {
            override fun onSuccess(t: BaseResponse<ImageEntity>) {
                editUserInfo(0, t.data.url!!)
            }

            override fun onServiceError(t: BaseResponse<ImageEntity>) {
                showToast(this@UserInfoActivity, t.msg)
                dismissLoading(null)
            }

            override fun onNetError(e: Throwable) {
                dismissLoading(null)
                ExceptionHandle.handleException(e)
            }
        })
    }

    //    1:修改年龄性别住址简介 0:修改头像 ,headUrl(头像地址)
    private fun editUserInfo(type: Int, headUrl: String) {
        val params: HashMap<String, Any> = HashMap()
        when (type) {
            0 -> {
                params["avatar"] = headUrl
            }
            1 -> {
                if (!StringUtils.isEmpty(mAge))
                    params["birthday"] = mAge
                if (!StringUtils.isEmpty(mSexId))
                    params["gender"] = mSexId
                if (mProvinceId != 0)
                    params["province"] = mProvinceId
                if (mCityId != 0)
                    params["city"] = mCityId
                if (mAreaId != 0)
                    params["area"] = mAreaId
                params["introduce"] = content_et.text.toString()
            }
        }
        ApiServerResponse.getInstence().setUserProfile(params, object : RetrofitObserver<BaseResponse<Any>>(this) {
            override fun onSuccess(t: BaseResponse<Any>) {
                showToast(this@UserInfoActivity, t.msg)
                dismissLoading(null)
                // An avatar change reloads the profile to show the new image, and a confirmed edit
                // closes the screen.
                if (type == 0) getUserInfo() else finish()
            }

            override fun onServiceError(t: BaseResponse<Any>) {
                showToast(this@UserInfoActivity, t.msg)
                dismissLoading(null)
            }

            override fun onNetError(e: Throwable) {
                dismissLoading(null)
                ExceptionHandle.handleException(e)
            }
        })
    }

    /**
     * Sends an empty parameter map and copies each text field to the view only when non-empty,
     * clearing the hint so the value replaces the placeholder; empty fields keep their hint.
     */
    internal fun getUserInfo() {
        showLoading()
        val params: HashMap<String, Any> = HashMap()
        ApiServerResponse.getInstence().getUserInfo(params, object : RetrofitObserver<BaseResponse<UserInfoBean>>(this) {
            override fun onSuccess(t: BaseResponse<UserInfoBean>) {
                dismissLoading(null)
                mUserInfo = t.data.userinfo
                if (!StringUtils.isEmpty(mUserInfo.wechat)) {
                    wx_num_tv.hint = ""
                    wx_num_tv.text = mUserInfo.wechat
                }
                if (!StringUtils.isEmpty(mUserInfo.price)) {
                    price_tv.hint = ""
                    price_tv.text = mUserInfo.price
                }
                if (!StringUtils.isEmpty(mUserInfo.nickname)) {
                    nick_name.hint = ""
                    nick_name.text = mUserInfo.nickname
                }
                if (!StringUtils.isEmpty(mUserInfo.age)) {
                    age_tv.hint = ""
                    age_tv.text = mUserInfo.age
                }
                if (!StringUtils.isEmpty(mUserInfo.city_info.mergename)) {
                    address_tv.hint = ""
                    address_tv.text = mUserInfo.city_info.mergename
                }
                if (!StringUtils.isEmpty(mUserInfo.introduce)) {
                    content_et.setText(mUserInfo.introduce)
                }
                // Unlike the other fields this is set with no emptiness check, so any gender value
                // other than 1 is shown as 女.
                sex_tv.text = if (mUserInfo.gender == 1) "男" else "女"
                //加载头像
                GlideUtils.showImageView(this@UserInfoActivity, R.mipmap.ic_photo, mUserInfo.avatar, user_img)
            }

            override fun onServiceError(t: BaseResponse<UserInfoBean>) {
                showToast(this@UserInfoActivity, t.msg)
                dismissLoading(null)
            }

            override fun onNetError(e: Throwable) {
                dismissLoading(null)
                ExceptionHandle.handleException(e)
            }
        })
    }

    //获取地址列表
    private fun showAddressPicker() {
        // Builds a new full-screen popup on each call; the picker's sure callback keeps the three
        // region IDs for confirm and shows the joined names, and both buttons close the popup.
        val popWindow = PopupWindow(this)
        val contentView = LayoutInflater.from(this).inflate(R.layout.pop_address_picker, null, false)
        val layout: RelativeLayout = contentView.findViewById(R.id.first_lay)
        val addressPv: PickerAddressView = contentView.findViewById(R.id.apvAddress)
        addressPv.setOnAddressPickerSure(object : PickerAddressView.OnAddressPickerSureListener {
            override fun onSureClick(address: String, province: String, city: String, provinceId: Int, cityId: Int, areaId: Int) {
                mProvinceId = provinceId
                mCityId = cityId
                mAreaId = areaId
                address_tv.hint = ""
                address_tv.text = address + province + city
                popWindow.dismiss()
            }

            override fun onCancelClick() {
                popWindow.dismiss()
            }

        })
        popWindow.contentView = contentView
        popWindow.width = ViewGroup.LayoutParams.MATCH_PARENT
        popWindow.height = ViewGroup.LayoutParams.MATCH_PARENT
        popWindow.showAtLocation(layout, Gravity.END, 0, 0)
    }

    /**
     * Constants.RESULT_CODE_1 results are read with Matisse and only kept in pathResult. Request
     * code 1 is read as a PictureSelector result, and the first item's cropped path starts the
     * avatar upload. Parse failures are caught and printed rather than thrown.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == Constants.RESULT_CODE_1) {
            //返回头像
            try {
                if (Matisse.obtainPathResult(data) != null) {
                    val mSelected = Matisse.obtainResult(data)
                    pathResult = mSelected
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else if (requestCode == 1) {
            data?.let {
                try {
                    val selectList = PictureSelector.obtainMultipleResult(it)
                    if (!selectList.isNullOrEmpty()) {
                        updateHeadImg(selectList[0].cutPath)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    private fun dismissKeyboard() {
        // With no focused view there is no window token to pass, so nothing is hidden.
        val v = currentFocus
        if (v != null) {
            val manager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            if (manager.isActive) {
                manager.hideSoftInputFromWindow(v.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            }
        }
    }

    /**
     * Set only by the three edit launches in onClick, so a first resume or a return from pickers
     * does not trigger another fetch.
     */
    private var isResume = false

    override fun onResume() {
        super.onResume()
        if (isResume) getUserInfo()
        // Cleared after each check so one return from the editor causes only one reload.
        isResume = false
    }
}
