/*
 * Picks what the shared WebView screen shows from the Intent extras. Type 0, type 7 or a missing
 * type wraps the "url" extra as an HTML body, types 1 to 3 fetch the base-info record and load its
 * agreement, privacy or about-us address, and any other type loads "url" directly. The top bar
 * title comes from the "title" extra, except for types 1 to 3, which use string resources.
 */
package com.talnovex.modelapp.ui.activity.webview

import android.webkit.WebView
import com.talnovex.modelapp.R
import com.talnovex.modelapp.bean.BaseInfoBean
import com.talnovex.modelapp.net.ApiServerResponse
import com.talnovex.modelapp.net.BaseResponse
import com.talnovex.modelapp.net.RetrofitObserver
import com.talnovex.modelapp.net.exception.ExceptionHandle
import com.talnovex.modelapp.showToast
import kotlinx.android.synthetic.main.activity_h5.*

class H5UrlActivity : WebViewActivity() {
    private var title = ""
    private var isHome = false
    private var type = 0
    private var logisticsNum = ""
    private var url = ""
    // Left empty because each branch of getData sets the top bar title itself.
    override fun initTolBar() {

    }

    override fun setShareIcon() {
    }

    /**
     * 传递链接
     */
    override fun getData(webView: WebView) {
        val bundle = intent.extras
        // Without extras nothing is loaded and the title stays unset.
        if (bundle != null) {
            type = bundle.getInt("type", 0)
            title = bundle.getString("title", "")
            isHome = bundle.getBoolean("isHome", false)
            url = bundle.getString("url", "")
            logisticsNum = bundle.getString("num", "")
            when (type) {
                0 -> {
                    mTopBar.setTitle(title)
                    showH5Info(url)
                }
                1 -> {
                    mTopBar.setTitle(getString(R.string.set_agreement))
                    getShowInfo()
                }
                2 -> {
                    mTopBar.setTitle(getString(R.string.set_privacy))
                    getShowInfo()
                }
                3 -> {
                    mTopBar.setTitle(getString(R.string.set_about_us))
                    getShowInfo()
                }
                7 -> {
                    mTopBar.setTitle(title)
                    showH5Info(url)
                }
                else -> {
                    mTopBar.setTitle(title)
                    webView.loadUrl(url)
                }
            }
        }
    }

    // Sends an empty parameter map; the response carries all three addresses and the stored type
    // decides which one is loaded, so this must run after type is read from the bundle.
    private fun getShowInfo() {
        val map = HashMap<String, Any?>()
        ApiServerResponse.getInstence().getBaseInfo(
            map,
            object : RetrofitObserver<BaseResponse<BaseInfoBean>>(this@H5UrlActivity) {
                override fun onSuccess(response: BaseResponse<BaseInfoBean>) {
                    when (type) {
                        1 -> {
                            webView.loadUrl(response.data.agreement)
                        }
                        2 -> {
                            webView.loadUrl(response.data.statement)
                        }
                        3 -> {
                            webView.loadUrl(response.data.aboutus)
                        }
                    }
                }

                // On either failure only a toast or the shared exception handler runs, leaving the
                // WebView blank.
                override fun onServiceError(response: BaseResponse<BaseInfoBean>) {
                    showToast(this@H5UrlActivity, response.msg)
                }

                override fun onNetError(e: Throwable) {
                    ExceptionHandle.handleException(e)
                }
            }
        )
    }
}
