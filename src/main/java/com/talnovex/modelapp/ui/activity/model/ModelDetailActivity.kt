/*
 * Shows one daily post, loaded by the id passed in the intent, with its author's profile, an image
 * banner, tags, the follow state and a paid unlock of the author's contact details. initData calls
 * getModelDailyInfo, whose success stores the result in mModelInfo and fills the views. Following,
 * a successful payment and returning from the editor all call initData again, so the screen is
 * redrawn from fresh server data. The unlock path runs getUserInfo, then PayTypeDialog, then pay,
 * then wxPay or aliPay. Payment results come back as RxBus events to payFinish or getWXPayResult,
 * which reload on success. A viewer whose session uid matches the author gets an edit/delete menu;
 * any other viewer gets a report button.
 */
package com.talnovex.modelapp.ui.activity.model

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import cc.shinichi.library.ImagePreview
import cc.shinichi.library.bean.ImageInfo
import com.alipay.sdk.app.PayTask
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.talnovex.modelapp.R
import com.talnovex.modelapp.base.BaseActivity
import com.talnovex.modelapp.base.UserSession
import com.talnovex.modelapp.bean.DailyInfoBean
import com.talnovex.modelapp.bean.LabelBean
import com.talnovex.modelapp.bean.PayBean
import com.talnovex.modelapp.bean.UserInfoBean
import com.talnovex.modelapp.event.PayEvent
import com.talnovex.modelapp.event.WXPayEvent
import com.talnovex.modelapp.net.ApiServerResponse
import com.talnovex.modelapp.net.BaseResponse
import com.talnovex.modelapp.net.RetrofitObserver
import com.talnovex.modelapp.net.exception.ExceptionHandle
import com.talnovex.modelapp.ui.activity.home.ModelHomePageActivity
import com.talnovex.modelapp.ui.activity.home.ReportActivity
import com.talnovex.modelapp.ui.dialog.HintDialog
import com.talnovex.modelapp.ui.dialog.HintLoginDialog
import com.talnovex.modelapp.ui.dialog.PayTypeDialog
import com.talnovex.modelapp.ui.dialog.ShowModelInfoDialog
import com.talnovex.modelapp.utils.BannerImageLoader
import com.talnovex.modelapp.utils.glide.GlideUtils
import com.talnovex.modelapp.widget.WarpLinearLayout
import com.talnovex.modelapp.isLogin
import com.talnovex.modelapp.showToast
import com.talnovex.modelapp.wxPay
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.youth.banner.Banner
import com.youth.banner.BannerConfig
import com.youth.banner.Transformer

class ModelDetailActivity : BaseActivity(), View.OnClickListener {
    override fun layoutId(): Int {
        return R.layout.activity_model_detail
    }

    override fun start() {

    }

    /**
     * Besides the first call, follow, pay, payFinish, getWXPayResult and onResume call this again,
     * so each call refetches the post and repaints from the new mModelInfo.
     */
    override fun initData() {
        getModelDailyInfo()
    }

    override fun initView() {

        // Both extras default to 0 when absent. With no extras at all, mType and mId keep their
        // initial 0, so the post is requested with dynamic_id 0.
        val bundle = intent.extras
        if (bundle != null) {
            mType = bundle.getInt("type", 0)
            mId = bundle.getInt("id", 0)
        }

        // For mType 1 the follow layout is hidden. Either title is temporary: it is replaced by
        // the nickname plus "的日常" once the data loads.
        if (mType == 1) {
            mTopBar.setTitle("我的日常")
            findViewById<LinearLayout>(R.id.follow_lay).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.follow_lay).visibility = View.VISIBLE
            mTopBar.setTitle("日常")
        }

        mTopBar.addLeftBackImageButton().setOnClickListener { finish() }
        findViewById<TextView>(R.id.follow_tv).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.get_model_info_lay).setOnClickListener(this)
        findViewById<QMUIRadiusImageView>(R.id.photo_img).setOnClickListener(this)
        findViewById<TextView>(R.id.name_tv).setOnClickListener(this)
        findViewById<TextView>(R.id.fans_tv).setOnClickListener(this)
        findViewById<TextView>(R.id.age_num_tv).setOnClickListener(this)
        findViewById<TextView>(R.id.address_tv).setOnClickListener(this)
    }


    /**
     * One handler serves every view registered in initView. The profile fields open the author's
     * home page by user_id. Follow and unlock first require login and otherwise show
     * HintLoginDialog.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.name_tv, R.id.fans_tv, R.id.age_num_tv, R.id.address_tv, R.id.photo_img -> startActivity(
                Intent(this, ModelHomePageActivity::class.java).putExtra("id", mModelInfo.user_id)
            )
            R.id.follow_tv -> {
                if (isLogin(this)) {
                    setFollow()
                } else {
                    HintLoginDialog(this).show()
                }
            }
            R.id.get_model_info_lay -> {
                if (isLogin(this)) {
                    // ispay 0 means the details are not yet unlocked, so the code goes through the
                    // real-name check and payment. Otherwise the wechat and mobile values already
                    // in mModelInfo.user are shown directly.
                    if (mModelInfo.ispay == 0) {
                        getUserInfo()
                    } else {
                        ShowModelInfoDialog(this, mModelInfo.user.wechat, mModelInfo.user.mobile).show()
                    }
                } else {
                    HintLoginDialog(this).show()
                }
            }
        }
    }

    /**
     * Holds the latest post returned by getDailyInfo and is replaced whole on each load. The click
     * handlers and the follow and pay requests read it, so they act on the most recently loaded
     * data.
     */
    var mModelInfo = DailyInfoBean()

    /**
     * Requests the post with dynamic_id = mId and add = 1, then binds the result to the views. On
     * a server or network error it shows the error and finishes the activity, because there is
     * nothing to display.
     */
    private fun getModelDailyInfo() {
        val params = HashMap<String, Any>()
        params["dynamic_id"] = mId
        params["add"] = 1
        ApiServerResponse.getInstence()
            .getDailyInfo(params, object : RetrofitObserver<BaseResponse<DailyInfoBean>>(this@ModelDetailActivity) {
                override fun onSuccess(response: BaseResponse<DailyInfoBean>) {
                    mModelInfo = response.data
                    val modelInfo = response.data

                    // Runs on every load, but the isShowBtn check inside lets it add top bar
                    // buttons only once.
                    initRightBtn()

                    mTopBar.setTitle(modelInfo.user.nickname + "的日常")
                    findViewById<TextView>(R.id.name_tv).text = modelInfo.user.nickname
                    // age_num_tv shows the fan count. The real age goes to age_tv, which keeps its
                    // layout text when age is empty.
                    findViewById<TextView>(R.id.age_num_tv).text = modelInfo.user.fans.toString()
                    findViewById<TextView>(R.id.address_tv).text = modelInfo.user.city_info.mergename

                    findViewById<TextView>(R.id.title_tv).text = modelInfo.title
                    findViewById<TextView>(R.id.des_tv).text = modelInfo.con
                    findViewById<TextView>(R.id.release_info_tv).text = modelInfo.createtime_line + "发布于" + modelInfo.user.city_info.city
                    findViewById<TextView>(R.id.page_view_tv).text = "浏览量" + modelInfo.views.toString()
                    if (!StringUtils.isEmpty(modelInfo.user.age)) {
                        findViewById<TextView>(R.id.age_tv).text = modelInfo.user.age + "岁"
                    }
                    // gender 0 picks the nv icon; any other value picks nan.
                    if (modelInfo.user.gender == 0) {
                        findViewById<ImageView>(R.id.sex_img).setImageResource(R.mipmap.nv)
                    } else {
                        findViewById<ImageView>(R.id.sex_img).setImageResource(R.mipmap.nan)
                    }

                    if (response.data.isfollow == 0) findViewById<TextView>(R.id.follow_tv).text = "关注"
                    else findViewById<TextView>(R.id.follow_tv).text = "已关注"

                    // Unpaid shows the price after "￥" on the unlock button. Paid changes the
                    // label to "查看模特信息" and hides the getModel_info_tv hint.
                    if (response.data.ispay == 0) {
                        findViewById<TextView>(R.id.mobi_tv).text = "￥" + mModelInfo.user.price
                    } else {
                        findViewById<TextView>(R.id.mobi_tv).text = "查看模特信息"
                        findViewById<TextView>(R.id.getModel_info_tv).visibility = View.GONE
                    }
                    GlideUtils.showImageView(this@ModelDetailActivity, R.mipmap.ic_photo, modelInfo.user.avatar, findViewById<QMUIRadiusImageView>(R.id.photo_img))
                    initBanner(findViewById(R.id.banner), response.data.coverimages as ArrayList<DailyInfoBean.Coverimage>)
                    setLabelList(response.data.label as ArrayList<DailyInfoBean.Label>)

                }

                override fun onServiceError(response: BaseResponse<DailyInfoBean>) {
                    showToast(this@ModelDetailActivity, response.msg)
                    finish()
                    dismissLoading()
                }

                override fun onNetError(e: Throwable) {
                    dismissLoading()
                    finish()
                    ExceptionHandle.handleException(e)
                }
            })
    }

    /**
     * Fetches the current user's profile to gate payment. If isrealname is 0, it shows HintDialog
     * type 2 and stops. Otherwise it builds a PayTypeDialog from the post's price, payinfo.score
     * and payinfo.dis_amount, and passes the chosen type to pay.
     */
    private fun getUserInfo() {
        showLoading()
        val params = HashMap<String, Any>()
        ApiServerResponse.getInstence().getUserInfo(params, object : RetrofitObserver<BaseResponse<UserInfoBean>>(this) {
            override fun onSuccess(response: BaseResponse<UserInfoBean>) {
                dismissLoading()
                if (response.data.userinfo.isrealname == 0) {
                    HintDialog(this@ModelDetailActivity, 2).show()
                } else {
                    val dialog = PayTypeDialog(this@ModelDetailActivity, mModelInfo.user.price, mModelInfo.payinfo.score, mModelInfo.payinfo.dis_amount)
                    dialog.setPayTypeDialogClick(object : PayTypeDialog.PayTypeDialogClick {
                        override fun click(type: Int, isUseWallet: Boolean) {
                            pay(type)
                        }
                    })
                    dialog.show()
                }
            }

            override fun onServiceError(response: BaseResponse<UserInfoBean>) {
                showToast(this@ModelDetailActivity, response.msg)
                dismissLoading()
            }

            override fun onNetError(e: Throwable) {
                dismissLoading()
                ExceptionHandle.handleException(e)
            }
        })
    }


    private var isShowBtn = false //是否显示过后面的按钮
    private var mType = 0 //1 为我的日常
    private var mId: Int = 0 //日常ID

    private fun initRightBtn() {
        if (isShowBtn) return
        // Compares the session uid string with the author's user_id turned into a string. A
        // mismatch means the viewer is not the author, who then gets a report button. That button
        // still checks login and passes the post id mId to ReportActivity.
        if (UserSession.getInstance().getUId(this) !=mModelInfo.user_id.toString()) {//不是本人,显示举报
            mTopBar.addRightTextButton(getString(R.string.jubao), R.id.right).setOnClickListener {
                if (isLogin(this@ModelDetailActivity)) {
                    startActivity(Intent(this@ModelDetailActivity, ReportActivity::class.java).putExtra("id", mId))
                } else {
                    HintLoginDialog(this@ModelDetailActivity).show()
                }
            }
        } else { //显示更多
            // The button is kept in mRightBtn because showPop anchors the menu to it.
            mRightBtn = mTopBar.addRightImageButton(R.mipmap.icon_menu, R.id.right)
            mRightBtn!!.setOnClickListener { showPop() }
        }
        isShowBtn = true
    }

    private var mRightBtn: QMUIAlphaImageButton? = null
    /**
     * One PopupWindow is reused. showPop inflates a new content view on each call, so the edit and
     * delete listeners bind to the new views.
     */
    private var mPopupWindow: PopupWindow = PopupWindow()

    /**
     * A transparent background, plus focusable and outside-touchable, lets a tap outside close the
     * menu. It drops down from the menu button, shifted 100 px left and 20 px down.
     */
    private fun showPop() {
        mPopupWindow.contentView = LayoutInflater.from(this).inflate(R.layout.item_menu_pop, null)
        mPopupWindow.width = ViewGroup.LayoutParams.WRAP_CONTENT
        mPopupWindow.height = ViewGroup.LayoutParams.WRAP_CONTENT
        mPopupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        mPopupWindow.isFocusable = true
        mPopupWindow.isTouchable = true
        mPopupWindow.isOutsideTouchable = true
        mPopupWindow.showAsDropDown(mRightBtn, -100, 20)

        val edit_tv = mPopupWindow.contentView.findViewById<TextView>(R.id.edit_tv)
        val delete_tv = mPopupWindow.contentView.findViewById<TextView>(R.id.delete_tv)

        edit_tv.setOnClickListener {
            // Must be set before the editor starts, so that onResume refetches the edited post on
            // return.
            mIsOnResume = true
            startActivity(Intent(this, EditDailyActivity::class.java).putExtra("id", mId))
        }
        delete_tv.setOnClickListener {
            deleteDaily(mId)
        }
    }


    /**
     * Requests labels with empty params. On failure it shows the server message or handles the
     * error and hides the loading indicator.
     */
    private fun getModelLabel() {
        val params = HashMap<String, Any>()
        ApiServerResponse.getInstence().getLabel(params, object : RetrofitObserver<BaseResponse<LabelBean>>(this) {
            override fun onSuccess(response: BaseResponse<LabelBean>) {


            }

            override fun onServiceError(response: BaseResponse<LabelBean>) {
                showToast(this@ModelDetailActivity, response.msg)
                dismissLoading()
            }

            override fun onNetError(e: Throwable) {
                dismissLoading()
                ExceptionHandle.handleException(e)
            }

        })
    }

    /**
     * 关注或取消关注
     */
    private fun setFollow() {
        // isfollow 0 follows at once; otherwise the user must confirm first. follow() sends the
        // same request in both cases, and the new state comes from the reload it triggers.
        if (mModelInfo.isfollow == 0) {//未关注
            follow()
        } else { //已关注 提示是否取消关注
            QMUIDialog.MessageDialogBuilder(this)
                    .setMessage("是否取消关注")
                    .addAction("取消") { dialog, _ -> dialog.dismiss() }
                    .addAction(0, "确定", QMUIDialogAction.ACTION_PROP_NEGATIVE) { dialog, _ ->
                        dialog.dismiss()
                        follow()
                    }
                    .create(R.style.QMUI_Dialog).show()
        }
    }

    /**
     * Posts the author's user_id. On success it shows the server message and calls initData, which
     * refreshes the isfollow value that the next tap depends on.
     */
    private fun follow() {
        showLoading()
        val params = HashMap<String, Any>()
        params["user_id"] = mModelInfo.user_id
        ApiServerResponse.getInstence()
            .setFollow(params, object : RetrofitObserver<BaseResponse<Any>>(this) {
                override fun onSuccess(response: BaseResponse<Any>) {
                    showToast(this@ModelDetailActivity, response.msg)
                    initData()
                }

                override fun onServiceError(response: BaseResponse<Any>) {
                    showToast(this@ModelDetailActivity, response.msg)
                    dismiss()
                }

                override fun onNetError(e: Throwable) {
                    dismiss()
                    ExceptionHandle.handleException(e)
                }
            })
    }


    /**
     * Clears the wrap layout before inflating one item per label, so reloads do not duplicate
     * tags. A null list leaves the row empty.
     */
    private fun setLabelList(labelList: ArrayList<DailyInfoBean.Label>?) {
        if (findViewById<WarpLinearLayout>(R.id.model_label_wll).childCount > 0) {
            findViewById<WarpLinearLayout>(R.id.model_label_wll).removeAllViews()
        }
        labelList?.let {
            for (i in 0 until it.size) {
                val view = LayoutInflater.from(this).inflate(R.layout.item_model_daily_label, null)
                val nameTv = view.findViewById<TextView>(R.id.name_tv)
                nameTv.text = it[i].name
                findViewById<WarpLinearLayout>(R.id.model_label_wll).addView(view)
            }
        }
    }


    /**
     * Collects URLs in cover order, so the position the banner listener reports indexes the same
     * list in setLargeImageView. For example, tapping the third image opens the preview at index
     * 2. The banner auto-plays every 5000 ms.
     */
    private fun initBanner(banner: Banner, bannerList: ArrayList<DailyInfoBean.Coverimage>) {
        val imgList = ArrayList<String>()
        for (coverimageBean in bannerList) {
            imgList.add(coverimageBean.url)
        }
        //设置点击事件
        banner.setOnBannerListener { imagePosition -> setLargeImageView(imagePosition, imgList) }
        //设置banner样式
        banner.setBannerStyle(BannerConfig.CIRCLE_INDICATOR)
        //设置图片加载器
        banner.setImageLoader(BannerImageLoader())
        //设置图片集合
        banner.setImages(imgList)
        //设置banner动画效果
        banner.setBannerAnimation(Transformer.Default)
        //设置自动轮播
        banner.isAutoPlay(true)
        //设置轮播时间
        banner.setDelayTime(5000)
        //设置指示器位置（当banner模式中有指示器时）
        banner.setIndicatorGravity(BannerConfig.CENTER)
        //banner设置方法全部调用完毕时最后调用
        banner.start()
    }

    /**
     * Rebuilds the recycler LinearLayout with one fit-width image per URL, removing old children
     * first so repeated calls do not stack images.
     */
    private fun setImageList(imgList: ArrayList<String>) {
        if (findViewById<LinearLayout>(R.id.recycler).childCount > 0) {
            findViewById<LinearLayout>(R.id.recycler).removeAllViews()
        }
        for (i in 0 until imgList.size) {
            val view = LayoutInflater.from(this).inflate(R.layout.item_model_detail_images, null)
            val img = view.findViewById<ImageView>(R.id.img)
            GlideUtils.loadIntoUseFitWidth(this, R.mipmap.ic_placeholder_1_1, imgList[i], img)
            findViewById<LinearLayout>(R.id.recycler).addView(view)
        }
    }


    /**
     * Deletes only after confirmation. On success the activity finishes, since the post no longer
     * exists. On failure the screen stays open and loading is dismissed.
     */
    private fun deleteDaily(id: Int) {
        QMUIDialog.MessageDialogBuilder(this)
            .setMessage("确定删除该日常？")
            .addAction("取消") { dialog, _ -> dialog.dismiss() }
            .addAction(0, "确定", QMUIDialogAction.ACTION_PROP_NEGATIVE) { dialog, _ ->
                dialog.dismiss()
                showLoading()
                val params = HashMap<String, Any>()
                params["dynamic_id"] = id
                ApiServerResponse.getInstence()
                        .delDaily(params, object : RetrofitObserver<BaseResponse<Any>>(this@ModelDetailActivity) {
                            override fun onSuccess(response: BaseResponse<Any>) {
                                dismiss()
                                showToast(this@ModelDetailActivity, response.msg)
                                finish()
                            }

                            override fun onServiceError(response: BaseResponse<Any>) {
                                showToast(this@ModelDetailActivity, response.msg)
                                dismiss()
                            }

                            override fun onNetError(e: Throwable) {
                                dismiss()
                                ExceptionHandle.handleException(e)
                            }
                        })
            }
            .create(R.style.QMUI_Dialog).show()
    }


    /**
     * Asks the server for access to the author's details with the chosen type. A non-null info
     * means an external payment is needed: types 1 and 3 go to wxPay, types 2 and 4 go to aliPay
     * with info as a string, and other types do nothing. A null info is treated as success, so the
     * screen reloads to show the unlocked state.
     */
    fun pay(type: Int) {
        showLoading()
        val params = HashMap<String, Any>()
        params["type"] = type
        params["user_id"] = mModelInfo.user_id
        ApiServerResponse.getInstence().payModelInfo(params, object : RetrofitObserver<BaseResponse<PayBean>>(this) {
            override fun onSuccess(response: BaseResponse<PayBean>) {
                dismiss()
                if (response.data.info != null) {
                    when (type) {
                        1, 3 -> {
                            wxPay(response.data.info!!, this@ModelDetailActivity)
                        }
                        2, 4 -> {
                            aliPay(response.data.info.toString())
                        }
                    }
                } else {
                    showToast(this@ModelDetailActivity, "获取模特信息成功")
                    initData()
                }
            }

            override fun onServiceError(response: BaseResponse<PayBean>) {
                dismissLoading()
                showToast(this@ModelDetailActivity, response.msg)
            }

            override fun onNetError(e: Throwable) {
                dismissLoading()
                ExceptionHandle.handleException(e)
            }

        })
    }


    /**
     * payV2 blocks until the Alipay flow ends, so it runs on a new thread. Its result map is
     * posted through RxBus, tagged DAILY_INFO, instead of touching views from that thread.
     */
    fun aliPay(orderSn: String) {
        val thread = Thread {
            val alipay = PayTask(this@ModelDetailActivity)
            val map = alipay.payV2(orderSn, true)
            RxBus.get().post(PayEvent(map, PayEvent.PayEventType.DAILY_INFO))
        }
        thread.start()
    }


    /**
     * Receives Alipay results; the tag check drops events posted for other screens. resultStatus
     * "9000" reloads, and "8000" only shows a pending message without reloading. Any other value,
     * including a missing one, reports failure.
     */
    @Subscribe
    fun payFinish(event: PayEvent) {
        if (event.eventType != PayEvent.PayEventType.DAILY_INFO) return
        val resultStatus = event.mResult["resultStatus"]
        // 判断resultStatus 为9000则代表支付成功
        if (TextUtils.equals(resultStatus, "9000")) {
            showToast(this, "获取模特信息成功")
            initData()
        } else if (TextUtils.equals(resultStatus, "8000")) {
            ToastUtils.showShort("支付结果确认中")
        } else {
            ToastUtils.showShort("支付失败")
        }
    }

    /**
     * WeChat Pay results arrive as WXPayEvent. Message 1 reloads, 2 and 3 only show a toast, and
     * other values are ignored.
     */
    @Subscribe
    fun getWXPayResult(event: WXPayEvent) {
        when (event.message) {
            1 -> {
                showToast(this, "获取模特信息成功")
                initData()
            }
            2 -> {
                showToast(this, "支付失败")
            }
            3 -> {
                showToast(this, "取消支付")
            }
        }
    }


    /**
     * Only the edit menu item sets this. onResume consumes and clears it, so ordinary resumes do
     * not refetch.
     */
    private var mIsOnResume = false
    override fun onResume() {
        super.onResume()
        if (mIsOnResume) {
            initData()
            mIsOnResume = false
        }
    }

    /**
     * Uses each URL as both original and thumbnail. The preview starts at the tapped index, with
     * downloads enabled and saved under the "shanzuo" folder, zoom levels 1, 3 and 8, and
     * drag-to-close.
     */
    private fun setLargeImageView(position: Int, urlList: ArrayList<String>) {
        val imageInfoList = ArrayList<ImageInfo>()
        for (url in urlList) {
            val info = ImageInfo()
            info.originUrl = url
            info.thumbnailUrl = url
            imageInfoList.add(info)
        }
        ImagePreview.getInstance()
            .setContext(this) //上下文
            .setIndex(position) //从第几张开始播放；
            .setImageInfoList(imageInfoList) //数据源
            .setShowDownButton(true) //是否显示下载按钮。
            .setLoadStrategy(ImagePreview.LoadStrategy.Default) //加载策略
            .setFolderName("shanzuo") //文件保存的文件夹名字
            .setScaleLevel(1, 3, 8) //设置缩放倍数
            .setZoomTransitionDuration(500) //缩放动画时长，单位毫秒；
            .setEnableDragClose(true) //是否启用上拉/下拉关闭
            .start()

    }


}
