/*
 * Base screen for web content: initView configures the WebView and top bar, then initData hands
 * the WebView to the subclass's getData to decide what to load. Subclasses either load an address
 * or pass an HTML fragment to showH5Info, which wraps it in a full page sized for the screen. The
 * WebView follows the activity lifecycle through onResume, onPause and onDestroy. Both the top bar
 * back button and the hardware back key step back through web history before closing the activity.
 */
package com.talnovex.modelapp.ui.activity.webview

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import com.talnovex.modelapp.R
import com.talnovex.modelapp.base.BaseActivity
import kotlinx.android.synthetic.main.activity_h5.*

abstract class WebViewActivity : BaseActivity() {

    override fun initView() {
        // Goes back one page while the WebView has history and only closes the screen once none is
        // left.
        mTopBar.addLeftBackImageButton().setOnClickListener {
            if(webView.canGoBack()) webView.goBack() else finish()
        }
        initTolBar()
        // 网页接口兼容
        webView.apply {
            scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY
            this.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
            isVerticalScrollBarEnabled = false
        }
        // 设置其他详情
        webView.apply {
             settings.apply {
                javaScriptEnabled = true
                useWideViewPort = true
                loadWithOverviewMode = true
                domStorageEnabled = true
                blockNetworkImage = false//解决图片不显示
                domStorageEnabled = true
            }

            webViewClient = object : WebViewClient() {
                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                    // mailto and tel links are handed to the system with ACTION_VIEW, and
                    // returning true stops the WebView from loading them; any other URL returns
                    // false so the WebView loads it itself.
                    return if (url.startsWith("mailto:") || url.startsWith("tel:")) {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        this@WebViewActivity.startActivity(intent)
                        true
                    } else {
                        false
                    }
                }

                //标题为wap时使用网页标题
                override fun onPageFinished(view: WebView, url: String) {
                    super.onPageFinished(view, url)
                    if ("wap" == this@WebViewActivity.title) {
                        if (!TextUtils.isEmpty(view.title)) {
                            mTopBar.setTitle(view.title)
                        }
                    }
                }
            }
            webChromeClient = object : WebChromeClient() {
                override fun onProgressChanged(view: WebView, newProgress: Int) {
                    //设置加载进度
                    progressBar.progress = newProgress
                    if (newProgress == 100) {
                        progressBar.visibility = View.GONE
                    }
                    super.onProgressChanged(view, newProgress)
                }
            }
        }
    }

    override fun start() {}

    override fun initData() {
        getData(webView)
        initTolBar()
    }

    /**
     * 初始化加载类型
     */
    abstract fun getData(webView: WebView)

    /**
     * 设置标题
     */
    abstract fun initTolBar()

    override fun layoutId(): Int {
        return R.layout.activity_h5
    }

    /**
     * 设置分享图片
     */
    abstract fun setShareIcon()

    fun showH5Info(url: String) {
        val content = getHtmlData(url)
        // Null base URL and history URL; the content is read as text/html in UTF-8.
        webView.loadDataWithBaseURL(null, "$content", "text/html", "utf-8", null)
    }

    private fun getHtmlData(bodyHTML: String): String {
        // The viewport meta fixes the width to the device and disables zoom, and the image rule
        // caps images at the page width so wide pictures scale down instead of forcing sideways
        // scrolling.
        val head = "<html><head> <meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"><style>img{max-width: 100%; width:auto; height:auto;}</style></head>"
        return "$head<body>$bodyHTML</body></html>"
    }

    override fun onResume() {
        super.onResume()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.onResume()
        }
    }

    override fun onPause() {
        super.onPause()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.onPause()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        webView.apply {
            // resumeTimers is process-wide for all WebViews, so timers are running again before
            // this instance is destroyed.
            resumeTimers()
            destroy()
        }
    }

    /**
     * 拦截返回键
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Returning true consumes the back key after stepping back in web history; otherwise the
        // default handling closes the activity.
        return if (keyCode == KeyEvent.KEYCODE_BACK && webView!!.canGoBack()) {
            webView!!.goBack()
            true
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

}
