/*
 * Lets the user report a post by choosing a reason, typing content and attaching up to six images.
 * The post id comes from the launching intent, the reason list comes from the server, and it is
 * shown in a one-wheel picker. The mPathResult list is shared state: the image picker's results
 * add to it, the delete buttons shrink it, and the grid is redrawn from it each time. Submitting
 * checks the input, then uploads the images, then sends the report with the returned url. The
 * activity closes only after the report call succeeds.
 */
package com.talnovex.modelapp.ui.activity.home

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.blankj.utilcode.util.StringUtils
import com.bumptech.glide.Glide
import com.lljjcoder.Interface.OnCustomCityPickerItemClickListener
import com.lljjcoder.bean.CustomCityData
import com.lljjcoder.citywheel.CustomConfig
import com.lljjcoder.style.citycustome.CustomCityPicker
import com.talnovex.modelapp.Constants
import com.talnovex.modelapp.R
import com.talnovex.modelapp.base.BaseActivity
import com.talnovex.modelapp.bean.ImageEntity
import com.talnovex.modelapp.bean.ReportReasonBean
import com.talnovex.modelapp.net.ApiServerResponse
import com.talnovex.modelapp.net.BaseResponse
import com.talnovex.modelapp.net.RetrofitObserver
import com.talnovex.modelapp.net.exception.ExceptionHandle
import com.talnovex.modelapp.showToast
import com.talnovex.modelapp.utils.picture.PictureSelectUtils
import com.talnovex.modelapp.widget.WarpLinearLayout
import com.tbruyelle.rxpermissions2.RxPermissions
import com.zhihu.matisse.Matisse

import java.io.File

import okhttp3.MediaType
import okhttp3.RequestBody

class ReportActivity : BaseActivity(), View.OnClickListener {
    /**
     * Built in initPicker and filled by loadData; while it is null, the safe call in loadData
     * drops any reasons that arrive.
     */
    private var config: CustomConfig? = null
    private val mReasonPicker = CustomCityPicker(this)
    /**
     * Paths of the chosen images, in display order; this is the list that is uploaded on submit.
     */
    private var mPathResult = ArrayList<String>()
    /**
     * Sent as dynamic_id; it stays 0 when the intent has no extras or no "id" key.
     */
    private var mId: Int = 0

    override fun layoutId(): Int = R.layout.activity_report

    override fun initData() {
        loadData()
    }

    override fun initView() {
        val extras: Bundle? = intent.extras
        if (extras != null) {
            mId = extras.getInt("id")
        }
        // Passing null draws only the add tile, with all six slots free.
        loadSystemImg(null)
        initPicker()
        findViewById<ImageView>(R.id.back).setOnClickListener(this)
        findViewById<TextView>(R.id.right_tv).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.choose_report_reason).setOnClickListener(this)

    }


    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.back -> finish()
            R.id.choose_report_reason -> mReasonPicker.showCityPicker()
            R.id.right_tv -> {
                // isChecked shows its own toast on failure, so a blocked submit just does nothing
                // here.
                if (isChecked()) {
                    updateImgs(mPathResult)
                }
            }
        }
    }

    private fun loadData() {
        // The reason list is requested with an empty parameter map.
        showLoading()
        val map = HashMap<String, Any?>()
        ApiServerResponse.getInstence().getReportReason(map, object : RetrofitObserver<BaseResponse<ReportReasonBean>>(this) {
            override fun onSuccess(response: BaseResponse<ReportReasonBean>?) {
                dismissLoading()
                val citylist = ArrayList<CustomCityData>()
                // Each returned item becomes one wheel entry with code "0" and only its name kept.
                for (i in response!!.data.list) {
                    citylist.add(CustomCityData("0", i.name))

                }
                // The first name prefills reason_tv, so a reason is set even if the picker is
                // never opened.
                if (citylist.isNotEmpty())
                    findViewById<TextView>(R.id.reason_tv).text = citylist[0].name
                config?.setCityDataList(citylist)
            }

            override fun onServiceError(response: BaseResponse<ReportReasonBean>?) {
                // The loading state is cleared on every outcome, so the screen never stays
                // blocked.
                showToast(this@ReportActivity, response!!.msg)
                dismissLoading()
            }

            override fun onNetError(e: Throwable) {
                dismissLoading()
                ExceptionHandle.handleException(e)
            }
        })
    }

    private fun loadSystemImg(pathResult: ArrayList<String>?) {
        // The grid is rebuilt from scratch on each call: first it is cleared, then one tile is
        // added per path.
        if (findViewById<WarpLinearLayout>(R.id.img_flexbox).childCount > 0) {
            findViewById<WarpLinearLayout>(R.id.img_flexbox).removeAllViews()
        }
        var count = 0
        if (pathResult != null) {
            count = pathResult.size
            pathResult.forEachIndexed { index, pathData ->
                val view = LayoutInflater.from(this).inflate(R.layout.common_choose_img_item, null)
                val userHeader = view.findViewById<ImageView>(R.id.img)
                val del = view.findViewById<ImageView>(R.id.del)
                Glide.with(this).load(pathData).into(userHeader)
                del.setOnClickListener {
                    // The tapped tile removes its own index from the same list and triggers a full
                    // redraw. The redraw rebinds every index, so later taps still match their
                    // tiles.
                    pathResult.removeAt(index)
                    mPathResult = pathResult
                    loadSystemImg(pathResult)
                }
                findViewById<WarpLinearLayout>(R.id.img_flexbox).addView(view)
            }
        }

        val view = LayoutInflater.from(this).inflate(R.layout.common_choose_img_add, null)
        // With 6 images there is no add tile; with 5 images it shows, and the picker allows 6 - 5
        // = 1 more.
        if (6 != count) {
            view.findViewById<RelativeLayout>(R.id.choose_img).let {
                findViewById<WarpLinearLayout>(R.id.img_flexbox).addView(view)
                it.setOnClickListener {
                    // The picker opens only after storage and camera permissions are granted; the
                    // subscription is handed to addSubscribe.
                    RxPermissions(this).request(Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA)
                            .subscribe { granted ->
                                // The picker may only return the free slots. With 4 images already
                                // chosen, it allows 6 - 4 = 2 more. It opens only with the rights.
                                val count: Int = if (pathResult != null) (6 - pathResult.size) else 6
                                if (granted) PictureSelectUtils.SelectSystemPhoto(this, Constants.RESULT_CODE_1, count)
                            }.let {
                                addSubscribe(it)
                            }
                }
            }
        }
    }

    override fun start() {
    }

    private fun updateImgs(paths: List<String>) {
        val map = HashMap<String, RequestBody>()
        // Each path becomes one part typed image/jpeg, whatever its real format.
        for (index in 0 until paths.size) {
            val file = File(paths[index])
            // The key carries a filename made from the index and the file name, so each part is
            // named apart, e.g. index 1 of photo.jpg gives filename "1_photo.jpg".
            map["files[]\"; filename=\"${index}_${file.name}"] = RequestBody.create(MediaType.parse("image/jpeg"), file)
        }
        showLoading()
        ApiServerResponse.getInstence().uploadArr(map, object : RetrofitObserver<BaseResponse<ImageEntity>>(this) {
            override fun onSuccess(response: BaseResponse<ImageEntity>) {
                dismissLoading()
                // The server returns a single url for the whole upload, and that url is passed on
                // as the report's images field.
                setReport(response.data.url)
            }

            override fun onServiceError(response: BaseResponse<ImageEntity>) {
                showToast(this@ReportActivity, response.msg)
                dismissLoading()

            }

            override fun onNetError(e: Throwable) {
                dismissLoading()
                ExceptionHandle.handleException(e)
            }
        })
    }

    //举报
    private fun setReport(img: String) {
        // Sends the post id, the typed content, the reason text shown on screen and the uploaded
        // url.
        showLoading()
        val map = HashMap<String, Any?>()
        map["dynamic_id"] = mId
        map["content"] = findViewById<EditText>(R.id.content_et).text.toString()
        map["reason"] = findViewById<TextView>(R.id.reason_tv).text.toString()
        map["images"] = img
        ApiServerResponse.getInstence().setReportDaily(map, object : RetrofitObserver<BaseResponse<Any>>(this) {
            override fun onSuccess(response: BaseResponse<Any>) {
                dismissLoading()
                showToast(this@ReportActivity, response.msg)
                // Only success closes the screen; on an error the input stays so the user can
                // submit again.
                finish()
            }

            override fun onServiceError(response: BaseResponse<Any>) {
                dismissLoading()
                showToast(this@ReportActivity, response.msg)

            }

            override fun onNetError(e: Throwable) {
                dismissLoading()
                ExceptionHandle.handleException(e)
            }
        })
    }

    private fun initPicker() {
        //设置选择器的一些属性，具体看 CustomCityPicker里面set方法解释
        config = CustomConfig.Builder()
                .title("举报原因")//标题
                .titleBackgroundColor("#FFFFFF")
                .confirTextColor("#E32C44")//确认按钮文字颜色
                .cancelTextColor("#9BA0A7")
                .visibleItemsCount(5)
                .provinceCyclic(false)//省份滚轮是否循环滚动
                .cityCyclic(false)//城市滚轮是否循环滚动
                .districtCyclic(false)//区县滚轮是否循环滚动
                .setCityWheelType(CustomConfig.WheelType.PRO)//显示类型，仅显示省级
                .build()

        mReasonPicker.setOnCustomCityPickerItemClickListener(object : OnCustomCityPickerItemClickListener() {
            override fun onSelected(province: CustomCityData?, city: CustomCityData?, district: CustomCityData?) {
                // The trimmed name becomes the reason text that isChecked and setReport read.
                findViewById<TextView>(R.id.reason_tv).text = (province!!.name).trim()

                super.onSelected(province, city, district)
            }
        })
        // The same config object receives the reason list later in loadData.
        mReasonPicker.setCustomConfig(config)
    }

    private fun isChecked(): Boolean {
        // The reason is checked before the content, so only one toast shows at a time.
        if (StringUtils.isEmpty(findViewById<TextView>(R.id.reason_tv).text)) {
            showToast(this, "原因不能为空")
            return false
        } else if (StringUtils.isEmpty(findViewById<EditText>(R.id.content_et).text)) {
            showToast(this, "举报内容不能为空")
            return false
        }
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results from the image picker's request code are handled here.
        if (requestCode == Constants.RESULT_CODE_1) {
            try {
                if (Matisse.obtainPathResult(data) != null) {
                    val list = Matisse.obtainPathResult(data)
                    // New paths are appended to the existing ones, e.g. 2 kept plus 3 picked gives
                    // 5 tiles and one add tile.
                    mPathResult.addAll(list)
                    loadSystemImg(mPathResult)
                }
            } catch (e: Exception) {
                // Any failure while reading the result is printed, and the grid is left as it was.
                e.printStackTrace()
            }
        }
    }

}
