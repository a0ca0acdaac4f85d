/*
 * Builds the form for creating or editing a "daily" entry: images, title, category, labels and
 * text, posted with the device's current city. Category and label lists are fetched from the
 * server. When editing, a nonzero id makes the label callback fetch the saved entry and prefill
 * the form. Images live in two index-paired lists: server paths that are sent and URLs or paths
 * that are displayed. The image grid redraws itself after every add or delete. A separate location
 * client fills mCity in the background until the activity is destroyed.
 */
package com.talnovex.modelapp.ui.activity.model

import android.Manifest
import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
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
import com.talnovex.modelapp.utils.picture.PictureSelectUtils
import com.talnovex.modelapp.widget.WarpLinearLayout
import com.tbruyelle.rxpermissions2.RxPermissions
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout
import io.reactivex.functions.Consumer
import java.io.File
import java.util.ArrayList
import java.util.HashMap
import okhttp3.MediaType
import okhttp3.RequestBody

class EditDailyActivity : BaseActivity(),View.OnClickListener{
    /**
     * Zero marks a new entry; the value is sent as dynamic_id whether it is zero or not.
     */
    private var mId:Int=0 // 日常id
    private var mCategoryId=""
    /**
     * This default is what goes out as city_zip if no location fix has named a city by the time
     * the form is submitted.
     */
    var mCity="未知"
    var mLocationClient: LocationClient? = null
    /**
     * Holds every label with its isChoosed flag; isChooseLabel and goRelease read the flags, so
     * the selection state lives here rather than in the views.
     */
    var mLabelList=ArrayList<LabelBean.Data>()
    /**
     * These are the values sent to the server; index i must match index i of mImageShowList,
     * because deleting a tile removes the same index from both.
     */
    private var mImgUrlList=ArrayList<String>() // 图片列表
    private var mImageShowList=ArrayList<String>()

    override fun layoutId(): Int =R.layout.activity_release

    override fun initData() {
        loadModelCategory()
        getLabelData()
    }

    override fun initView() {
        val extras = intent.extras
        if (extras != null) {
            // A single "imgUrl" extra adds one image, but a non-null "imgUrls" list below replaces
            // the whole list, so the single image is dropped when both are passed.
            if(extras.getString("imgUrl","")!=""){
                mImgUrlList.add(extras.getString("imgUrl",""))
            }
            if(extras.getSerializable("imgUrls")!=null){
                mImgUrlList= extras.getSerializable("imgUrls") as ArrayList<String>
            }
            // Passed images are shown by their paths, keeping the two lists paired.
            mImageShowList.addAll(mImgUrlList)
            mId= extras.getInt("id")
        }
        if(mId!=0){
            val title_tv = findViewById<TextView>(R.id.title_tv)
            title_tv.text="编辑我的日常"
        }
        findViewById<ImageView>(R.id.back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.right_tv).setOnClickListener {
            // Submission only happens when isChecked passes; the image paths go out as one
            // comma-joined string, e.g. ["a.jpg","b.jpg"] becomes "a.jpg,b.jpg".
            if(isChecked()) {
                goRelease(mImgUrlList.joinToString(","))
            }
        }
        initPicker()
        setListener()
        getLocalCity()
    }



    private fun setListener(){
        findViewById<RelativeLayout>(R.id.type_lay).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when(v!!.id){
            R.id.type_lay -> {
                // The keyboard is hidden first so it does not stay over the picker wheel.
                dismissKeyboard()
                mCategoryPicker.showCityPicker()
            }
        }
    }

    private var config: CustomConfig? = null
    /**
     * The picker is built when the activity object is created, but it has no config or data until
     * initPicker sets the config and loadModelCategory fills the config's list.
     */
    private val mCategoryPicker=CustomCityPicker(this)

    private fun initPicker(){
        // The PRO wheel type shows a single level, which is why the selection callback reads only
        // the province argument as the chosen category.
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
        mCategoryPicker.setOnCustomCityPickerItemClickListener(object : OnCustomCityPickerItemClickListener(){
            override fun onSelected(
                province: CustomCityData?,
                city: CustomCityData?,
                district: CustomCityData?
            ) {
                // Both the id and the name shown come from the one chosen item, so mCategoryId
                // always matches the visible text after a selection.
                mCategoryId=province!!.id
                findViewById<TextView>(R.id.type_tv).text=province.name.trim()
                super.onSelected(province, city, district)
            }
        })
        mCategoryPicker.setCustomConfig(config)
    }

    private fun loadModelCategory(){
        showLoading()
        val params= HashMap<String,Any>()
        ApiServerResponse.getInstence().getCategoryList(params,object :
            RetrofitObserver<BaseResponse<ModelCategoryBean>>(this@EditDailyActivity) {
            override fun onSuccess(response: BaseResponse<ModelCategoryBean>?) {
                dismissLoading(null)
                val mData= ArrayList<CustomCityData>()
                // Category ids are stored as strings because CustomCityData carries its id as
                // text; goRelease sends that string as category_id.
                for (data in response!!.data.list) {
                    mData.add(CustomCityData(data.id.toString(), data.name))
                }
                // The first category is preselected so a new entry always has a category id when
                // any exist; an edited entry's saved category, if it came first, is kept.
                if(mData.isNotEmpty()&&mCategoryId.isEmpty()){
                    mCategoryId=mData[0].id
                    findViewById<TextView>(R.id.type_tv).text=mData[0].name
                }
                config?.setCityDataList(mData)
            }

            override fun onServiceError(response: BaseResponse<ModelCategoryBean>) {
                this@EditDailyActivity.showToast(response.msg)
                dismissLoading(null)
            }

            override fun onNetError(e: Throwable) {
                dismissLoading(null)
                ExceptionHandle.handleException(e)
            }
        })
    }

    // 获取标签数据
    private fun getLabelData(){
        val params= HashMap<String,Any>()
        ApiServerResponse.getInstence().getLabel(params,object :
            RetrofitObserver<BaseResponse<LabelBean>>(this@EditDailyActivity) {
            override fun onSuccess(response: BaseResponse<LabelBean>?) {
                mLabelList= response!!.data.list as ArrayList<LabelBean.Data>
                // mId of 0 means a new entry with no labels chosen, showing the passed images;
                // otherwise the saved entry is fetched to prefill the form.
                if(mId==0) {
                    initLabel(mLabelList)
                    loadSystemImg(mImageShowList)
                }else{
                    getModelDailyInfo()
                }
            }

            override fun onServiceError(response: BaseResponse<LabelBean>?) {
                this@EditDailyActivity.showToast(response!!.msg)
                dismissLoading(null)
            }

            override fun onNetError(e: Throwable) {
                dismissLoading(null)
                ExceptionHandle.handleException(e)
            }
        })
    }

    private fun getModelDailyInfo(){
        val params= HashMap<String,Any>()
        params["dynamic_id"]=mId
        ApiServerResponse.getInstence().getDailyInfo(params,object :
            RetrofitObserver<BaseResponse<DailyInfoBean>>(this@EditDailyActivity) {
            override fun onSuccess(response: BaseResponse<DailyInfoBean>?) {
                val info = response!!.data
                findViewById<EditText>(R.id.title_et).setText(info.title)
                mCategoryId=info.category.id.toString()
                findViewById<TextView>(R.id.type_tv).text=info.category.name
                findViewById<EditText>(R.id.content_et).setText(info.con)
                // Saved images are appended as pairs: the path goes to the list that is sent and
                // the full URL to the list that is displayed, keeping both lists the same length.
                for (image in info.coverimages) {
                    mImgUrlList.add(image.path)
                    mImageShowList.add(image.url)
                }
                loadSystemImg(mImageShowList)
                // The saved labels only mark matching entries of mLabelList; labels that are not
                // in the fetched list are ignored.
                setLabelList(info.label as ArrayList<DailyInfoBean.Label>)
            }

            override fun onServiceError(response: BaseResponse<DailyInfoBean>?) {
                this@EditDailyActivity.showToast(response!!.msg)
                dismissLoading(null)
            }

            override fun onNetError(e: Throwable) {
                dismissLoading(null)
                ExceptionHandle.handleException(e)
            }
        })
    }

    /**
     * Rebuilds the whole image grid from pathResult: existing tiles are removed, one tile with a
     * delete button is added per entry, and an add tile follows unless there are already four.
     */
    private fun loadSystemImg(pathResult:ArrayList<String>?) {
        if (findViewById<WarpLinearLayout>(R.id.img_flexbox).childCount > 0) {
            findViewById<WarpLinearLayout>(R.id.img_flexbox).removeAllViews()
        }
        var result = 0
        if(pathResult!=null&&pathResult.size>0) {
            result = pathResult.size
            for (i in 0 until result) {
                val view =
                    LayoutInflater.from(this@EditDailyActivity)
                        .inflate(R.layout.common_choose_img_item, null)
                val img = view.findViewById<ImageView>(R.id.img)
                val del = view.findViewById<ImageView>(R.id.del)
                Glide.with(this@EditDailyActivity).load(pathResult[i]).into(img)
                // Each delete handler captures its loop index i, removes that index from both
                // image lists and then redraws, which re-creates every handler with fresh indices.
                del.setOnClickListener {
                    pathResult.removeAt(i)
                    // This makes the display list the same object as pathResult, so the removal
                    // above is already reflected in it.
                    mImageShowList = pathResult
                    mImgUrlList.removeAt(i)
                    loadSystemImg(pathResult)
                }
                findViewById<WarpLinearLayout>(R.id.img_flexbox).addView(view)
            }
        }
        val view = LayoutInflater.from(this@EditDailyActivity)
            .inflate(R.layout.common_choose_img_add, null)
        // The add tile is hidden only at exactly four images; for example, with 2 images it
        // appears and allows up to 2 more.
        if (4 != result) {
            val choose_img = view.findViewById<RelativeLayout>(R.id.choose_img)
            findViewById<WarpLinearLayout>(R.id.img_flexbox).addView(view)
            choose_img.setOnClickListener {
                val disposable =
                    RxPermissions(this@EditDailyActivity)
                        .request(
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA
                        )
                        .subscribe(Consumer<Boolean> {
                            // The remaining capacity is passed to the photo chooser: 4 minus the
                            // current count, e.g. 1 image leaves 3 selectable.
                            val select_count = if (pathResult != null) {
                                4 - pathResult.size
                            } else {
                                4
                            }
                            // Nothing opens if any of the storage or camera permissions is
                            // refused.
                            if (it) PictureSelectUtils.ChooseSystemPhoto(
                                this@EditDailyActivity,
                                select_count
                            )
                        })
                addSubscribe(disposable)
            }
        }
    }

    /**
     * Uploads the chosen local files in one request and appends the returned server paths and
     * display URLs to the paired lists before redrawing the grid.
     */
    private fun updateImgs(paths: List<String>) {
        val files=HashMap<String,RequestBody>()
        for (i in paths.indices) {
            val file = File(paths[i])
            // The index prefix keeps the map keys distinct when two files share a name, e.g. two
            // "x.jpg" files give keys ending "0_x.jpg" and "1_x.jpg"; the text after files[] ends
            // in a filename clause for the part.
            files["files[]\"; filename=\"" + i + "_" + file.name] =
                RequestBody.create(MediaType.parse("image/jpeg"), file)
        }
        showLoading()
        ApiServerResponse.getInstence().uploadArr(files,object :
            RetrofitObserver<BaseResponse<ImageEntity>>(this@EditDailyActivity) {
            override fun onSuccess(response: BaseResponse<ImageEntity>) {
                dismissLoading(null)
                // The server returns paths as one comma-separated string but display URLs as a
                // list; the two must come back in the same order and count to keep the lists
                // paired.
                mImgUrlList.addAll(response.data.url.split(","))
                mImageShowList.addAll(response.data.all_url)
                loadSystemImg(mImageShowList)
            }

            override fun onServiceError(response: BaseResponse<ImageEntity>) {
                this@EditDailyActivity.showToast(response.msg)
                dismissLoading(null)
            }

            override fun onNetError(e: Throwable) {
                dismissLoading(null)
                ExceptionHandle.handleException(e)
            }
        })
    }



    /**
     * Collects every field into one request; dynamic_id is 0 for a new entry and the saved id when
     * editing, and the same addDaily call is used in both cases.
     */
    private fun goRelease(imgs:String){
        showLoading()
        val param=HashMap<String,Any>()
        param["dynamic_id"]=mId
        param["title"]=findViewById<EditText>(R.id.title_et).text.toString()
        param["category_id"]=mCategoryId
        param["city_zip"]=mCity
        val content=findViewById<EditText>(R.id.content_et).text.toString()
        param["content"]=content
        val labelLists=ArrayList<LabelBean.Data>()
        for (data in mLabelList) { // 获取挑选的标签内容
            if(data.isChoosed){
                labelLists.add(data)
            }
        }
        // The ids of chosen labels are joined in list order, e.g. chosen labels 3 and 7 give
        // "3,7".
        val labelIds=labelLists.joinToString(",") { it.id.toString() }
        param["label_ids"]=labelIds
        param["images"]=imgs

        ApiServerResponse.getInstence().addDaily(param,object :
            RetrofitObserver<BaseResponse<Any>>(this@EditDailyActivity) {
            override fun onSuccess(response: BaseResponse<Any>) {
                this@EditDailyActivity.showToast(response.msg)
                finish()
            }

            override fun onServiceError(response: BaseResponse<Any>) {
                this@EditDailyActivity.showToast(response.msg)
                dismiss()
            }

            override fun onNetError(e: Throwable) {
                dismiss()
                ExceptionHandle.handleException(e)
            }
        })
    }

    // 判断多个控制是否填写完整
    private fun isChecked():Boolean{
        // The checks run in order and only the first failing one shows its message: images, then
        // title, category, at least one label and finally the content.
        when{
            mImgUrlList.isEmpty()->{
                showToast("日常图片不能为空")
                return false
            }
            StringUtils.isEmpty(findViewById<EditText>(R.id.title_et).text.toString())->{
                showToast("标题不能为空")
                return false
            }
            StringUtils.isEmpty(mCategoryId)-> {
                showToast("分类不能为空")
                return false
            }
            !isChooseLabel()-> {
                showToast("请选择至少一个标签")
                return false
            }
            StringUtils.isEmpty(findViewById<EditText>(R.id.content_et).text.toString())-> {
                showToast("日常内容不能为空")
                return false
            }
            else->return true
        }
    }

    /**
     * Used when editing: each tag view is checked if its id is among the saved labels, and
     * building that view also sets the flag in mLabelList, so flags are set as the views are
     * built.
     */
    private fun setLabelList(mList:ArrayList<DailyInfoBean.Label>){
        val flowLayout = findViewById<TagFlowLayout>(R.id.flowType)
        flowLayout.adapter=object :TagAdapter<LabelBean.Data>(mLabelList){
            override fun getView(parent: FlowLayout?, position: Int, t: LabelBean.Data?): View {
                val tv =
                    LayoutInflater.from(flowLayout.context).inflate(R.layout.item_model_list_label, parent, false) as RadioButton
                tv.text=t!!.name
                for (label in mList) {
                    if(label.id==t.id){
                        tv.isChecked=true
                        mLabelList[position].isChoosed=true
                    }
                }
                return tv
            }
        }
        flowLayout.maxSelectCount=mLabelList.size
        // The first click toggles the flag and switches to initLabel(), which then draws check
        // state from the flags alone instead of the saved list.
        flowLayout.setOnTagClickListener { view, position, parent ->
            mLabelList[position].isChoosed=!mLabelList[position].isChoosed
            initLabel()
            true
        }
    }

    // 初始化标签
    private fun initLabel(){
        // Re-creates the adapter on every tag click, so each RadioButton is redrawn from the
        // current isChoosed flags.
        val flowLayout = findViewById<TagFlowLayout>(R.id.flowType)
        flowLayout.adapter=object :TagAdapter<LabelBean.Data>(mLabelList){
            override fun getView(parent: FlowLayout?, position: Int, t: LabelBean.Data?): View {
                val tv =
                    LayoutInflater.from(flowLayout.context).inflate(R.layout.item_model_list_label, parent, false) as RadioButton
                tv.text=t!!.name
                tv.isChecked=t.isChoosed
                return tv
            }
        }
        // Setting the limit to the list size lets any number of labels be selected at once.
        flowLayout.maxSelectCount=mLabelList.size
        flowLayout.setOnTagClickListener { view, position, parent ->
            mLabelList[position].isChoosed=!mLabelList[position].isChoosed
            initLabel()
            true
        }
    }

    /**
     * Used for a new entry: views are plain text with no check state set here, and clicks only
     * flip the flag in mList, which is the same list object as mLabelList when called from
     * getLabelData.
     */
    private fun initLabel(mList:ArrayList<LabelBean.Data>){
        val flowLayout = findViewById<TagFlowLayout>(R.id.flowType)
        flowLayout.adapter=object :TagAdapter<LabelBean.Data>(mList){
            override fun getView(parent: FlowLayout?, position: Int, t: LabelBean.Data?): View {
                val tv =
                    LayoutInflater.from(flowLayout.context).inflate(R.layout.item_model_list_label, parent, false) as TextView
                tv.text=t!!.name
                return tv
            }
        }
        flowLayout.maxSelectCount=mList.size
        // Unlike initLabel(), this listener does not rebuild the adapter after toggling a flag.
        flowLayout.setOnTagClickListener { view, position, parent ->
            mList[position].isChoosed=!mList[position].isChoosed
            true
        }
    }

    private fun getLocalCity(){
        // Location permission is requested on screen start; if granted, a location client is
        // started on the application context and keeps updating mCity until onDestroy stops it.
        RxPermissions(this).request(
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
        ).subscribe(Consumer { aBoolean ->
            if (aBoolean) {
                //声明LocationClient类
                mLocationClient = LocationClient(applicationContext)
                //注册监听
                mLocationClient!!.registerLocationListener(object : BDAbstractLocationListener() {
                    // Overwrites mCity on every fix that names a city, so the latest city is the
                    // one sent.
                    override fun onReceiveLocation(location: BDLocation?) {
                        if (null != location?.city) {
                            mCity=location.city
                            Log.d("TAG",mCity)
                        }
                    }
                })
                val option = LocationClientOption()
                // Address data must be requested, because without it the fix carries no city and
                // mCity stays at its default.
                option.setIsNeedAddress(true)
                //设置是否需要最新版本的地址信息
                option.setNeedNewVersionRgc(true)
                mLocationClient!!.locOption = option
                mLocationClient!!.start()
            } else {
                // Refusing location closes the form, so no entry can be posted without granting
                // location.
                finish()
                showToast("请同意定位权限")
            }
        })
    }
    override fun start() {

    }

    override fun onDestroy() {
        // The client was started with the application context, so it is stopped here to end
        // updates when this screen is destroyed.
        mLocationClient?.stop()
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 1 with data is handled; any exception while reading the picker result
        // is printed and the selection is dropped.
        if(requestCode==1&&data!=null){
            try {
                val selectList = PictureSelector.obtainMultipleResult(data)
                if (selectList != null && selectList.isNotEmpty()) {
                    val pathList=ArrayList<String>()
                    for (media in selectList) {
                        // Each item's cutPath is uploaded, so the file that is sent is the one at
                        // that path.
                        pathList.add(media.cutPath)
                    }
                    updateImgs(pathList)
                }
            }catch (e:Exception){
                e.printStackTrace()
            }
        }
    }


    // 检查标签是否选择状态
    private fun isChooseLabel():Boolean{
        // Returns true at the first chosen label, so an empty label list counts as no selection
        // and blocks submission.
        for (data in mLabelList) {
            if(data.isChoosed){
                return true
            }
        }
        return false
    }

    /**
     * Only acts when some view has focus; with no focused view there is no window token to hide
     * the keyboard from.
     */
    private fun dismissKeyboard() {
        val view = this.currentFocus
        if (view != null) {
            val imm = this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            if (imm.isActive) {
                imm.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            }
        }
    }
}
