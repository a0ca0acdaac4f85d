/*
 * Shows the user's two balances from a user-info request and hosts a two-tab pager of income
 * fragments below them. initView wires the back and right_tv taps and builds the tabs, then
 * initData runs loadData to fill model_coin_tv and cash_income_tv. Tapping right_tv runs a second
 * user-info request that either shows a HintDialog or opens CashOutActivity. Opening
 * CashOutActivity sets isResume so that onResume reloads the balances once when the user comes
 * back.
 */
package com.talnovex.modelapp.ui.activity.mine

import android.annotation.SuppressLint
import android.content.Intent
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.talnovex.modelapp.R
import com.talnovex.modelapp.base.BaseActivity
import com.talnovex.modelapp.bean.UserInfoBean
import com.talnovex.modelapp.net.ApiServerResponse
import com.talnovex.modelapp.net.BaseResponse
import com.talnovex.modelapp.net.RetrofitObserver
import com.talnovex.modelapp.net.exception.ExceptionHandle
import com.talnovex.modelapp.showToast
import com.talnovex.modelapp.ui.adapter.HomePageAdapter
import com.talnovex.modelapp.ui.dialog.HintDialog
import com.talnovex.modelapp.ui.fragment.mine.ModelCoinIncomeFragment

import kotlinx.android.synthetic.main.layout_model_coin.*

import java.util.HashMap

@Suppress("DEPRECATION")
class ModelCoinActivity:BaseActivity(){
    private lateinit var mRightButton:Button
    /**
     * mTitles and mFragments are parallel lists: the title at index i labels the fragment at index
     * i, so both must be filled in the same order.
     */
    private val mTitles= ArrayList<String>()
    private val mFragments= ArrayList<Fragment>()
    /**
     * True only after CashOutActivity was started; onResume clears it after reloading, so ordinary
     * resumes do not refetch.
     */
    private var isResume = false
    override fun layoutId(): Int {
        return R.layout.layout_model_coin
    }

    override fun start(){
    }

    override fun initData(){
        loadData()
    }

    @SuppressLint("SetTextI18n")
    override fun initView(){
        findViewById<ImageView>(R.id.back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.right_tv).setOnClickListener { getUserInfo() }
        initTab()
    }

    private fun initTab(){
        // The two fragments differ only by the integer passed to getInstance; their order must
        // match the two titles added next.
        mFragments.add(ModelCoinIncomeFragment.getInstance(1))
        mFragments.add(ModelCoinIncomeFragment.getInstance(2))
        mTitles.add(getString(R.string.mobishouyi))
        mTitles.add(getString(R.string.xianjinshouyi))
        val pageAdapter= HomePageAdapter(supportFragmentManager)
        pageAdapter.setData(mFragments,mTitles)
        viewpager.adapter=pageAdapter
        // With a limit equal to the tab count (2), every page stays retained, so switching tabs
        // does not recreate either fragment.
        viewpager.offscreenPageLimit=mTitles.size
        sliding_tabs.setViewPager(viewpager)
    }

    @SuppressLint("SetTextI18n")
    private fun loadData(){
        // Each of the three callbacks below calls dismissLoading, so the indicator closes on every
        // outcome.
        showLoading()
        val params = HashMap<String, Any>()
        ApiServerResponse.getInstence().getUserInfo(params,
                object : RetrofitObserver<BaseResponse<UserInfoBean>>(this@ModelCoinActivity) {
                    override fun onSuccess(response: BaseResponse<UserInfoBean>?) {
                        dismissLoading(null)
                        // The response is forced non-null and score and money are written straight
                        // into the text views with no formatting.
                        val userInfoBean = response!!.data.userinfo
                        findViewById<TextView>(R.id.model_coin_tv).text = userInfoBean.score
                        findViewById<TextView>(R.id.cash_income_tv).text = userInfoBean.money
                    }

                    override fun onServiceError(response: BaseResponse<UserInfoBean>?) {
                        showToast(this@ModelCoinActivity,response!!.msg)
                        dismissLoading(null)
                    }

                    override fun onNetError(e: Throwable) {
                        dismissLoading(null)
                        ExceptionHandle.handleException(e)
                    }
                })
    }

    /**
     * 获取用户数据
     */
    private fun getUserInfo(){
        // Unlike loadData, no loading indicator is shown here and nothing is displayed; the result
        // is used only to route the right_tv tap.
        val params = HashMap<String,Any>()
        ApiServerResponse.getInstence().getUserInfo(params,
                object : RetrofitObserver<BaseResponse<UserInfoBean>>(this@ModelCoinActivity) {
                    override fun onSuccess(response: BaseResponse<UserInfoBean>?) {
                        val userInfoBean = response!!.data.userinfo
                        // When isrealname is 0 the user stays here and sees a HintDialog built
                        // with argument 1; any other value proceeds to cash-out.
                        if(userInfoBean.isrealname==0){
                            HintDialog(this@ModelCoinActivity,1).show()
                        }else{
                            startActivity(Intent(this@ModelCoinActivity, CashOutActivity::class.java))
                            isResume = true
                        }
                    }

                    override fun onServiceError(response: BaseResponse<UserInfoBean>?) {
                        showToast(this@ModelCoinActivity,response!!.msg)
                    }

                    override fun onNetError(e: Throwable) {
                        ExceptionHandle.handleException(e)
                    }
                })
    }

    @SuppressLint("SetTextI18n")
    override fun onResume(){
        super.onResume()
        // initData calls loadData again, so balances changed by a cash-out appear without
        // restarting the screen.
        if (isResume) {
            initData()
            isResume = false
        }
    }
}
