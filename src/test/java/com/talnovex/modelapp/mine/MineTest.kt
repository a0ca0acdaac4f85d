/*
 * Robolectric tests check the mine tab of MainActivity: the profile header and three child list
 * fragments (dailies, follows, fans) whose titles come from the ViewPager adapter. The first test
 * signs up a new account with invite code XY0001 through sms/send and User/mobilelogin. It then
 * logs in as 13800000001 and checks the header, the counted titles and what cancelling a follow
 * does. The second test seeds enough data to need a second page in every list. It then checks that
 * hiding and showing a list, or returning to the activity, reloads it from page one.
 */
package com.talnovex.modelapp.mine

import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.talnovex.modelapp.AppTestBase
import com.talnovex.modelapp.R
import com.talnovex.modelapp.ui.activity.MainActivity
import com.talnovex.modelapp.ui.activity.mine.ModelCoinActivity
import com.talnovex.modelapp.ui.activity.mine.UserInfoActivity
import com.talnovex.modelapp.ui.fragment.mine.MyDailyFragment
import com.talnovex.modelapp.ui.fragment.mine.MyFansFragment
import com.talnovex.modelapp.ui.fragment.mine.MyFollowFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog

class MineTest : AppTestBase() {

    @Test
    fun mineTabShowsTheProfileCoinsAndTheListsAndCancelingAFollowRecounts() {
        post("sms/send", "mobile" to "13900000001", "event" to "mobilelogin")
        // The captcha is the code the test server recorded for this mobile and event, so the
        // signup completes without a real SMS.
        post("User/mobilelogin", "mobile" to "13900000001", "captcha" to server.smsCode("13900000001", "mobilelogin")!!, "invitecode" to "XY0001")
        loginAs("13800000001")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<RadioButton>(R.id.rb_mine).performClick()
        idle()
        val mine = main.supportFragmentManager.findFragmentByTag("mine")!!
        val v = mine.requireView()
        fun text(id: Int) = v.findViewById<TextView>(id).text.toString()
        waitUntil("profile") { text(R.id.name_tv) == "小雅" }
        assertEquals("模币：100", text(R.id.mobi_tv))
        assertEquals("已实名", text(R.id.auth_state_tv))
        assertEquals("浙江省 杭州市 西湖区", text(R.id.address_tv))
        val pager = v.findViewById<ViewPager>(R.id.viewpager)
        // Page titles carry counts. Index 1 is follows and index 2 is fans.
        assertEquals("我的粉丝(2)", pager.adapter!!.getPageTitle(2))

        val tabs = mine.childFragmentManager
        // The list fragments live in the mine fragment's childFragmentManager, and list() picks
        // one by class.
        fun list(cls: Class<out Fragment>) = tabs.fragments.first { cls.isInstance(it) }.requireView().findViewById<RecyclerView>(R.id.recycler)
        waitUntil("lists") {
            // All three fragments must exist and have views before their counts are read, or
            // requireView would throw.
            tabs.fragments.size == 3 && list(MyDailyFragment::class.java).adapter!!.itemCount == 6 &&
                list(MyFollowFragment::class.java).adapter!!.itemCount == 1 && list(MyFansFragment::class.java).adapter!!.itemCount == 2
        }
        assertEquals("我的关注(1)", pager.adapter!!.getPageTitle(1))
        list(MyFollowFragment::class.java).row(0).findViewById<View>(R.id.cancel_follow_tv).performClick()
        ShadowDialog.getLatestDialog().window!!.decorView.withText("确定").performClick()
        // Cancelling the only follow drops the follows title from 1 to 0, while the pager stays on
        // page 1.
        waitUntil("recount") { pager.adapter!!.getPageTitle(1) == "我的关注(0)" }
        assertEquals(1, pager.currentItem)
        assertTrue(server.sent("User/follow")!!.contains("user_id=2"))

        v.findViewById<View>(R.id.mobi_tv).performClick()
        assertEquals(ModelCoinActivity::class.java.name, main.started().component!!.className)
        v.findViewById<View>(R.id.edit_user_info_tv).performClick()
        assertEquals(UserInfoActivity::class.java.name, main.started().component!!.className)
    }

    @Test
    fun listsLoadedPastPageOneReloadFromPageOneWhenShownOrBuiltAgain() {
        // loginAs's result is kept and later passed as a user_id. The eleven users 13900000000 to
        // 13900000010 each follow user 1 before user 1 follows them back.
        val others = List(11) { loginAs("1390000%04d".format(it)).also { post("User/follow", "user_id" to 1) } }
        loginAs("13800000001")
        others.forEach { post("User/follow", "user_id" to it) }
        repeat(5) { post("Dynamic/add", "title" to "新日常$it", "images" to "/img/60x80/ffffff.png", "category_id" to 1) }
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        screen.get().findViewById<RadioButton>(R.id.rb_mine).performClick()
        idle()
        val tabs = screen.get().supportFragmentManager.findFragmentByTag("mine")!!.childFragmentManager
        fun rows(f: Fragment) = f.requireView().findViewById<RecyclerView>(R.id.recycler).adapter!!.itemCount
        fun more(f: Fragment) = assertTrue(f.requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoLoadMore())
        // Counts every recorded request line starting with POST, used to notice the reload
        // requests after hide and show.
        fun posts() = server.requests().count { it.startsWith("POST") }
        waitUntil("page 1") { tabs.fragments.size == 3 && tabs.fragments.all { it.view != null && rows(it) == 10 } }
        val lists = tabs.fragments.toList()
        for (f in lists) {
            more(f)
            // Page 2 is loaded in each list first, so a return to 10 rows can only come from a
            // reload.
            waitUntil("page 2") { rows(f) > 10 }
            val asked = posts()
            tabs.beginTransaction().hide(f).commitNow()
            tabs.beginTransaction().show(f).commitNow()
            waitUntil("reloads") { posts() >= asked + 2 }
            // settle lets any late response land before the row count is asserted.
            settle()
            assertEquals(10, rows(f))
            // Each list is taken past page one again, so the return check below starts from more
            // than 10 rows.
            more(f)
        }
        // dailies, follows and fans
        waitUntil("page 2") { lists.map(::rows).sorted() == listOf(11, 12, 13) }
        // back on the tab, its lists are built again
        screen.pause().stop().restart().resume()
        // Pausing, stopping, restarting and resuming the activity must leave every list at 10 rows
        // again.
        waitUntil("page 1 on return") { lists.all { rows(it) == 10 } }
    }
}
