/*
 * Opens H5UrlActivity with type, url and title extras and checks the top bar's title and what the
 * WebView was asked to load, read through Robolectric's ShadowWebView. Types 1 to 3 load a page of
 * the test server's site, while types 5 and 7 use the url extra.
 */
package com.talnovex.modelapp.web

import android.content.Intent
import android.webkit.WebView
import com.talnovex.modelapp.AppTestBase
import com.talnovex.modelapp.R
import com.talnovex.modelapp.ui.activity.webview.H5UrlActivity
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class H5UrlActivityTest : AppTestBase() {
    private fun open(type: Int, url: String = "", title: String = "") = Robolectric.buildActivity(H5UrlActivity::class.java,
        Intent(context, H5UrlActivity::class.java).putExtra("type", type).putExtra("url", url).putExtra("title", title)).setup().get()

    private fun H5UrlActivity.web() = shadowOf(findViewById<WebView>(R.id.webView))
    private fun H5UrlActivity.title() = mTopBar.titleView!!.text.toString()

    @Test
    fun agreementPrivacyAndAboutLoadTheServersPages() {
        // The site root is the API base URL minus its api/ suffix, so type 2 expects the root plus
        // page/statement.
        val site = server.baseUrl().removeSuffix("api/")
        for ((type, page, title) in listOf(Triple(1, "agreement", "用户协议"), Triple(2, "statement", "隐私政策"), Triple(3, "aboutus", "关于我们"))) {
            val a = open(type)
            waitUntil("page $type") { a.web().lastLoadedUrl != null }
            assertEquals(site + "page/" + page, a.web().lastLoadedUrl)
            assertEquals(title, a.title())
        }
        // Each of the three opens sent exactly one baseinfo POST.
        assertEquals(3, server.requests().count { it.startsWith("POST /api/Index/baseinfo") })
    }

    @Test
    fun htmlTypesShowTheGivenHtmlAndOtherTypesLoadTheGivenUrl() {
        val html = open(7, "<p>活动规则</p>", "规则")
        assertTrue(html.web().lastLoadDataWithBaseURL.data.contains("<body><p>活动规则</p></body>"))
        assertNull(html.web().lastLoadedUrl)
        assertEquals("规则", html.title())

        val share = server.baseUrl().removeSuffix("api/") + "page/share"
        val link = open(5, share, "分享")
        assertEquals(share, link.web().lastLoadedUrl)
        assertEquals("分享", link.title())
        // The two load paths exclude each other: the url type never calls loadDataWithBaseURL,
        // just as the html type never calls loadUrl.
        assertNull(link.web().lastLoadDataWithBaseURL)
    }
}
