/*
 * Lets the user edit one profile field chosen by an integer "type" extra. Values 1, 2 and 3 pick
 * the input hint and title in initView, and editUserInfo sends the typed text under the matching
 * key: "wechat", "price" or "nickname". Blank input is rejected on confirm before any request is
 * made. A successful save closes the screen, while a server or network error only hides the
 * loading state so the user can retry.
 */
package com.talnovex.modelapp.ui.activity.mine

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import com.blankj.utilcode.util.StringUtils
import com.talnovex.modelapp.R
import com.talnovex.modelapp.base.BaseActivity
import com.talnovex.modelapp.net.ApiServerResponse
import com.talnovex.modelapp.net.BaseResponse
import com.talnovex.modelapp.net.RetrofitObserver
import com.talnovex.modelapp.net.exception.ExceptionHandle
import com.talnovex.modelapp.showToast
import kotlinx.android.synthetic.main.activity_user_info_edit.*

class UserInfoEditActivity:BaseActivity() ,View.OnClickListener{


    private var mInfo: String? = null

    // Selects which field is edited. It stays 0 when no extras arrive, and 0 matches none of the
    // cases below.
    private var mType:Int = 0

    override fun start() {
    }

    override fun layoutId(): Int  = R.layout.activity_user_info_edit

    override fun initData() {
    }

    @SuppressLint("ResourceType")
    override fun initView() {

        val bundle: Bundle? = intent.extras
        if (bundle != null) {
            // getInt yields 0 when the "type" key is absent, so a missing extra also leaves no
            // field selected.
            mType = bundle.getInt("type")
        }

        // Any value other than 1 to 3 leaves the hint and title at whatever the layout provides.
        when(mType){
            1 -> {
                info_et.hint = "请输入微信号"
                mTopBar.setTitle("微信号")
            }

            2 -> {
                info_et.hint = "请输入个人信息价格"
                mTopBar.setTitle("个人信息价格")

            }

            3 -> {
                info_et.hint = "请输入昵称"
                mTopBar.setTitle("昵称")

            }
        }


        mTopBar.addLeftBackImageButton().setOnClickListener { finish() }

        confirm.setOnClickListener(this)

    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.confirm -> {

                // isTrimEmpty also treats whitespace-only text such as "   " as empty, so no
                // request is sent for it.
                if (StringUtils.isTrimEmpty(info_et.text.toString())) {
                    showToast("内容不能为空")
                    return
                }

                editUserInfo()

            }
        }
    }


    private fun editUserInfo(){
        showLoading()


        // Holds at most one entry. For an unmatched mType it is sent empty, and the price is sent
        // as the raw text rather than as a number.
        val params = HashMap<String, Any>()

        when(mType){
            1 -> {
                params["wechat"] = info_et.text.toString()
            }
            2 -> {
                params["price"] = info_et.text.toString()
            }
            3 -> {
                params["nickname"] = info_et.text.toString()

            }
        }


        ApiServerResponse.getInstence().setUserProfile(params, object : RetrofitObserver<BaseResponse<Any>>(this@UserInfoEditActivity) {
            override fun onSuccess(response: BaseResponse<Any>) {

                showToast(response.msg)
                dismissLoading(null)
                finish()
            }

            // The screen stays open with the typed text intact.
            override fun onServiceError(response: BaseResponse<Any>) {
                showToast(response.msg)
                dismissLoading(null)

            }

            override fun onNetError(e: Throwable) {
                dismissLoading(null)

                ExceptionHandle.handleException(e)
            }

        })


    }
}
