/*
 * Drives the model home page for models 1 and 2. It checks the three tab titles and lists, opening
 * evaluations, following, and showing or buying the model's contact. It also checks that the tabs
 * survive recreation and that dailies reload from page one after a detail screen is opened. build
 * returns the controller so a test can recreate the screen or step it through its lifecycle; open
 * waits until the name is shown.
 */
package com.talnovex.modelapp.model

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.talnovex.modelapp.AppTestBase
import com.talnovex.modelapp.R
import com.talnovex.modelapp.all
import com.talnovex.modelapp.daily.latestDialog
import com.talnovex.modelapp.daily.texts
import com.talnovex.modelapp.mine.row
import com.talnovex.modelapp.ui.activity.model.ModelDetailActivity
import com.talnovex.modelapp.ui.activity.EvaluateListActivity
import com.talnovex.modelapp.ui.activity.home.ModelHomePageActivity
import com.talnovex.modelapp.ui.dialog.PayTypeDialog
import com.talnovex.modelapp.ui.dialog.ShowModelInfoDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class ModelHomePageTest : AppTestBase() {
    private fun build(id: Int) = Robolectric.buildActivity(ModelHomePageActivity::class.java,
        Intent(context, ModelHomePageActivity::class.java).putExtra("id", id)).setup()

    private fun open(id: Int): ModelHomePageActivity {
        val a = build(id).get()
        // A non-empty name means the profile response has been applied.
        waitUntil("profile shown") { text(a, R.id.name_tv).isNotEmpty() }
        return a
    }

    private fun text(a: ModelHomePageActivity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /** The view of tab i (daily, follow, fans) and the rows of its list. */
    private fun tab(a: ModelHomePageActivity, i: Int) = a.supportFragmentManager.findFragmentByTag("android:switcher:${R.id.viewpager}:$i")?.view
    /**
     * tab finds a page by the tag FragmentPagerAdapter gives it ("android:switcher:", then the
     * pager id, then the position). rows is null until that page and its adapter exist, so the
     * waits compare the whole list instead of failing.
     */
    private fun rows(a: ModelHomePageActivity, i: Int) = tab(a, i)?.findViewById<RecyclerView>(R.id.recycler)?.adapter?.itemCount

    @Test
    fun showsHerTabsAndOpensEvaluations() {
        val a = open(1)
        val pager = a.findViewById<ViewPager>(R.id.viewpager)
        // The counts in the titles match the list sizes checked below: one followed user and two
        // fans.
        assertEquals(listOf("她的日常", "她的关注(1)", "她的粉丝(2)"), (0..2).map { pager.adapter!!.getPageTitle(it).toString() })
        var lists = listOf<RecyclerView>()
        // lists is reassigned on every check, so after the wait it holds the three RecyclerViews
        // from the last passing check.
        waitUntil("tabs loaded") {
            lists = pager.all().filterIsInstance<RecyclerView>()
            lists.size == 3 && lists.all { it.childCount > 0 }
        }
        // Model 1 has 6 dailies, follows 1 user and has 2 fans.
        assertEquals(listOf(6, 1, 2), lists.map { it.adapter!!.itemCount })
        assertEquals(true, lists[0].texts().contains("西湖边的午后"))
        assertEquals(true, lists[1].texts().contains("Lily"))
        assertEquals(true, lists[2].texts().containsAll(listOf("阿杰", "新用户")))
        a.findViewById<View>(R.id.evaluate_tv).performClick()
        // The evaluate tap starts EvaluateListActivity with the model's id, 1.
        val next = shadowOf(a).nextStartedActivity
        assertEquals(EvaluateListActivity::class.java.name, next.component!!.className)
        assertEquals(1, next.getIntExtra("id", 0))
    }

    @Test
    fun followsAndShowsBoughtContact() {
        loginAs("13800000003")
        val a = open(2)
        // For user 3 viewing model 2 the label reads 查看模特信息 rather than a price, and tapping opens
        // the info dialog directly, with the phone of 13800000002 and the copy row hidden.
        assertEquals("查看模特信息", text(a, R.id.mobi_tv))
        a.findViewById<View>(R.id.get_model_info_lay).performClick()
        val info = latestDialog as ShowModelInfoDialog
        assertEquals("手机号:13800000002", info.findViewById<TextView>(R.id.phone_tv).text.toString())
        assertEquals(View.GONE, info.findViewById<View>(R.id.copy_lay).visibility)
        val follow = a.findViewById<TextView>(R.id.add_follow_img)
        assertEquals("关注", follow.text.toString())
        assertEquals(View.VISIBLE, follow.visibility)
        follow.performClick()
        // The follow button hides only after the server answers.
        waitUntil("followed") { follow.visibility == View.GONE }
    }

    @Test
    fun buysContactWithCoins() {
        loginAs("13800000003")
        val a = open(1)
        // Model 1's contact is shown as a price of ￥50.00; paying with the wallet changes the
        // label to 查看模特信息.
        assertEquals("￥50.00", text(a, R.id.mobi_tv))
        a.findViewById<View>(R.id.get_model_info_lay).performClick()
        waitUntil("pay dialog") { latestDialog is PayTypeDialog }
        latestDialog.findViewById<View>(R.id.rb_wallet).performClick()
        latestDialog.findViewById<View>(R.id.btn).performClick()
        waitUntil("paid") { text(a, R.id.mobi_tv) == "查看模特信息" }
        // Once paid, the same tap opens the info dialog, which now shows the WeChat id.
        a.findViewById<View>(R.id.get_model_info_lay).performClick()
        assertEquals("微信号:xiaoya_wx", latestDialog.findViewById<TextView>(R.id.wx_tv).text.toString())
    }

    @Test
    fun herTabsStayHersWhenTheScreenIsRecreated() {
        loginAs("13800000003")
        val screen = build(1)
        waitUntil("tabs") { (0..2).map { rows(screen.get(), it) } == listOf(6, 1, 2) }
        // After recreation the fragment manager restores the pages, and they must again show model
        // 1's lists (6, 1, 2); the first followed row must not offer cancel-follow.
        screen.recreate()
        waitUntil("tabs again") { (0..2).map { rows(screen.get(), it) } == listOf(6, 1, 2) }
        val follow = tab(screen.get(), 1)!!.findViewById<RecyclerView>(R.id.recycler).row(0)
        assertNotEquals(View.VISIBLE, follow.findViewById<View>(R.id.cancel_follow_tv).visibility)
    }

    @Test
    fun herDailiesReloadFromPageOneAfterOneIsOpened() {
        loginAs("13800000001")
        // Five more dailies on top of model 1's 6 make 11, so page 1 holds 10 rows and page 2 adds
        // 1.
        repeat(5) { post("Dynamic/add", "title" to "新日常$it", "images" to "/img/60x80/ffffff.png", "category_id" to 1) }
        val screen = build(1)
        waitUntil("page 1") { rows(screen.get(), 0) == 10 }
        tab(screen.get(), 0)!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoLoadMore()
        waitUntil("page 2") { rows(screen.get(), 0) == 11 }
        tab(screen.get(), 0)!!.findViewById<RecyclerView>(R.id.recycler).row(0).performClick()
        assertEquals(ModelDetailActivity::class.java.name, shadowOf(screen.get()).nextStartedActivity.component!!.className)
        // Counts Dynamic/index requests so the reload after returning can be detected.
        val dailies = { server.requests().count { it.startsWith("POST /api/Dynamic/index") } }
        val asked = dailies()
        // Coming back from the detail screen runs restart and resume, which must reload page 1;
        // settle then lets late answers land, so the count drops from 11 to 10.
        screen.pause().stop().restart().resume()
        waitUntil("reload") { dailies() > asked }
        settle()
        assertEquals(10, rows(screen.get(), 0))
    }
}
