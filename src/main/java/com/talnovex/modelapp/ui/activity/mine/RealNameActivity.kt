/*
 * Collects a real name and ID number and submits them for verification, charging a fee first when
 * the server's order state requires it. initData fetches user info only to cache the fee in
 * mRealNameCost. On the button tap, checkInfo validates the input and getStatus reads the order
 * state: status 1 submits directly through realName, otherwise PayRealNameDialog shows the fee and
 * passes the chosen type to checked. checked posts the details to setRealName and launches wxPay
 * for types 1 or 3 or aliPay for 2 or 4. Both payment results arrive as RxBus events, and success
 * calls getStatus again so that a paid order then reaches realName.
 */
package com.talnovex.modelapp.ui.activity.mine

import android.annotation.SuppressLint
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import com.alipay.sdk.app.PayTask
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.talnovex.modelapp.R
import com.talnovex.modelapp.base.BaseActivity
import com.talnovex.modelapp.bean.PayBean
import com.talnovex.modelapp.bean.RealNamePayBean
import com.talnovex.modelapp.bean.UserInfoBean
import com.talnovex.modelapp.event.PayEvent
import com.talnovex.modelapp.event.WXPayEvent
import com.talnovex.modelapp.net.ApiServerResponse
import com.talnovex.modelapp.net.BaseResponse
import com.talnovex.modelapp.net.RetrofitObserver
import com.talnovex.modelapp.net.exception.ExceptionHandle
import com.talnovex.modelapp.showToast
import com.talnovex.modelapp.ui.dialog.PayRealNameDialog
import com.talnovex.modelapp.wxPay

import kotlinx.android.synthetic.main.activity_real_name.*

import java.util.HashMap

class RealNameActivity : BaseActivity(), View.OnClickListener{
    /**
     * Empty until getUserInfo succeeds; the dialog receives whatever value is stored when
     * getStatus runs, so a tap before the fetch completes shows an empty cost.
     */
    var mRealNameCost :String = ""
    override fun layoutId(): Int {
        return R.layout.activity_real_name
    }

    override fun start() {
    }

    override fun initView() {
        mTopBar.setTitle("实名认证")
        mTopBar.addLeftBackImageButton().setOnClickListener { finish() }

        findViewById<TextView>(R.id.btn).setOnClickListener(this)
    }

    override fun initData() {
        getUserInfo()
    }

    override fun onClick(v: View?) {
        // Only R.id.btn is registered with this listener, so any other id simply falls through the
        // when.
        when(v!!.id){
            R.id.btn ->{
                if (checkInfo()) {
                    getStatus()
                }
            }
        }
    }

    /*
    检查真实信息
     */
    private fun checkInfo(): Boolean{
        // The checks run in order and stop at the first failure with one toast: a blank name, a
        // blank ID, then an ID that fails RegexUtils.isIDCard18, which tests the untrimmed text.
        if (StringUtils.isTrimEmpty(name.text.toString())) {
            showToast(this, "请输入真实姓名")
            return false
        }

        if (StringUtils.isTrimEmpty(code.text.toString())) {
            showToast(this, "请输入身份证号")
            return false
        }

        if (!RegexUtils.isIDCard18(code.text.toString())) {
            ToastUtils.showShort("请输入正确的身份证号码")
            return false
        }
        return true
    }

    /*
    查询实名认证支付状态
     */
    private fun getStatus(){
        // Each callback calls dismiss, so the loading indicator closes on every outcome.
        showLoading()
        val map = HashMap<String, Any>()
        ApiServerResponse.getInstence().getRealOrderState(map,
            object : RetrofitObserver<BaseResponse<RealNamePayBean>>(this@RealNameActivity) {
                override fun onSuccess(response: BaseResponse<RealNamePayBean>) {
                    dismiss()
                    // Status 1 calls realName(0), and because 0 omits the type key, only name and
                    // ID are submitted; any other status shows the payment dialog.
                    if (response.data.status == 1) {
                        // 直接认证
                        realName(0)
                    } else {
                        // 消费
                        val dialog =
                            PayRealNameDialog(this@RealNameActivity, mRealNameCost)
                        dialog.show()
                        // The dialog's callback forwards the chosen payment type unchanged into
                        // checked.
                        dialog.setPayTypeDialogClick(object : PayRealNameDialog.PayTypeDialogClick{
                            override fun click(type: Int) {
                                checked(type)
                            }
                        })
                        dialog.show()
                    }

                }

                override fun onServiceError(response: BaseResponse<RealNamePayBean>) {
                    showToast(this@RealNameActivity,response.msg)
                    dismiss()
                }

                override fun onNetError(e: Throwable) {
                    dismiss()
                    ExceptionHandle.handleException(e)
                }
            })
    }

    /*
    直接消费实名认证
     */
    @SuppressLint("CheckResult")
    fun checked(type: Int){
        showLoading()
        val map = HashMap<String, Any>()
        // A type of 0 leaves the key out entirely instead of sending 0; realName follows the same
        // rule.
        if (type != 0) {
            map["type"] = type
        }
        map["realname"] = name.text.toString()
        map["idcard"] = code.text.toString()

        ApiServerResponse.getInstence().setRealName(map,
            object : RetrofitObserver<BaseResponse<PayBean>>(this@RealNameActivity) {
                override fun onSuccess(response: BaseResponse<PayBean>) {
                    dismiss()
                    // When info is null, or the type is outside 1 to 4, only the loader closes and
                    // no payment is launched.
                    if (response.data.info != null){
                        when(type){
                            1,3->{
                                // wxPay receives info as-is, while the Alipay branch converts it
                                // to a string and uses it as the order string for payV2.
                                wxPay(response.data.info!!, this@RealNameActivity)
                            }
                            2,4->{
                                aliPay(response.data.info.toString())
                            }
                        }
                    }
                }

                override fun onServiceError(response: BaseResponse<PayBean>) {
                    showToast(this@RealNameActivity,response.msg)
                    dismiss()
                }

                override fun onNetError(e: Throwable) {
                    dismiss()
                    ExceptionHandle.handleException(e)
                }
            })
    }

    /*
    提交实名认证信息
     */
    fun realName(type:Int){
        // On success the server message is shown and the activity finishes; on a service or
        // network error it stays open so the user can submit again.
        showLoading()
        val map = HashMap<String, Any>()
        if (type  != 0)
            map["type"] = type
        map["realname"] = name.text.toString()
        map["idcard"] = code.text.toString()
        ApiServerResponse.getInstence().realName(map,
            object : RetrofitObserver<BaseResponse<Any>>(this@RealNameActivity) {
                override fun onSuccess(response: BaseResponse<Any>) {
                    showToast(this@RealNameActivity,response.msg)
                    dismiss()
                    finish()
                }

                override fun onServiceError(response: BaseResponse<Any>) {
                    showToast(this@RealNameActivity,response.msg)
                    dismiss()
                }

                override fun onNetError(e: Throwable) {
                    dismiss()
                    ExceptionHandle.handleException(e)
                }
            })
    }

    /*
    调起支付宝
     */
    fun aliPay(orderSn:String){
        // Alipay's payV2 must not run on the main thread, so it runs on a new Thread, and its
        // result map returns through an RxBus PayEvent tagged REAL_NAME.
        val payRunnable = Runnable {
            val alipay = PayTask(this@RealNameActivity)
            val result = alipay.payV2(
                orderSn, true
            )
            RxBus.get().post(PayEvent(result, PayEvent.PayEventType.REAL_NAME))
        }
        val payThread = Thread(payRunnable)
        payThread.start()
    }

    @Subscribe
    fun payFinish(event : PayEvent){
        // The REAL_NAME tag lets this screen ignore PayEvents that other payment flows post.
        if (event.eventType != PayEvent.PayEventType.REAL_NAME)return
        // payV2 returns a map whose "resultStatus" is a string.
        // 同步获取 支付结果码
        val resultStatus = event.mResult["resultStatus"]
        // A status of 9000 shows loading, then after 2000 ms closes it and calls getStatus, which
        // leads to realName(0) once the order reports status 1. A status of 8000 toasts that the
        // result is being confirmed, and any other value, including a missing key (null), toasts
        // failure.
        if (TextUtils.equals(resultStatus, "9000")) {
            // 支付成功
            showLoading()
            Handler().postDelayed({
                dismiss()
                getStatus()
            }, 2000)
        } else {
            if (TextUtils.equals(resultStatus, "8000")) {
                ToastUtils.showShort("支付结果确认中")
            } else ToastUtils.showShort("支付失败")

        }
    }

    /*
    微信支付结果
     */
    @Subscribe
    fun getWXPayResult(event: WXPayEvent){
        // Message 1 rechecks the status like the Alipay success path but without the delay; 2 and
        // 3 toast failure and cancel, and any other value is ignored.
        when(event.message) {
            1->{
                getStatus()
            }
            2->{
                showToast(this@RealNameActivity, "支付失败")
            }
            3->{
                showToast(this@RealNameActivity, "取消支付")
            }
        }
    }

    /*
    获取用户数据
     */
    private fun getUserInfo() {
        // Fetches user info only to read real_auth_amount, which later becomes the cost shown in
        // the payment dialog.
        showLoading()
        val params = HashMap<String,Any>()
        ApiServerResponse.getInstence().getUserInfo(params,
            object : RetrofitObserver<BaseResponse<UserInfoBean>>(this@RealNameActivity) {
                override fun onSuccess(response: BaseResponse<UserInfoBean>?) {
                    dismissLoading(null)
                    mRealNameCost =response!!.data.userinfo.real_auth_amount
                }

                override fun onServiceError(response: BaseResponse<UserInfoBean>?) {
                    showToast(this@RealNameActivity,response!!.msg)
                    dismissLoading(null)
                }

                override fun onNetError(e: Throwable) {
                    dismissLoading(null)
                    ExceptionHandle.handleException(e)
                }
            })
    }
}
