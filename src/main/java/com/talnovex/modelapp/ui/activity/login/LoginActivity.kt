/*
 * Signs a user in on one screen, either by phone number plus SMS code or through WeChat
 * authorization, then stores the account in UserSession and opens the next screen. Clicks arrive
 * in onClick, which either requests an SMS code (getNote), checks the form and calls login, opens
 * an agreement page, or starts WeChat auth. The WeChat path runs as a chain: auth request, then a
 * WXLoginEvent delivered to getWXLoginResult, then a token exchange, a profile fetch in getWxInfo
 * and a server login in thirdLogin. Each network call shows the loading view and dismisses it on
 * every outcome.
 */
package com.talnovex.modelapp.ui.activity.login

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.Toast

import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.StringUtils
import com.hwangjr.rxbus.annotation.Subscribe
import com.talnovex.modelapp.R
import com.talnovex.modelapp.base.BaseActivity
import com.talnovex.modelapp.base.UserSession
import com.talnovex.modelapp.bean.LoginEntity
import com.talnovex.modelapp.bean.WXLoginBean
import com.talnovex.modelapp.bean.WxInfoBean
import com.talnovex.modelapp.event.WXLoginEvent
import com.talnovex.modelapp.net.ApiServerResponse
import com.talnovex.modelapp.net.BaseResponse
import com.talnovex.modelapp.net.RetrofitObserver
import com.talnovex.modelapp.net.exception.ExceptionHandle
import com.talnovex.modelapp.showToast
import com.talnovex.modelapp.ui.activity.MainActivity
import com.talnovex.modelapp.ui.activity.webview.H5UrlActivity
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity : BaseActivity(), View.OnClickListener {

    // Read from the launching intent in initView; it stays false when there are no extras or the
    // key is absent.
    private var isLogOut = false
    // Set to 2 when the WeChat button is pressed.
    var type = 0
    // Created in initView, so every WeChat call must come after initView has run.
    private lateinit var iwxapi: IWXAPI


    // Hides the base layout and builds the WeChat API handle before wiring the five click targets
    // to onClick.
    override fun initView() {
        intent.extras?.apply {
            isLogOut = getBoolean("isLogOut", false)
        }
        mBaseLayout.visibility = View.GONE
        iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false)

        login.setOnClickListener(this)
        url_1.setOnClickListener(this)
        url_2.setOnClickListener(this)
        get_code.setOnClickListener(this)
        we_chat_login.setOnClickListener(this)
    }

    // Checks the phone field, then the code field, then the agreement checkbox, stopping at the
    // first failure with its own toast; whitespace-only input counts as empty because the check
    // trims.
    private fun checkInfo(): Boolean {
        return if (StringUtils.isTrimEmpty(phone_et.text.toString())) {
            showToast(this, getString(R.string.qingshurushoujihao))
            false
        } else if (StringUtils.isTrimEmpty(code_et.text.toString())) {
            showToast(this, getString(R.string.qingshuruyanzhengma))
            false
        } else if (!checkbox.isChecked) {
            showToast(this, "请阅读并点击同意" + getString(R.string.yonghuyinsixieyi) + getString(R.string.yonghuxieyi))
            false
        } else {
            true
        }
    }

    override fun initData() {
    }

    override fun start() {

    }

    // Cancels the countdown so no onTick or onFinish touches get_code after the activity is
    // destroyed.
    override fun onDestroy() {
        mTimer.cancel()
        super.onDestroy()
    }

    override fun layoutId(): Int {
        return R.layout.activity_login
    }


    // A new Bundle is built per click and only filled for the two agreement links.
    override fun onClick(v: View) {
        val mBundle = Bundle()
        when (v.id) {
            R.id.get_code -> {
                // Sending a code needs a number that passes the simple mobile regex, while login
                // itself only checks that the phone field is non-empty.
                if (RegexUtils.isMobileSimple(phone_et.text.toString())) {
                    getNote()
                } else {
                    showToast(this, "请输入正确的手机号")
                }
            }
            // url_1 opens H5UrlActivity with type 2 and url_2 with type 1; H5UrlActivity chooses
            // the page from that value.
            R.id.url_1 -> {
                mBundle.putInt("type", 2)
                startActivity(Intent(baseContext, H5UrlActivity::class.java).putExtras(mBundle))
            }

            R.id.url_2 -> {
                mBundle.putInt("type", 1)
                startActivity(Intent(baseContext, H5UrlActivity::class.java).putExtras(mBundle))
            }

            R.id.login -> {
                if (checkInfo()) {
                    login()
                }
            }
            R.id.we_chat_login -> {
                type = 2
                initWechatLogin()
            }
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    //=========================  登录功能
    /*
    * 账号登录
    * */
    private fun login() {
        // Sends mobile and captcha, adding invitecode only when the invitation field is not empty,
        // so a blank field leaves the key out of the request entirely.
        showLoading()
        val map = HashMap<String, Any>()
        map["mobile"] = phone_et.text.toString()
        map["captcha"] = code_et.text.toString()
        if (!invitation_code_et.text.toString().equals("")) {
            map["invitecode"] = invitation_code_et!!.text.toString()
        }
        // On success the user id, token and mobile from response.data.userinfo are saved before
        // MainActivity opens; on a service or network error the screen stays so the user can
        // retry.
        ApiServerResponse.getInstence().mobileLogin(map, object : RetrofitObserver<BaseResponse<LoginEntity>>(this) {
            override fun onSuccess(response: BaseResponse<LoginEntity>) {
                dismissLoading(null)
                showToast(this@LoginActivity, response.msg)
                //保存个人信息
                UserSession.getInstance().setUId(baseContext, response.data.userinfo.user_id.toString())
                UserSession.getInstance().setToken(baseContext, response.data.userinfo.token)
                UserSession.getInstance().setUserCode(baseContext, response.data.userinfo.mobile)
                // Finishing removes the login screen from the back stack once MainActivity is
                // started.
                startActivity(Intent(baseContext, MainActivity::class.java))
                finish()

            }

            override fun onServiceError(response: BaseResponse<LoginEntity>) {
                showToast(this@LoginActivity, response.msg)
                dismissLoading(null)
            }

            override fun onNetError(e: Throwable) {
                dismissLoading(null)
                ExceptionHandle.handleException(e)
            }
        })
    }


    /**
     * 获取验证码
     */
    private val mTimer = object : CountDownTimer((60 * 1000).toLong(), 1000) {
        // Shows whole seconds left by integer division, e.g. 42300 ms left gives "42", and keeps
        // the button disabled during the 60-second run.
        override fun onTick(millisUntilFinished: Long) {
            get_code!!.text = (millisUntilFinished / 1000).toString() + "s后获取"
            get_code!!.isEnabled = false
        }

        // After the full minute the button is re-enabled with resend text.
        override fun onFinish() {
            get_code!!.text = "重新发送"
            get_code!!.isEnabled = true
        }
    }

    // Requests an SMS code for the typed number with event "mobilelogin"; errors use dismiss()
    // rather than dismissLoading.
    private fun getNote() {
        showLoading()
        val params = HashMap<String, Any>()
        params["mobile"] = phone_et.text.toString()
        params["event"] = "mobilelogin"
        ApiServerResponse.getInstence().send(params, object : RetrofitObserver<BaseResponse<Any>>(this) {
            override fun onSuccess(response: BaseResponse<Any>) {
                // The countdown starts only when the server accepts the send, so a failed request
                // leaves the button usable at once.
                mTimer!!.start()
                showToast(this@LoginActivity, response.msg)
                dismiss()
            }

            override fun onServiceError(response: BaseResponse<Any>) {
                showToast(this@LoginActivity, response.msg)
                dismiss()
            }

            override fun onNetError(e: Throwable) {
                dismiss()
                ExceptionHandle.handleException(e)
            }
        })
    }

    // Asks WeChat for the snsapi_userinfo scope; the result comes back later through the
    // WXLoginEvent handled by getWXLoginResult, not through onActivityResult.
    private fun initWechatLogin() {
        if (isWXAppInstalledAndSupported()) {
            val req = SendAuth.Req()
            req.scope = "snsapi_userinfo"
            req.state = "none"
            iwxapi!!.sendReq(req)
        } else {
            Toast.makeText(this, "请先安装微信", Toast.LENGTH_SHORT).show()
        }
    }

    // Registers the app with WeChat on every check, then reports whether the WeChat app is
    // installed.
    private fun isWXAppInstalledAndSupported(): Boolean {
        iwxapi!!.registerApp("YOUR_WECHAT_APP_ID")
        return iwxapi!!.isWXAppInstalled
    }

    // RxBus subscriber for the WeChat auth result; event.unid is exchanged with grant type
    // authorization_code for an access token and openid, and the loading view stays up into
    // getWxInfo.
    @Subscribe
    fun getWXLoginResult(event: WXLoginEvent) {
        showLoading()
        ApiServerResponse.getInstence().getWxToken("YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET", event.unid, "authorization_code", object : RetrofitObserver<WXLoginBean>(this) {
            override fun onSuccess(response: WXLoginBean) {
                getWxInfo(response.access_token, response.openid)
            }

            override fun onServiceError(response: WXLoginBean) {
                dismissLoading(null)
                showToast(this@LoginActivity, "获取微信token失败！")
            }

            override fun onNetError(e: Throwable) {
                dismissLoading(null)
                ExceptionHandle.handleException(e)
            }

            // Both success callbacks take the same path and pass access_token and openid to
            // getWxInfo.
            override fun onOtherSuccess(response: WXLoginBean) {
                getWxInfo(response.access_token, response.openid)
            }

        })
    }

    // Fetches the WeChat profile for the token and openid; the loading view is dismissed here and
    // shown again by thirdLogin.
    private fun getWxInfo(token: String, openId: String) {
        ApiServerResponse.getInstence().getWxInfo(token, openId, object : RetrofitObserver<WxInfoBean>(this) {
            override fun onSuccess(response: WxInfoBean) {
                // openid, nickname and headimgurl become the openid, nickname and avatar params
                // sent by thirdLogin.
                dismissLoading(null)
                thirdLogin(response.openid, response.nickname, response.headimgurl)
            }

            override fun onServiceError(response: WxInfoBean) {
                dismissLoading(null)
                showToast(this@LoginActivity, "获取微信token失败！")
            }

            override fun onNetError(e: Throwable) {
                dismissLoading(null)
                ExceptionHandle.handleException(e)
            }

            override fun onOtherSuccess(response: WxInfoBean) {
                dismissLoading(null)
                thirdLogin(response.openid, response.nickname, response.headimgurl)
            }

        })
    }

    // Logs in on the server with platform "wechat" and the WeChat openid, nickname and avatar.
    private fun thirdLogin(uid: String, nickName: String, avator: String) {
        showLoading()
        val params: MutableMap<String, Any> = HashMap()
        params["platform"] = "wechat"
        params["openid"] = uid
        params["nickname"] = nickName
        params["avatar"] = avator

        ApiServerResponse.getInstence().third(params, object : RetrofitObserver<BaseResponse<LoginEntity>>(this) {

            override fun onSuccess(response: BaseResponse<LoginEntity>) {
                dismissLoading(null)
                // An empty mobile means no phone is bound yet: only the token is saved and
                // BindPhoneActivity opens. Otherwise token, user id and mobile are saved and
                // MainActivity opens; both branches then finish this screen.
                if (response.data.userinfo.mobile.equals("")) {
                    //没有绑定手机号
                    UserSession.getInstance().setToken(baseContext, response.data.userinfo.token)
                    startActivity(Intent(baseContext, BindPhoneActivity::class.java))

                } else {
                    // 绑定 登入成功
                    UserSession.getInstance().setToken(baseContext, response.data.userinfo.token)
                    UserSession.getInstance().setUId(baseContext, response.data.userinfo.user_id.toString())
                    UserSession.getInstance().setUserCode(baseContext, response.data.userinfo.mobile)
                    startActivity(Intent(baseContext, MainActivity::class.java))
                }
                finish()
            }

            override fun onServiceError(response: BaseResponse<LoginEntity>) {
                dismissLoading(null)
                showToast(this@LoginActivity, response.msg)
            }

            override fun onNetError(e: Throwable) {
                dismissLoading(null)
                ExceptionHandle.handleException(e)
            }

        })
    }
}
