/*
 * Lets the user pick a withdrawal amount from six fixed buttons, enter a real name and an Alipay
 * account, and submit a withdrawal request. initData calls getData, which loads explanatory text
 * into mCashOutExplain; the top bar's right button passes that object to CashOutExplainDialog, and
 * its reminder fills remind_tv. Tapping an amount button stores the value in mSelectedValue and
 * unchecks the other five through setView. The submit button runs isChecked before applyCashOut,
 * which sends the name, account and mSelectedValue, then closes the screen when the server reports
 * success.
 */
package com.talnovex.modelapp.ui.activity.mine

import android.view.View
import com.blankj.utilcode.util.StringUtils
import com.talnovex.modelapp.R
import com.talnovex.modelapp.base.BaseActivity
import com.talnovex.modelapp.bean.CashOutExplain
import com.talnovex.modelapp.net.ApiServerResponse
import com.talnovex.modelapp.net.BaseResponse
import com.talnovex.modelapp.net.RetrofitObserver
import com.talnovex.modelapp.net.exception.ExceptionHandle
import com.talnovex.modelapp.showToast
import com.talnovex.modelapp.ui.dialog.CashOutExplainDialog
import kotlinx.android.synthetic.main.activity_cash_out.*

class CashOutActivity : BaseActivity() ,View.OnClickListener{
    override fun start() {

    }

    override fun layoutId(): Int {
        return R.layout.activity_cash_out
    }

    override fun initView() {
        mTopBar.setTitle("提现")
        mTopBar.addLeftBackImageButton().setOnClickListener{
            finish()
        }
        mTopBar.addRightTextButton("提现说明", R.id.right).setOnClickListener {
            // Passes whatever mCashOutExplain holds at tap time, so tapping before getData
            // succeeds shows the empty default instance created at construction.
            CashOutExplainDialog(this@CashOutActivity,mCashOutExplain).show()
        }
        // Validation comes first, so no request is sent while either text field is empty.
        btn.setOnClickListener {
            if(isChecked()){
                applyCashOut()
            }
        }
        initTagList()
    }


    override fun initData() {
        getData()
    }
    //提现说明
    private var mCashOutExplain = CashOutExplain()

    private fun initTagList(){
        rb_50.setOnClickListener(this)
        rb_100.setOnClickListener(this)
        rb_150.setOnClickListener(this)
        rb_200.setOnClickListener(this)
        rb_300.setOnClickListener(this)
        rb_500.setOnClickListener(this)
    }

    // Defaults to "50", so a submit with no amount tapped requests 50.
    private var mSelectedValue = "50"

    // Each branch records the amount and then clears every other button, so the value sent always
    // matches the last button tapped.
    override fun onClick(v: View?) {
        when(v!!.id){
            R.id.rb_50 ->{
                mSelectedValue = "50"
                setView("50")
            }
            R.id.rb_100 ->{
                mSelectedValue = "100"
                setView("100")
            }
            R.id.rb_150 ->{
                mSelectedValue = "150"
                setView("150")
            }
            R.id.rb_200 ->{
                mSelectedValue = "200"
                setView("200")
            }
            R.id.rb_300 ->{
                mSelectedValue = "300"
                setView("300")
            }
            R.id.rb_500 ->{
                mSelectedValue = "500"
                setView("500")
            }
        }
    }

    // Unchecks the five buttons other than the one named by type and leaves the tapped one as its
    // own click left it; for example "200" clears rb_50, rb_100, rb_150, rb_300 and rb_500, and an
    // unlisted value changes nothing.
    private fun setView(type : String){
        when(type){
            "50" ->{
                rb_100.isChecked = false
                rb_150.isChecked = false
                rb_200.isChecked = false
                rb_300.isChecked = false
                rb_500.isChecked = false
            }
            "100" ->{
                rb_50.isChecked = false
                rb_150.isChecked = false
                rb_200.isChecked = false
                rb_300.isChecked = false
                rb_500.isChecked = false
            }
            "150" ->{
                rb_50.isChecked = false
                rb_100.isChecked = false
                rb_200.isChecked = false
                rb_300.isChecked = false
                rb_500.isChecked = false
            }
            "200" ->{
                rb_50.isChecked = false
                rb_100.isChecked = false
                rb_150.isChecked = false
                rb_300.isChecked = false
                rb_500.isChecked = false
            }
            "300" ->{
                rb_50.isChecked = false
                rb_100.isChecked = false
                rb_150.isChecked = false
                rb_200.isChecked = false
                rb_500.isChecked = false
            }
            "500" ->{
                rb_50.isChecked = false
                rb_100.isChecked = false
                rb_150.isChecked = false
                rb_200.isChecked = false
                rb_300.isChecked = false
            }
        }
    }

    private var isResume = false
    // Returns false and shows a toast on the first empty field, checking the name before the
    // account.
    private fun isChecked():Boolean{
        if(StringUtils.isEmpty(real_name_et.text.toString())){
            showToast(this,"真实姓名不能为空")
            return false
        }
        if(StringUtils.isEmpty(alipay_count_et.text.toString())){
            showToast(this,"支付宝账户不能为空")
            return false
        }
        return true
    }

    private fun applyCashOut(){
        showLoading()
        val mMap = HashMap<String, Any>()
        mMap["username"] = real_name_et.text.toString() //提现人
        mMap["account"] = alipay_count_et.text.toString()//账号
        // The amount goes out as the string held in mSelectedValue, not as a number.
        mMap["money"] = mSelectedValue //提现金额
        ApiServerResponse.getInstence().applyCashOut(mMap,object : RetrofitObserver<BaseResponse<Any>>(this){
            override fun onSuccess(response: BaseResponse<Any>?) {
                dismissLoading(null)
                showToast(this@CashOutActivity,response!!.msg)
                // Closes the screen only on success; on a service error the activity stays open so
                // the user can retry.
                finish()
            }

            override fun onServiceError(response: BaseResponse<Any>?) {
                showToast(this@CashOutActivity,response!!.msg)
                dismissLoading(null)
            }

            override fun onNetError(e: Throwable) {
                dismissLoading(null)
                ExceptionHandle.handleException(e)
            }

        })
    }

    private fun getData(){
        showLoading()
        val mMap = HashMap<String, Any>()
        ApiServerResponse.getInstence().cashoutexp(mMap,object : RetrofitObserver<BaseResponse<CashOutExplain>>(this){
            override fun onSuccess(response: BaseResponse<CashOutExplain>?) {
                dismissLoading(null)
                // Overwrites the default explanation, so later dialogs show the server text.
                mCashOutExplain = response!!.data
                remind_tv.text = mCashOutExplain.reminder
            }

            override fun onServiceError(response: BaseResponse<CashOutExplain>?) {
                showToast(this@CashOutActivity,response!!.msg)
                dismissLoading(null)
            }

            override fun onNetError(e: Throwable) {
                dismissLoading(null)
                ExceptionHandle.handleException(e)
            }
        })
    }
}
