/*
 * Binds a mobile number to the account in two steps: request an SMS code for the entered number,
 * then submit the number and code to the changemobile endpoint. A successful code request starts a
 * 60-second countdown that keeps the get-code button disabled until it finishes. A successful bind
 * stores the returned token, user id and mobile in UserSession, then opens MainActivity and closes
 * this screen. The countdown object is shared by the send callback, which starts it, and
 * onDestroy, which cancels it.
 */
package com.talnovex.modelapp.ui.activity.login

import android.content.Intent
import android.os.CountDownTimer

import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.StringUtils
import com.talnovex.modelapp.R
import com.talnovex.modelapp.base.BaseActivity
import com.talnovex.modelapp.base.UserSession
import com.talnovex.modelapp.bean.LoginEntity
import com.talnovex.modelapp.net.ApiServerResponse
import com.talnovex.modelapp.net.BaseResponse
import com.talnovex.modelapp.net.RetrofitObserver
import com.talnovex.modelapp.net.exception.ExceptionHandle
import com.talnovex.modelapp.ui.activity.MainActivity
import com.talnovex.modelapp.showToast
import kotlinx.android.synthetic.main.activity_bind_phone.*

class BindPhoneActivity :BaseActivity(){


    override fun layoutId(): Int {
        return R.layout.activity_bind_phone
    }

    override fun start() {
    }

    override fun onDestroy() {
        // Cancelling here stops pending tick callbacks from updating get_code after the activity
        // is destroyed.
        mTimer.cancel()
        super.onDestroy()
    }

    override fun initView() {

        mTopBar.setTitle("绑定手机号")
        mTopBar.addLeftBackImageButton().setOnClickListener {
            finish()
        }

        get_code.setOnClickListener {
            // A code is requested only when the number passes the simple mobile format check;
            // otherwise a toast is shown and no request is made.
            if(RegexUtils.isMobileSimple(phone_et.text.toString())){
                getNote()
            }else{
                showToast("请输入正确的手机号")

            }
        }

        btn.setOnClickListener {
            if(checkInfo()){
                bindMobile()
            }
        }

    }

    override fun initData() {
    }


    // Returns false on the first blank field, checking phone before code, so only one toast
    // appears per click; the mobile format is not rechecked here.
    private fun checkInfo():Boolean{

        if(StringUtils.isTrimEmpty(phone_et.text.toString())){
            showToast("请输入手机号")
            return false
        }

        if(StringUtils.isTrimEmpty(code_et.text.toString())){
            showToast("请输入验证码")
            return false
        }
        return true
    }


    // Runs 60000 ms in 1000 ms steps; onFinish restores the button so a new code can be requested.
    private val mTimer:CountDownTimer = object :CountDownTimer(60000,1000){
        override fun onFinish() {
            get_code.text = "重新发送"
            get_code.isEnabled = true

        }

        override fun onTick(millisUntilFinished: Long) {
            // Integer division truncates the seconds, so 42999 ms remaining displays as 42.
            get_code.text = String.format("${millisUntilFinished/1000}s后获取")
            get_code.isEnabled = false

        }
    }
    

    private fun bindMobile(){
        showLoading()
        val map = HashMap<String,Any>()
        map["mobile"] = phone_et.text.toString()
        map["captcha"] = code_et.text.toString()

        ApiServerResponse.getInstence().changemobile(map,object :RetrofitObserver<BaseResponse<LoginEntity>>(this){
            override fun onSuccess(response: BaseResponse<LoginEntity>) {
                dismiss()
                // The session values are written before MainActivity starts, so the next screen
                // can read them.
                UserSession.getInstance().setToken(baseContext,response.data.userinfo!!.token)
                UserSession.getInstance().setUId(baseContext,response.data.userinfo.user_id.toString())
                UserSession.getInstance().setUserCode(baseContext,response.data.userinfo!!.mobile)
                startActivity(Intent(baseContext,MainActivity::class.java))
                // Finishing removes this screen from the back stack, so pressing back from
                // MainActivity does not return here.
                finish()
            }

            override fun onServiceError(response: BaseResponse<LoginEntity>) {
                dismiss()
                showToast(response.msg)
            }

            override fun onNetError(e: Throwable) {
                dismiss()
                ExceptionHandle.handleException(e)
            }
        })
    }


    private fun getNote(){

        val map = HashMap<String,Any>()
        map["mobile"] = phone_et.text.toString()
        map["event"] = "changemobile"
        ApiServerResponse.getInstence().send(map,object : RetrofitObserver<BaseResponse<Any>>(this){
            override fun onSuccess(response: BaseResponse<Any>) {
                // The countdown starts only on success, so after a failed send the button stays
                // enabled for an immediate retry.
                mTimer.start()
                showToast(response.msg)
                dismiss()
            }

            override fun onServiceError(response: BaseResponse<Any>) {
                showToast(response.msg)
                dismiss()
            }

            override fun onNetError(e: Throwable) {
                dismiss()
                ExceptionHandle.handleException(e)
            }
        })
    }
}
