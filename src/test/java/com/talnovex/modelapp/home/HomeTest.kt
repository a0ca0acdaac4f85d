/*
 * Tests the home tab of MainActivity against the mock server: the notice marquee, category tabs
 * and their daily lists, paging, the empty and error pages, and the notice list leading to the H5
 * page. openHome finds the HomeFragment tagged "home" and waits for its ViewPager adapter.
 * category(i) switches the pager, takes that page's HomeTypeFragment from HomePageAdapter, and
 * waits until the page has a view and the given check holds. titles and refresh read each page's
 * adapter and SmartRefreshLayout, which autoLoadMore and autoRefresh drive.
 */
package com.talnovex.modelapp.home

import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.flyco.tablayout.SlidingTabLayout
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.talnovex.modelapp.AppTestBase
import com.talnovex.modelapp.R
import com.talnovex.modelapp.daily.texts
import com.talnovex.modelapp.mine.withText
import com.talnovex.modelapp.ui.activity.MainActivity
import com.talnovex.modelapp.ui.activity.notice.NoticeListActivity
import com.talnovex.modelapp.ui.activity.webview.H5UrlActivity
import com.talnovex.modelapp.ui.adapter.HomePageAdapter
import com.talnovex.modelapp.ui.adapter.home.HomeTypeAdapter
import com.talnovex.modelapp.ui.fragment.home.HomeFragment
import com.talnovex.modelapp.ui.fragment.home.HomeTypeFragment
import com.talnovex.modelapp.widget.UPMarqueeView
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

class HomeTest : AppTestBase() {
    /**
     * Set by openHome, which must run before category() or any test that reads it.
     */
    private lateinit var home: HomeFragment

    private fun openHome(): MainActivity {
        val a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        home = a.supportFragmentManager.findFragmentByTag("home") as HomeFragment
        waitUntil("categories") { home.view?.findViewById<ViewPager>(R.id.viewpager)?.adapter != null }
        return a
    }

    /**
     * The default check waits for at least one title. The empty-page test passes its own check,
     * because an empty category never gets titles.
     */
    private fun category(i: Int, loaded: (HomeTypeFragment) -> Boolean = { it.titles().isNotEmpty() }): HomeTypeFragment {
        val pager = home.requireView().findViewById<ViewPager>(R.id.viewpager)
        // Selecting the page is what makes the pager create it, so its view exists.
        pager.currentItem = i
        val page = (pager.adapter as HomePageAdapter).getItem(i) as HomeTypeFragment
        waitUntil("category $i") { page.view != null && loaded(page) }
        return page
    }

    private fun HomeTypeFragment.titles() = (requireView().findViewById<RecyclerView>(R.id.recycler).adapter as HomeTypeAdapter)
        .let { l -> (0 until l.itemCount).map { l.getItem(it).title } }

    private fun HomeTypeFragment.refresh() = requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)

    /**
     * Posted as whoever loginAs last set, with category_id picking the category the daily lands
     * in.
     */
    private fun addDaily(title: String, category: Int) =
        post("Dynamic/add", "title" to title, "images" to "/img/60x80/ffffff.png", "category_id" to category)

    @Test
    fun homeShowsNoticesCategoriesAndTheirDailies() {
        val a = openHome()
        val marquee = home.requireView().findViewById<UPMarqueeView>(R.id.up_view)
        // Notices arrive asynchronously, so the test waits until the marquee holds all three
        // items.
        waitUntil("notices") { marquee.childCount == 3 }
        assertEquals(listOf("防骗提醒", "实名认证说明", "平台上线啦"),
            (0 until 3).map { marquee.getChildAt(it).findViewById<TextView>(R.id.up_title).text.toString() })
        val tabs = home.requireView().findViewById<SlidingTabLayout>(R.id.sliding_tabs)
        assertEquals(listOf("平面模特", "礼仪模特", "车展模特", "试衣模特"), (0 until tabs.tabCount).map { tabs.getTitleView(it).text.toString() })
        assertEquals(listOf("西湖边的午后", "外滩夜景", "运动风写真", "咖啡店小记", "雨天的杭州"), category(0).titles())
        assertEquals(listOf("车展现场", "婚礼礼仪", "晚会主持"), category(1).titles())
        // Selecting pager index 1 is expected to have sent a Dynamic/index request with
        // category_id=2.
        assertTrue(server.requests().any { it.startsWith("POST /api/Dynamic/index") && it.contains("category_id=2") })

        marquee.getChildAt(0).performClick()
        val notice = shadowOf(a).nextStartedActivity
        assertEquals(NoticeListActivity::class.java.name, notice.component!!.className)
        // The first marquee item is expected to carry notice id 3 as the "id" extra.
        assertEquals(3, notice.getIntExtra("id", 0))
    }

    @Test
    fun loadMoreAppendsThenStopsAndRefreshReplaces() {
        loginAs("13800000001")
        // Category 1 already holds 5 dailies, so six more make 11. Page 1 then shows 10, and page
        // 2 adds the single oldest daily, 雨天的杭州.
        repeat(6) { addDaily("新日常$it", 1) }
        openHome()
        val page = category(0)
        assertEquals(10, page.titles().size)
        assertTrue(page.refresh().autoLoadMore())
        waitUntil("page 2") { page.titles().size == 11 }
        assertEquals("雨天的杭州", page.titles().last())
        // After the last page, autoLoadMore returns false, because the layout has been told there
        // is no more data.
        assertFalse(page.refresh().autoLoadMore())

        addDaily("最新的日常", 1)
        // With a 12th daily added, refresh must replace the list with the newest 10 rather than
        // append to it.
        assertTrue(page.refresh().autoRefresh())
        waitUntil("refresh") { page.titles().firstOrNull() == "最新的日常" }
        assertEquals(10, page.titles().size)
        // no third page was asked for before the refresh
        assertTrue(server.requests().none { it.startsWith("POST /api/Dynamic/index") && it.contains("page=3") })
        // Load-more is enabled again once the refresh has reset paging.
        assertTrue(page.refresh().autoLoadMore())
    }

    @Test
    fun emptyCategoryShowsEmptyPageThatReloads() {
        loginAs("13800000002")
        // The test expects deleting these two dailies to leave pager index 2 with no dailies.
        post("dynamic/del", "dynamic_id" to 6)
        post("dynamic/del", "dynamic_id" to 12)
        openHome()
        val page = category(2) { "暂无数据，点击刷新" in it.requireView().texts() }
        // While the empty page shows, the refresh layout is hidden with INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, page.refresh().visibility)

        addDaily("新车上市", 3)
        // Clicking the empty-page text triggers a reload that picks up the newly added daily.
        page.requireView().withText("暂无数据，点击刷新").performClick()
        waitUntil("reload") { page.titles() == listOf("新车上市") }
        assertFalse("暂无数据，点击刷新" in page.requireView().texts())
        assertEquals(View.VISIBLE, page.refresh().visibility)
    }

    @Test
    fun serverFailureShowsErrorPage() {
        openHome()
        val page = category(0)
        // Stopping the mock server makes the refresh fail, which brings up the retry page and a
        // network toast.
        server.stop()
        page.refresh().autoRefresh()
        waitUntil("error page") { "加载失败，点击重试" in page.requireView().texts() }
        assertEquals("网络连接失败，请检查网络", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun noticeListOpensTheNoticePage() {
        val a = Robolectric.buildActivity(NoticeListActivity::class.java).setup().get()
        val recycler = a.findViewById<RecyclerView>(R.id.recycler)
        waitUntil("notices") { recycler.adapter!!.itemCount == 3 }
        // Idling lets the RecyclerView lay out rows, so the holder at position 0 exists.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        recycler.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val open = shadowOf(a).nextStartedActivity
        assertEquals(H5UrlActivity::class.java.name, open.component!!.className)
        assertEquals("防骗提醒", open.getStringExtra("title"))

        val page = Robolectric.buildActivity(H5UrlActivity::class.java, open).setup().get()
        // The H5 page is expected to load its content via loadDataWithBaseURL. The shadow keeps
        // the last such call, so the notice text can be checked inside the HTML.
        val html = shadowOf(page.findViewById<WebView>(R.id.webView)).lastLoadDataWithBaseURL.data
        assertTrue(html, html.contains("<body><p>请勿向陌生人转账。</p></body>"))
        assertEquals("防骗提醒", page.mTopBar.titleView!!.text.toString())
    }
}
