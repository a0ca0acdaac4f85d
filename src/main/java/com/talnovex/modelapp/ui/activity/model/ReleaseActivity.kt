/*
 * Runs the screen for publishing a new daily or editing an existing one, with images, title,
 * category, labels, content and city. initView reads image paths and an id from the intent extras,
 * then starts location lookup, builds the category picker and draws the image grid. initData loads
 * the categories and the labels; when the id is nonzero, the label response goes on to fetch that
 * daily so its labels come preselected. Submitting validates the form, uploads the images as
 * multipart parts, and passes the returned url together with the form fields to addDaily. The
 * methods share state through mImgUrlList, mCategoryId, mCity and the isChoosed flags on
 * mLabelList.
 */
package com.talnovex.modelapp.ui.activity.model

import android.content.Context
import android.content.Intent
import android.location.Address
import android.location.Location
import android.location.LocationManager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.blankj.utilcode.util.StringUtils
import com.bumptech.glide.Glide
import com.lljjcoder.Interface.OnCustomCityPickerItemClickListener
import com.lljjcoder.bean.CustomCityData
import com.lljjcoder.citywheel.CustomConfig
import com.lljjcoder.style.citycustome.CustomCityPicker
import com.luck.picture.lib.PictureSelector
import com.talnovex.modelapp.R
import com.talnovex.modelapp.base.BaseActivity
import com.talnovex.modelapp.bean.DailyInfoBean
import com.talnovex.modelapp.bean.ImageEntity
import com.talnovex.modelapp.bean.LabelBean
import com.talnovex.modelapp.bean.ModelCategoryBean
import com.talnovex.modelapp.net.ApiServerResponse
import com.talnovex.modelapp.net.BaseResponse
import com.talnovex.modelapp.net.RetrofitObserver
import com.talnovex.modelapp.net.exception.ExceptionHandle
import com.talnovex.modelapp.showToast
import com.talnovex.modelapp.utils.AppUtils
import com.talnovex.modelapp.utils.picture.PictureSelectUtils
import com.tbruyelle.rxpermissions2.RxPermissions
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import kotlinx.android.synthetic.main.activity_release.*
import okhttp3.MediaType
import okhttp3.RequestBody
import java.io.File

class ReleaseActivity : BaseActivity(),View.OnClickListener{

    /**
     * Sent as city_zip in goRelease. It keeps this default unless a location callback that names a
     * city arrives before submit.
     */
    var mCity: String ="未知"
    /**
     * An empty value means no category is set, and isChecked rejects it. It is filled by the first
     * loaded category or by a picker selection.
     */
    private var mCategoryId:String = ""
    /**
     * Holds every label. The isChoosed flags on its elements are the only selection state that
     * isChooseLabel and goRelease read.
     */
    var mLabelList=ArrayList<LabelBean.Data>()
    /**
     * Holds the image paths shown in the grid and uploaded on submit. A delete replaces it with
     * the list the grid was drawn from, and picker results are appended to it.
     */
    private var mImgUrlList=ArrayList<String>()
    /**
     * Zero means a new daily. A nonzero value read from the "id" extra changes the title and makes
     * label loading fetch the existing daily.
     */
    private var mId:Int=0
    /**
     * Built in initPicker and handed to the picker there; loadModelCategory later stores the
     * category list on this same object.
     */
    private var config:CustomConfig?=null

    /**
     * The category picker reuses a city wheel. Only its first level is read as the category.
     */
    private val mCategoryPicker:CustomCityPicker = CustomCityPicker(this)
    override fun layoutId(): Int=R.layout.activity_release

    override fun start() {
    }

    override fun onDestroy() {
        // Null when the location permission was refused or not yet answered, so the safe call
        // skips it.
        mLocationClient?.stop()
        super.onDestroy()
    }

    /**
     * The label response decides between the new-daily and edit paths.
     */
    override fun initData() {
        loadModelCategory()
        getLabelData()
    }

    override fun initView() {
        val extras = intent.extras
        if (extras!=null)
        {
            // A single "imgUrl" extra is added first. If "imgUrls" is also present, the list is
            // replaced, so the single path is dropped.
            if (extras.getString("imgUrl","")!="")
                mImgUrlList.add(extras.getString("imgUrl","")!!)

            if (extras.getSerializable("imgUrls")!=null)
            {
                mImgUrlList = extras.getSerializable("imgUrls") as ArrayList<String>
            }

            // getInt yields 0 when the extra is absent, which keeps new-daily mode.
            mId = extras.getInt("id")
        }

        if (mId !=0)
            title_tv.text = "编辑我的日常"

        back.setOnClickListener { finish() }
        right_tv.setOnClickListener {
            // The submit chain runs in this order: validate, then updateImgs, then goRelease with
            // the uploaded url. Nothing is sent if any check fails.
            if (isChecked())
            {
                updateImgs(mImgUrlList)
            }
        }

        getLocalCity()
        initPicker()
        loadSystemImg(mImgUrlList)
        setListener()
    }

    private fun setListener(){
        type_lay.setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        // type_lay is the only view registered with this listener.
        when(view!!.id) {
            R.id.type_lay -> {
                dismissKeyboard()
                mCategoryPicker.showCityPicker()
            }
        }
    }

    /**
     * 初始化CustomCityPicker
     */
    private fun initPicker() {

        // WheelType.PRO shows a single wheel. onSelected reads only its province argument as the
        // category.
        config = CustomConfig.Builder()
                .title("请选择分类")
                .titleBackgroundColor("#FFFFFF")
                .confirTextColor("#E32C44")
                .cancelTextColor("#9BA0A7")
                .visibleItemsCount(5)
                .provinceCyclic(false)
                .cityCyclic(false)
                .districtCyclic(false)
                .setCityWheelType(CustomConfig.WheelType.PRO)
                .build()
        mCategoryPicker.setOnCustomCityPickerItemClickListener(object : OnCustomCityPickerItemClickListener() {

            override fun onSelected(province: CustomCityData?, city: CustomCityData?, district: CustomCityData?) {
                //返回结果
                mCategoryId = province!!.id
                type_tv.text=province.name.trim()
                super.onSelected(province, city, district)
            }
        })
        mCategoryPicker.setCustomConfig(config)
    }

    private fun loadModelCategory()
    {
        showLoading()
        val map = HashMap<String,Any>()

        ApiServerResponse.getInstence().getCategoryList(map, object : RetrofitObserver<BaseResponse<ModelCategoryBean>>(this){
            override fun onSuccess(response: BaseResponse<ModelCategoryBean>) {
                dismissLoading()
                val list=ArrayList<CustomCityData>()

                // Each category becomes CustomCityData(id as a string, name). After a non-empty
                // response the first category is preselected, so mCategoryId is set even if the
                // user never opens the picker.
                for (data :ModelCategoryBean.Data in response.data.list)
                {
                    list.add(CustomCityData(data.id.toString(),data.name))
                }

                if (list.isNotEmpty())
                {
                    mCategoryId = list[0].id
                    type_tv.text= list[0].name
                }

                // If config is still null here, the list is not stored anywhere.
                config?.setCityDataList(list)
            }

            override fun onServiceError(response: BaseResponse<ModelCategoryBean>) {
                showToast(this@ReleaseActivity,response.msg)
                dismissLoading()
            }

            override fun onNetError(e: Throwable) {
                dismissLoading()
                ExceptionHandle.handleException(e)
            }
        })
    }

    private fun getLabelData()
    {
        val map = HashMap<String,Any>()

        ApiServerResponse.getInstence().getLabel(map, object : RetrofitObserver<BaseResponse<LabelBean>>(this){
            override fun onSuccess(response: BaseResponse<LabelBean>) {
                // The cast requires the parsed list to be an ArrayList.
                mLabelList = response.data.list as ArrayList<LabelBean.Data>
                // New dailies get a plain label adapter. Edit mode first fetches the daily so its
                // labels can be marked as chosen.
                if (mId==0)
                    initLabel(mLabelList)
                else
                    getModelDailyInfo()
            }

            override fun onServiceError(response: BaseResponse<LabelBean>) {
                showToast(this@ReleaseActivity,response.msg)
                dismissLoading()
            }

            override fun onNetError(e: Throwable) {
                dismissLoading()
                ExceptionHandle.handleException(e)
            }
        })
    }

    private fun getModelDailyInfo() {
        val map = HashMap<String,Any>()
        map["dynamic_id"]=mId

        ApiServerResponse.getInstence().getDailyInfo(map, object : RetrofitObserver<BaseResponse<DailyInfoBean>>(this){
            override fun onSuccess(response: BaseResponse<DailyInfoBean>) {
                // Only the labels of the existing daily are used from this response. The title,
                // content and images are not filled from it.
                setLabelList(response.data.label as ArrayList<DailyInfoBean.Label>)

            }

            override fun onServiceError(response: BaseResponse<DailyInfoBean>) {
                showToast(this@ReleaseActivity, response.msg)
                dismissLoading()
            }

            override fun onNetError(e: Throwable) {
                dismissLoading()
                ExceptionHandle.handleException(e)
            }
        })
    }

    private fun loadSystemImg(pathResult: ArrayList<String>?) {
        // The grid is rebuilt from scratch on every call, so image tiles are never duplicated.
        if (img_flexbox.childCount>0)
            img_flexbox.removeAllViews()

        val mMaxCount = 4
        var mCurrentCount = 0
        if (pathResult != null) {
            mCurrentCount = pathResult.size
            // Each delete button captures its index i. After a removal the whole grid is redrawn,
            // so the captured indices match the list again.
            for (i in 0 until mCurrentCount) {
                val view = LayoutInflater.from(this).inflate(R.layout.common_choose_img_item, null)
                val img = view.findViewById<ImageView>(R.id.img)
                val del = view.findViewById<ImageView>(R.id.del)
                Glide.with(this).load(pathResult[i]).into(img)
                del.setOnClickListener {
                    pathResult.removeAt(i)
                    // When called with mImgUrlList, pathResult is that same list, and this line
                    // keeps the field pointing at it.
                    mImgUrlList = pathResult
                    loadSystemImg(pathResult)
                }
                img_flexbox.addView(view)
            }
        }
        val addView = LayoutInflater.from(this).inflate(R.layout.common_choose_img_add, null)

        // The add tile is left out exactly when four images are present.
        if (mMaxCount != mCurrentCount) {
            val chooseImg = addView.findViewById<RelativeLayout>(R.id.choose_img)
            img_flexbox.addView(addView)
            chooseImg.setOnClickListener {
                RxPermissions(this)
                        .request(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                android.Manifest.permission.CAMERA)
                        .subscribe { granted ->
                            var maxSelectNum = mMaxCount
                            if (pathResult != null) {
                                maxSelectNum -= pathResult.size
                            }
                            // The picked images come back through onActivityResult under request
                            // code 1.
                            if (granted) PictureSelectUtils.ChooseSystemPhoto(this, maxSelectNum)
                        }.run { addSubscribe(this) }
            }
        }
    }

    private fun updateImgs(paths:MutableList<String>)
    {
        val map = HashMap<String, RequestBody>()
        for (i in paths.indices)
        {
            val file = File(paths[i])
            // Putting the quote trick into the part name adds a filename attribute to the part
            // header. For example, index 0 and a.jpg give filename 0_a.jpg. The index prefix keeps
            // the map keys distinct when two paths share a file name.
            map["files[]\"; filename=\"" + i + "_" + file.name] = RequestBody.create(MediaType.parse("image/jpeg"), file)

        }
        showLoading()

        ApiServerResponse.getInstence().uploadArr(map, object : RetrofitObserver<BaseResponse<ImageEntity>>(this){
            override fun onSuccess(response: BaseResponse<ImageEntity>) {
                dismissLoading()
                // The url field returned by the upload is sent unchanged as the images value.
                goRelease(response.data.url)
            }

            override fun onServiceError(response: BaseResponse<ImageEntity>) {
                showToast(this@ReleaseActivity,response.msg)
                dismissLoading()
            }

            override fun onNetError(e: Throwable) {
                dismissLoading()
                ExceptionHandle.handleException(e)
            }
        })
    }

    private fun goRelease(imgs:String)
    {
        showLoading()
        val map = HashMap<String,Any>()
        // mId stays 0 for a new daily; a nonzero one updates that daily.
        map["dynamic_id"]=mId
        map["title"]=title_et.text.toString()
        map["category_id"]=mCategoryId
        map["city_zip"]=mCity
        map["content"] = content_et.text.toString()
        // Only labels with isChoosed set are sent, as comma-joined ids. For example, choosing ids
        // 3 and 7 sends "3,7".
        map["label_ids"]=mLabelList.filter { it.isChoosed }.joinToString(",") { it.id.toString()}
        map["images"]=imgs
        ApiServerResponse.getInstence().addDaily(map, object : RetrofitObserver<BaseResponse<Any>>(this){
            override fun onSuccess(response: BaseResponse<Any>) {
                showToast(this@ReleaseActivity,response.msg)
                finish()
            }

            override fun onServiceError(response: BaseResponse<Any>) {
                showToast(this@ReleaseActivity,response.msg)
                dismiss()
            }

            override fun onNetError(e: Throwable) {
                dismiss()
                ExceptionHandle.handleException(e)
            }
        })
    }

    /**
     * The checks run in a fixed order. The first one that fails shows its message and stops the
     * rest, so only one toast appears.
     */
    private fun isChecked():Boolean
    {
        if (mImgUrlList.isEmpty())
        {
            showToast(this,"日常图片不能为空")
            return false
        }

        if (StringUtils.isEmpty(title_et.text.toString()))
        {
            showToast(this,"标题不能为空")
            return false
        }

        if (StringUtils.isEmpty(mCategoryId))
        {
            showToast(this,"分类不能为空")
            return false
        }

        if (!isChooseLabel())
        {
            showToast(this,"请选择至少一个标签")
            return false
        }

        if (StringUtils.isEmpty(content_et.text.toString()))
        {
            showToast(this,"日常内容不能为空")
            return false
        }

        return true
    }

    private fun setLabelList(positions: ArrayList<DailyInfoBean.Label>)
    {
        // While a view is built, labels whose id appears in the existing daily are drawn selected
        // and get their isChoosed flag set in mLabelList.
        flowType.adapter = object : TagAdapter<LabelBean.Data>(mLabelList) {
            override fun getView(parent: FlowLayout, position: Int, t: LabelBean.Data): View {
                val tv = LayoutInflater.from(flowType.context)
                        .inflate(R.layout.item_model_list_label,
                                flowType, false) as TextView
                tv.text = t.name
                positions.forEach {
                    if (it.id==t.id)
                    {
                        tv.isSelected = true;
                        mLabelList[position].isChoosed = true
                    }
                }

                return tv
            }
        }

        flowType.maxSelectCount = positions.size
        // Tapping a chosen label clears its flag. Otherwise the flag follows whether the flow
        // layout now lists the position as selected.
        flowType.setOnTagClickListener { view, position, parent ->
            if (mLabelList[position].isChoosed)
            {
                mLabelList[position].isChoosed = false
            }else
                mLabelList[position].isChoosed = position in flowType.selectedList

            true
        }
    }

    private fun initLabel(data: ArrayList<LabelBean.Data>) {
        flowType.adapter = object : TagAdapter<LabelBean.Data>(data) {
            override fun getView(parent: FlowLayout, position: Int, t: LabelBean.Data): View {
                val tv = LayoutInflater.from(flowType.context)
                        .inflate(R.layout.item_model_list_label,
                                flowType, false) as TextView
                tv.text = t.name
                return tv
            }
        }

        // In new-daily mode every label can be selected, and each tap simply flips the flag on the
        // data item.
        flowType.maxSelectCount = data.size
        flowType.setOnTagClickListener { view, position, parent ->
            if (data[position].isChoosed)
            {
                data[position].isChoosed = false
            }else
                data[position].isChoosed = true

            true
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Request code 1 carries the picker results. The cutPath of each selected media item
            // is collected.
            1 ->
                if (data != null) {
                    try {
                        val send = ArrayList<String>()
                        val selectList = PictureSelector.obtainMultipleResult(data)
                        if (selectList != null && !selectList.isEmpty()) {
                            for (media in selectList) {
                                send.add(media.cutPath)
                            }
                            // New paths are appended to the existing ones, and then the grid is
                            // redrawn with the count and the add tile recalculated.
                            mImgUrlList.addAll(send)
                            loadSystemImg(mImgUrlList)
                        }

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

        }
    }

    /**
     * Returns true as soon as any label has isChoosed set, and false when none is set or the list
     * is empty.
     */
    private fun isChooseLabel(): Boolean {
        mLabelList.forEach {
            if (it.isChoosed)
                return true
        }
        return false
    }

    //定位城市
    private var locationManager : LocationManager? = null
    private var locationProvider:String = ""
    var mLocationClient: LocationClient? = null
    private fun getLocalCity(){
        val  rxPermissions = RxPermissions(this)
        rxPermissions
                .request(android.Manifest.permission.ACCESS_COARSE_LOCATION,
                        android.Manifest.permission.ACCESS_FINE_LOCATION)
                .subscribe { granted ->
                    if (granted){
                        // Created only after both location permissions are granted. It uses the
                        // application context.
                        mLocationClient = LocationClient( applicationContext )

                        //注册监听函数
                        mLocationClient!!.registerLocationListener( object : BDAbstractLocationListener() {
                            override fun onReceiveLocation(location: BDLocation?) {
                                //此处的BDLocation为定位结果信息类，通过它的各种get方法可获取定位相关的全部结果
                                if (location?.city != null)
                                {
                                    // Overwrites the city on each location callback that names one,
                                    // so the latest city is the one submitted.
                                    mCity = location.city
                                    Log.d("TAG",mCity)
                                }

                            }
                        })

                        //设置定位参数
                        val option = LocationClientOption()
                        // Requesting address details is what lets location.city be filled in the
                        // callback.
                        option.isIsNeedAddress=true
                        option.setNeedNewVersionRgc(true)
                        mLocationClient!!.locOption = option
                        //开始定位
                        mLocationClient!!.start()

                    }else
                    {
                        // Refusing the location permissions closes this screen.
                        finish()
                        showToast(this,"请同意相关权限")
                    }
                }
    }

    /**
     * Takes the locality of the first address that AppUtils.getAddress returns for the location,
     * and stores it as mCity.
     */
    private fun setLocation(location: Location?) {
        var addresses: List<Address>? = null
        if (location!=null) {
            addresses = AppUtils.getAddress(this, location)
            val address = addresses?.get(0)

            mCity= address!!.locality
        }

    }

    //隐藏软键盘
    private fun dismissKeyboard() {
        // The keyboard is hidden only when some view has focus, since its window token is
        // required.
        val v: View? = this.currentFocus
        if (null != v) {
            val imm = this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            if (imm.isActive) {
                imm.hideSoftInputFromWindow(v.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            }
        }
    }
}
