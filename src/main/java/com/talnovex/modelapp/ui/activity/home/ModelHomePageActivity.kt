/*
 * Shows another user's profile, chosen by the "id" intent extra, and lets a logged-in viewer
 * follow that user or pay to unlock their WeChat and mobile contact details. getModelInfo loads
 * the profile into mUserInfo, fills the header views and builds three tabs through initCategory.
 * onClick and pay both read mUserInfo, so they act on whatever the last successful load returned.
 * Paying runs getUserInfo (real-name check), then PayTypeDialog, then pay, then either Alipay on a
 * worker thread or WeChat. The results come back as RxBus events to payFinish or getWXPayResult,
 * and a success reloads the page through initData.
 */
package com.talnovex.modelapp.ui.activity.home

import android.content.Intent
import android.text.TextUtils
import android.view.View

import androidx.fragment.app.Fragment

import com.alipay.sdk.app.PayTask
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.talnovex.modelapp.isLogin
import com.talnovex.modelapp.showToast
import com.talnovex.modelapp.wxPay
import com.talnovex.modelapp.R
import com.talnovex.modelapp.base.BaseActivity
import com.talnovex.modelapp.base.UserSession
import com.talnovex.modelapp.bean.PayBean
import com.talnovex.modelapp.bean.UserInfoBean
import com.talnovex.modelapp.event.PayEvent
import com.talnovex.modelapp.event.WXPayEvent
import com.talnovex.modelapp.net.ApiServerResponse
import com.talnovex.modelapp.net.BaseResponse
import com.talnovex.modelapp.net.RetrofitObserver
import com.talnovex.modelapp.net.exception.ExceptionHandle
import com.talnovex.modelapp.ui.activity.EvaluateListActivity
import com.talnovex.modelapp.ui.adapter.HomePageAdapter
import com.talnovex.modelapp.ui.dialog.HintDialog
import com.talnovex.modelapp.ui.dialog.HintLoginDialog
import com.talnovex.modelapp.ui.dialog.PayTypeDialog
import com.talnovex.modelapp.ui.dialog.ShowModelInfoDialog
import com.talnovex.modelapp.ui.fragment.mine.MyDailyFragment
import com.talnovex.modelapp.ui.fragment.mine.MyFansFragment
import com.talnovex.modelapp.ui.fragment.mine.MyFollowFragment
import com.talnovex.modelapp.utils.glide.GlideUtils
import kotlinx.android.synthetic.main.activity_model_home_page.*

class ModelHomePageActivity : BaseActivity(), View.OnClickListener {
    // Profile id taken from the "id" extra; it stays 0 when the intent carries no extras, and the
    // profile request then sends user_id 0.
    private var mId: Int = 0
    private val mTitle = ArrayList<String>()
    private val mFragment = ArrayList<Fragment>()
    // Replaced on each successful getModelInfo; until the first load succeeds it is a freshly
    // constructed bean.
    var mUserInfo = UserInfoBean()


    override fun layoutId(): Int {
        return R.layout.activity_model_home_page
    }

    override fun start() {

    }

    override fun initData() {
        getModelInfo()
    }

    // mId must be read here before getModelInfo puts it into its request.
    override fun initView() {
        val bundle = intent.extras
        if (bundle != null) {
            mId = bundle.getInt("id")
        }
        mTopBar.setTitle("主页")
        mTopBar.addLeftBackImageButton().setOnClickListener {
            finish()
        }
        setListener()
    }

    private fun setListener() {
        get_model_info_lay.setOnClickListener(this)
        add_follow_img.setOnClickListener(this)
        evaluate_tv.setOnClickListener(this)
    }

    override fun onClick(p0: View?) {
        when (p0!!.id) {
            R.id.get_model_info_lay -> {
                if (isLogin(this)) {

                    // An ispay of 0 means the contact details are still locked, so this starts the
                    // payment flow; otherwise the details already in mUserInfo are shown.
                    if(mUserInfo.ispay == 0){
                        getUserInfo()
                    }else{
                        ShowModelInfoDialog(this,mUserInfo.userinfo.wechat,mUserInfo.userinfo.mobile).show()
                    }
                } else {
                    //登陆
                    HintLoginDialog(this).show()
                }
            }
            R.id.evaluate_tv ->{
                startActivity(Intent(this, EvaluateListActivity::class.java).putExtra("id",mId))
            }
            R.id.add_follow_img -> {
                if (isLogin(this)) {
                    setFollow()
                } else {
                    //登陆
                    HintLoginDialog(this).show()
                }

            }
        }

    }

    // Rebuilds the tab titles and pages from scratch, so reloads after a follow or a payment
    // replace the tabs instead of adding to them. For example, gender 0 with follow 3 and fans 10
    // gives "她的日常", "她的关注(3)", "她的粉丝(10)"; any other gender uses the 他 labels.
    private fun initCategory(userinfo: UserInfoBean.Userinfo) {
        val fanCount = userinfo.fans
        val followCount = userinfo.follow
        mTitle.clear()
        mFragment.clear()
        if(userinfo.gender == 0){
            mTitle.add("她的日常")
            mTitle.add("她的关注($followCount)")
            mTitle.add("她的粉丝($fanCount)")
        }else{
            mTitle.add("他的日常")
            mTitle.add("他的关注($followCount)")
            mTitle.add("他的粉丝($fanCount)")
        }

        mFragment.add(MyDailyFragment.getInstance(userinfo.id))
        mFragment.add(MyFollowFragment.getInstance(userinfo.id, 1))
        mFragment.add(MyFansFragment.getInstance(userinfo.id))


        // A new adapter is set on every call; an offscreenPageLimit of 3 keeps all three pages
        // alive while swiping.
        viewpager.adapter = HomePageAdapter(supportFragmentManager).apply { setData(mFragment, mTitle) }
        viewpager.offscreenPageLimit = mTitle.size
        sliding_tabs.setViewPager(viewpager)

    }

    // Fetches the viewed user's profile by user_id and renders it. It is called from initData, and
    // again after a follow or a successful payment.
    private fun getModelInfo() {
        val map = HashMap<String, Any>()
        map["user_id"] = mId
        ApiServerResponse.getInstence().getUserInfo(map, object : RetrofitObserver<BaseResponse<UserInfoBean>>(this) {
            override fun onSuccess(response: BaseResponse<UserInfoBean>?) {

                mUserInfo = response!!.data
                val userinfo = response.data.userinfo
                mTopBar.setTitle(userinfo.nickname + "的主页")
                name_tv.text = userinfo.nickname
                // Locked profiles show the unlock price, for example "￥50" for a price of 50;
                // unlocked ones relabel the button and hide the unlock hint.
                if (response.data.ispay == 0) {
                    mobi_tv.text = "￥" + userinfo.price
                } else {
                    mobi_tv.text = "查看模特信息"
                    getModel_info_tv.visibility = View.GONE
                }
                if (!StringUtils.isEmpty(userinfo.age)) {
                    age_tv.text = userinfo.age + "岁"
                }
                address_tv.text = userinfo.city_info.mergename
                des_tv.text = userinfo.introduce
                if (userinfo.isrealname == 0) {
                    auth_state_tv.text = "未实名"
                } else {
                    auth_state_tv.text = "已实名"
                }
                if (userinfo.gender == 0) {
                    sex_img.setImageResource(R.mipmap.nv)
                } else {
                    sex_img.setImageResource(R.mipmap.nan)
                }
                if (response.data.isfollow == 0) {
                    add_follow_img.visibility = View.VISIBLE
                } else {
                    add_follow_img.visibility = View.GONE

                }
                // The session id is a string, so mId is converted before comparing, for example
                // "15" against 15 gives "15". On one's own page the follow and unlock controls are
                // hidden.
                if (UserSession.getInstance().getUId(this@ModelHomePageActivity).equals(mId.toString())) {

                    add_follow_img.visibility = View.GONE
                    get_model_info_lay.visibility = View.GONE

                }
                GlideUtils.showImageView(this@ModelHomePageActivity, R.mipmap.ic_photo, userinfo.avatar, photo_img)
                initCategory(userinfo)
            }

            // Without profile data the page has nothing to show, so a service error closes the
            // activity, while a network error leaves it open.
            override fun onServiceError(response: BaseResponse<UserInfoBean>?) {
                showToast(this@ModelHomePageActivity, response!!.msg)
                dismissLoading(null)
                finish()
            }


            override fun onNetError(e: Throwable) {

                dismissLoading(null)
                ExceptionHandle.handleException(e)
            }
        })

    }

    // Sends no user_id, and only reads the returned isrealname. A 0 opens HintDialog type 2
    // instead of the payment choice. The amounts passed to PayTypeDialog come from the viewed
    // profile in mUserInfo, not from this response.
    private fun getUserInfo() {
        showLoading()
        val map = HashMap<String, Any>()
        ApiServerResponse.getInstence().getUserInfo(map, object : RetrofitObserver<BaseResponse<UserInfoBean>>(this) {
            override fun onSuccess(response: BaseResponse<UserInfoBean>?) {

                dismissLoading(null)
                if(response!!.data.userinfo.isrealname == 0){
                    HintDialog(this@ModelHomePageActivity,2).show()
                }else{
                    PayTypeDialog(this@ModelHomePageActivity,mUserInfo.userinfo.price,mUserInfo.payinfo.score,mUserInfo.payinfo.dis_amount).apply {

                        setPayTypeDialogClick(object : PayTypeDialog.PayTypeDialogClick {
                            override fun click(type: Int, isUseWallet: Boolean) {
                                // Only the selected channel type is forwarded to pay.
                                pay(type)
                            }
                        })

                    }.show()
                }

            }

            override fun onServiceError(response: BaseResponse<UserInfoBean>?) {
                showToast(this@ModelHomePageActivity, response!!.msg)
                dismissLoading(null)
            }


            override fun onNetError(e: Throwable) {
                dismissLoading(null)
                ExceptionHandle.handleException(e)
            }
        })

    }

    // Toggles the follow through the server with the viewed user's id. On success it reloads the
    // profile, so isfollow and the fan count in the tab titles are refreshed.
    private fun setFollow() {
        showLoading()
        val map = HashMap<String, Any>()
        map["user_id"] = mId
        ApiServerResponse.getInstence().setFollow(map, object : RetrofitObserver<BaseResponse<Any>>(this) {
            override fun onSuccess(response: BaseResponse<Any>) {
                showToast(this@ModelHomePageActivity, response.msg)
                dismiss()
                initData()
            }

            override fun onServiceError(response: BaseResponse<Any>) {
                showToast(this@ModelHomePageActivity, response.msg)
                dismiss()
            }


            override fun onNetError(e: Throwable) {
                dismiss()

                ExceptionHandle.handleException(e)
            }
        })

    }

    // Requests a payment order for unlocking the viewed user. The type picks the channel: 2 or 4
    // go to Alipay with info as the order string, and 1 or 3 go to WeChat.
    internal fun pay(type: Int) {
        showLoading()
        val map = HashMap<String, Any>()
        map["type"] = type
        map["user_id"] = mUserInfo.userinfo.id
        ApiServerResponse.getInstence().payModelInfo(map, object : RetrofitObserver<BaseResponse<PayBean>>(this) {
            override fun onSuccess(response: BaseResponse<PayBean>?) {

                dismiss()
                if (response!!.data.info != null) {
                    if (type == 2 || type == 4) {
                        aliPay(response.data.info.toString())
                    } else if (type == 1 || type == 3) {
                        wxPay(response.data.info!!, this@ModelHomePageActivity)
                    }
                } else {
                    showToast(this@ModelHomePageActivity, "获取模特信息成功")
                    initData()
                }

            }

            override fun onServiceError(response: BaseResponse<PayBean>) {
                dismissLoading(null)
                showToast(this@ModelHomePageActivity, response.msg)
            }


            override fun onNetError(e: Throwable) {

                dismissLoading(null)
                ExceptionHandle.handleException(e)
            }
        })
    }

    // PayTask.payV2 blocks until the Alipay flow ends, so it runs on a new thread. The result map
    // is posted as a PayEvent tagged MODEL_INFO for payFinish to handle.
    internal fun aliPay(orderSn: String) {
        val alipayRunnable = Runnable {
            val alipay = PayTask(this@ModelHomePageActivity)
            val result = alipay.payV2(orderSn, true)
            RxBus.get().post(PayEvent(result, PayEvent.PayEventType.MODEL_INFO))
        }
        val payThread = Thread(alipayRunnable)
        payThread.start()
    }

    @Subscribe
    fun payFinish(event: PayEvent) {

        // Pay events with other tags belong to other payment flows and are ignored here.
        if (event.eventType != PayEvent.PayEventType.MODEL_INFO) {
            return
        }
        // Alipay reports 9000 as success and 8000 as still being processed; every other status,
        // including cancel, falls to the failure toast.
        val resultState = event.mResult.get("resultStatus")

        //对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
        if (TextUtils.equals(resultState, "9000")) {
            showToast(this, "获取模特信息成功")
            // Reloads so that ispay is non-zero and the button turns into the contact-info viewer.
            initData()
        } else if (TextUtils.equals(resultState, "8000")) {
            ToastUtils.showShort("支付结果确认中")
        } else {
            ToastUtils.showShort("支付失败")
        }
    }

    @Subscribe
    fun getWXPayResult(event: WXPayEvent) {
        // WeChat results arrive as codes 1 (success), 2 (failure) and 3 (cancelled); any other
        // value is ignored.
        when (event.message) {
            1 -> {
                //支付成功
                showToast(this, "获取模特信息成功")
                initData()
            }
            2 ->
                //支付失败
                        showToast(this, "支付失败")
            3 ->
                //取消支付
                        showToast(this, "取消支付")
        }
    }
}
