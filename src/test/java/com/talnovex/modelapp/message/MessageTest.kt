/*
 * Robolectric tests cover the message tab's unread counts and the system and order message lists:
 * opening rows, deleting in edit mode, and paging through SmartRefreshLayout. Private Activity
 * extensions read the list with id recycler and count its adapter items. deleteFirstRow and
 * editAtTheEnd script edit mode: tapping delete_img enters it, row checkboxes or hide_radius_none
 * choose rows, and exchange sends the delete. Data is seeded with posts before a screen opens.
 * Afterwards server.sent(path) gives the recorded request text, which is searched for fields such
 * as news_id, type and page.
 */
package com.talnovex.modelapp.message

import android.app.Activity
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.talnovex.modelapp.AppTestBase
import com.talnovex.modelapp.R
import com.talnovex.modelapp.mine.idle
import com.talnovex.modelapp.mine.row
import com.talnovex.modelapp.mine.sent
import com.talnovex.modelapp.mine.started
import com.talnovex.modelapp.ui.activity.MainActivity
import com.talnovex.modelapp.ui.activity.home.ModelHomePageActivity
import com.talnovex.modelapp.ui.activity.message.OrderMessageActivity
import com.talnovex.modelapp.ui.activity.message.SystemMessageActivity
import com.talnovex.modelapp.ui.activity.webview.H5UrlActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class MessageTest : AppTestBase() {

    private fun <T : Activity> open(cls: Class<T>) = Robolectric.buildActivity(cls).setup().get()
    private val Activity.list get() = findViewById<RecyclerView>(R.id.recycler)
    /**
     * Counts adapter items rather than laid-out views, so rows scrolled out of view are included.
     */
    private val Activity.rows get() = list.adapter!!.itemCount
    private fun Activity.tap(id: Int) = findViewById<View>(id).performClick()
    /**
     * The checkbox of row 0 may appear only after a rebind, so the test waits for it before
     * clicking. With nothing else selected, exchange then deletes just that row.
     */
    private fun Activity.deleteFirstRow() {
        tap(R.id.delete_img)
        waitUntil("check boxes") { list.row(0).findViewById<View>(R.id.checkbox).visibility == View.VISIBLE }
        list.row(0).findViewById<View>(R.id.checkbox).performClick()
        tap(R.id.exchange)
    }
    /** Edit mode shows the check boxes also while row 0 is scrolled out of view. */
    private fun Activity.editAtTheEnd() {
        list.scrollToPosition(rows - 1)
        tap(R.id.delete_img)
        assertEquals(View.VISIBLE, list.row(rows - 1).findViewById<View>(R.id.checkbox).visibility)
        // Scrolling back to the top leaves row 0 laid out, so deleteFirstRow can reach its
        // checkbox afterwards.
        list.scrollToPosition(0)
    }

    @Test
    fun messageTabShowsUnreadCountsOpensTheListsAndReadingClearsTheBadge() {
        loginAs("13800000003")
        // The order is placed before MainActivity is built, so the first count request already
        // includes it.
        post("Pay/preporder", "user_id" to 1, "type" to 3)
        val ctl = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = ctl.get()
        main.findViewById<RadioButton>(R.id.rb_message).performClick()
        idle()
        // The message tab's fragment is registered under the tag "type".
        val tab = main.supportFragmentManager.findFragmentByTag("type")!!.requireView()
        val system = tab.findViewById<TextView>(R.id.system_num_tv)
        val order = tab.findViewById<TextView>(R.id.order_num_tv)
        waitUntil("counts") { order.text == "2" && order.visibility == View.VISIBLE }
        assertEquals("1", system.text.toString())
        assertEquals(View.VISIBLE, system.visibility)

        tab.findViewById<View>(R.id.order_lay).performClick()
        assertEquals(OrderMessageActivity::class.java.name, main.started().component!!.className)
        tab.findViewById<View>(R.id.system_lay).performClick()
        val intent = main.started()
        assertEquals(SystemMessageActivity::class.java.name, intent.component!!.className)
        // Main is paused and stopped while the system list is open. The later restart and resume
        // are what make it ask for the counts again.
        ctl.pause().stop()
        val read = Robolectric.buildActivity(SystemMessageActivity::class.java, intent).setup()
        // The badge clears only after the system list has loaded its two rows, which this test
        // treats as reading them.
        waitUntil("read") { read.get().rows == 2 }
        read.pause().stop().destroy()
        ctl.restart().resume()
        waitUntil("badge gone") { system.visibility == View.GONE }
    }

    @Test
    fun systemMessagesOpenAsPagesAndTheSelectedOnesAreDeleted() {
        loginAs("13800000003")
        val a = open(SystemMessageActivity::class.java)
        waitUntil("rows") { a.rows == 2 }
        a.list.row(0).performClick()
        val page = a.started()
        assertEquals(H5UrlActivity::class.java.name, page.component!!.className)
        // A system message opens as an H5 page with type 0 and carries its HTML body in the url
        // extra rather than a link.
        assertEquals(0, page.getIntExtra("type", -1))
        assertEquals("平台公告", page.getStringExtra("title"))
        assertEquals("<p>请文明交流，谨防诈骗。</p>", page.getStringExtra("url"))

        a.tap(R.id.delete_img)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.btm_lay).visibility)
        waitUntil("check boxes") { a.list.row(1).findViewById<View>(R.id.checkbox).visibility == View.VISIBLE }
        // From 2 rows: hide_radius_none selects all, then clicking row 0's checkbox unselects it,
        // leaving only row 1. After exchange the list reloads to 1 row and the request carries
        // news_id=1 with type=1.
        a.tap(R.id.hide_radius_none)
        a.list.row(0).findViewById<View>(R.id.checkbox).performClick()
        a.tap(R.id.exchange)
        waitUntil("reload") { a.rows == 1 }
        val delete = server.sent("Index/deletenews")!!
        assertTrue(delete, delete.contains("news_id=1") && delete.contains("type=1"))
        // Once the delete completes, the bottom bar is hidden, so edit mode has ended.
        assertEquals(View.GONE, a.findViewById<View>(R.id.btm_lay).visibility)
    }

    @Test
    fun orderMessagesOpenTheModelAndAllAreDeleted() {
        loginAs("13800000003")
        val a = open(OrderMessageActivity::class.java)
        waitUntil("rows") { a.rows == 1 }
        assertEquals("Lily", a.list.row(0).findViewById<TextView>(R.id.name_tv).text.toString())
        a.list.row(0).findViewById<View>(R.id.release_user_photo).performClick()
        val home = a.started()
        assertEquals(ModelHomePageActivity::class.java.name, home.component!!.className)
        // Tapping the photo opens the model's home page with that model's id, here 2.
        assertEquals(2, home.getIntExtra("id", 0))

        a.tap(R.id.delete_img)
        assertEquals(View.VISIBLE, a.list.row(0).findViewById<View>(R.id.checkbox).visibility)
        // With no row unchecked, select-all deletes every row. The empty list is shown by making
        // refreshLayout INVISIBLE, and the request carries type=2 for order messages.
        a.tap(R.id.hide_radius_none)
        a.tap(R.id.exchange)
        waitUntil("empty page") { a.findViewById<View>(R.id.refreshLayout).visibility == View.INVISIBLE }
        val delete = server.sent("Index/deletenews")!!
        assertTrue(delete, delete.contains("news_id=3") && delete.contains("type=2"))
    }

    @Test
    fun pagingReplacesOnRefreshAppendsLaterPagesStopsAtTheLastAndADeleteStartsAgain() {
        loginAs("13800000001")
        // The test expects these ten posts to leave 11 system rows. Page 1 shows 10, and page 2
        // adds the eleventh.
        repeat(10) { post("User/applycashout", "username" to "王", "account" to "a@b.cn", "money" to 1) }
        val a = open(SystemMessageActivity::class.java)
        val refresh = a.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        waitUntil("page 1") { a.rows == 10 }
        assertTrue(refresh.autoLoadMore())
        waitUntil("page 2") { a.rows == 11 }
        assertTrue(server.sent("Index/systemnews")!!.contains("page=2"))
        // A second load-more returns false because page 2 was the last page.
        assertFalse(refresh.autoLoadMore())
        // A refresh replaces the rows rather than appending, so the count goes back to 10 instead
        // of 21.
        assertTrue(refresh.autoRefresh())
        waitUntil("page 1 again") { a.rows == 10 }
        assertTrue(refresh.autoLoadMore())
        waitUntil("page 2 again") { a.rows == 11 }
        a.editAtTheEnd()
        a.deleteFirstRow()
        waitUntil("page 1 after the delete") { a.rows == 10 }
        // After a delete the list starts again from page 1, even though it had reached page 2, so
        // it shows 10 rows and the last request asks for page=1.
        assertTrue(server.sent("Index/systemnews")!!.contains("page=1"))
    }

    @Test
    fun orderMessagesDeletedAfterLoadingMoreReloadFromPageOne() {
        loginAs("13800000002")
        post("User/profile", "price" to 0)
        // The pattern "1390000%04d" gives the numbers 13900000000 to 13900000009, and each of
        // these ten users places one order with user 2.
        repeat(10) { loginAs("1390000%04d".format(it)); post("Pay/preporder", "user_id" to 2, "type" to 3) }
        loginAs("13800000002")
        val a = open(OrderMessageActivity::class.java)
        waitUntil("page 1") { a.rows == 10 }
        assertTrue(a.findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoLoadMore())
        waitUntil("page 2") { a.rows == 11 }
        a.editAtTheEnd()
        a.deleteFirstRow()
        waitUntil("page 1 after the delete") { a.rows == 10 }
        assertTrue(server.sent("Index/ordernews")!!.contains("page=1"))
    }
}
