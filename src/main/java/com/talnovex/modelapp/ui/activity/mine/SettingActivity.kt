/*
 * Settings screen that shows the app version and the current disk cache size, and sends every row
 * tap to one click listener. Three rows open the same web page activity, told apart only by an
 * integer "type" extra. The logout row shows a confirmation dialog. The cache row clears the disk
 * cache and then refreshes the size label.
 */
package com.talnovex.modelapp.ui.activity.mine

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.CacheDiskUtils
import com.blankj.utilcode.util.ConvertUtils
import com.talnovex.modelapp.R
import com.talnovex.modelapp.base.BaseActivity
import com.talnovex.modelapp.showToast
import com.talnovex.modelapp.ui.activity.webview.H5UrlActivity
import com.talnovex.modelapp.ui.dialog.LoginOutDialog

/**
 * 设置页面
 */
class SettingActivity : BaseActivity(), View.OnClickListener {

    private var phone = ""
    private var bindInvCode = ""

    override fun start() {

    }

    override fun layoutId() = R.layout.activity_my_setting

    override fun initView() {
        mTopBar.setTitle("设置")
        mTopBar.addLeftBackImageButton().setOnClickListener { finish() }

        // The version name gets a "v" prefix, so a version name of 1.2.0 shows as v1.2.0.
        findViewById<TextView>(R.id.version_code_tv).text = "v" + AppUtils.getAppVersionName()
        findViewById<LinearLayout>(R.id.cache_lay).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.about_us_lay).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.user_agreement_lay).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.user_privacy_lay).setOnClickListener(this)
        findViewById<TextView>(R.id.logout).setOnClickListener(this)
        // The cache size in bytes is turned into a readable unit, so 2048 bytes shows as about 2
        // KB.
        findViewById<TextView>(R.id.cache_size).text = ConvertUtils.byte2FitMemorySize(CacheDiskUtils.getInstance().cacheSize)
    }

    override fun initData() {
    }

    /**
     * The id decides the branch, and ids with no branch do nothing.
     */
    override fun onClick(v: View?) {
        // A fresh bundle is made on every click, and only the web page branches fill it.
        val bundle = Bundle()
        when (v!!.id) {
            R.id.logout -> {
                LoginOutDialog(this).show()
            }
            R.id.about_us_lay -> { // 关于我们
                // The type value tells H5UrlActivity which page to load: 3 here, 1 for the
                // agreement and 2 for privacy.
                bundle.putInt("type", 3)
                startActivity(Intent(baseContext, H5UrlActivity::class.java).putExtras(bundle))
            }
            R.id.user_agreement_lay -> { // 用户协议
                bundle.putInt("type", 1)
                startActivity(Intent(baseContext, H5UrlActivity::class.java).putExtras(bundle))
            }
            R.id.user_privacy_lay -> { // 隐私协议
                bundle.putInt("type", 2)
                startActivity(Intent(baseContext, H5UrlActivity::class.java).putExtras(bundle))
            }
            R.id.cache_lay -> {// 清除缓存
                CacheDiskUtils.getInstance().clear()
                showToast(getString(R.string.qingchuchenggong))
                // The size is read again after clearing, so the label shows what is left, not the
                // old value.
                findViewById<TextView>(R.id.cache_size).text = ConvertUtils.byte2FitMemorySize(CacheDiskUtils.getInstance().cacheSize)
            }
        }
    }
}
