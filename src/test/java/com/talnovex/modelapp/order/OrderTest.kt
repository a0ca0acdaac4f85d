/*
 * Exercises the order tab of MainActivity. It checks the not-evaluated and evaluated lists,
 * deleting an order, and reloading from page one after a delete or after the tab is hidden and
 * shown again. It also covers evaluating an order so it moves lists, and the evaluation form's
 * checks. openOrders sets screen, which main reads, so it must run before anything that touches
 * main. The list helpers fail with an exception if the fragment has no view.
 */
package com.talnovex.modelapp.order

import android.content.Intent
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.talnovex.modelapp.AppTestBase
import com.talnovex.modelapp.R
import com.talnovex.modelapp.bean.OrderBean
import com.talnovex.modelapp.mine.idle
import com.talnovex.modelapp.mine.row
import com.talnovex.modelapp.mine.sent
import com.talnovex.modelapp.mine.started
import com.talnovex.modelapp.mine.withText
import com.talnovex.modelapp.ui.activity.MainActivity
import com.talnovex.modelapp.ui.activity.model.ModelEvaluateActivity
import com.talnovex.modelapp.ui.fragment.order.OrderEvaluatedFragment
import com.talnovex.modelapp.ui.fragment.order.OrderNotEvaluatedFragment
import kotlinx.android.synthetic.main.activity_model_evaluate.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class OrderTest : AppTestBase() {
    private lateinit var screen: ActivityController<MainActivity>
    private val main get() = screen.get()

    /** User 3 buys (user 1's contact), then opens the order tab: (not evaluated, evaluated). */
    private fun openOrders(rows: Int = 1, buy: () -> Unit = { post("Pay/preporder", "user_id" to 1, "type" to 3) }): Pair<Fragment, Fragment> {
        // buy runs after login as user 3; by default it orders user 1's contact (type 3).
        loginAs("13800000003")
        buy()
        screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        main.findViewById<RadioButton>(R.id.rb_order).performClick()
        idle()
        // The order page is the fragment tagged "purchase", and its child manager holds both
        // lists; the wait needs both fragments to show the expected row count.
        val tabs = main.supportFragmentManager.findFragmentByTag("purchase")!!.childFragmentManager
        waitUntil("both lists") { tabs.fragments.size == 2 && rows(tabs.fragments[0]) == rows && rows(tabs.fragments[1]) == rows }
        // The fragments are picked by type, so their order in the manager does not matter.
        return tabs.fragments.filterIsInstance<OrderNotEvaluatedFragment>()[0] to tabs.fragments.filterIsInstance<OrderEvaluatedFragment>()[0]
    }

    private fun list(f: Fragment) = f.requireView().findViewById<RecyclerView>(R.id.recycler)
    private fun rows(f: Fragment) = list(f).adapter!!.itemCount
    private fun name(f: Fragment) = list(f).row(0).findViewById<TextView>(R.id.name_tv).text.toString()
    /**
     * The empty state is shown by making the refresh layout INVISIBLE.
     */
    private fun emptyShown(f: Fragment) = f.requireView().findViewById<View>(R.id.refreshLayout).visibility == View.INVISIBLE
    private fun refreshLayout(f: Fragment) = f.requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
    private fun delete(f: Fragment) {
        list(f).row(0).findViewById<View>(R.id.delete_tv).performClick()
        // The confirmation dialog's button is found by its exact text 删除.
        ShadowDialog.getLatestDialog().window!!.decorView.withText("删除").performClick()
    }

    @Test
    fun ordersAreListedByStateAndOneIsDeleted() {
        // With the default purchase, the open list holds 小雅's order and the evaluated list holds
        // Lily's.
        val (open, done) = openOrders()
        assertEquals("小雅", name(open))
        assertEquals("Lily", name(done))
        delete(open)
        waitUntil("emptied") { emptyShown(open) }
        // The delete request must name the order it removes.
        assertTrue(server.sent("Order/delete")!!.contains("order_id="))
    }

    @Test
    fun aDeleteOrTheTabShownAgainAfterLoadingMoreReloadsFromPageOne() {
        val models = freeModels(21)
        // The open list gets 11 orders; the evaluated list gets the 10 rated ones plus Lily's,
        // also 11. Each list therefore shows 10 rows on page 1 and 11 after loading more.
        val (open, done) = openOrders(10) {
            models.take(11).forEach { post("Pay/preporder", "user_id" to it, "type" to 3) }
            models.drop(11).forEach(::buyAndRate)
        }
        for (f in listOf(open, done)) {
            assertTrue(refreshLayout(f).autoLoadMore())
            waitUntil("page 2") { rows(f) == 11 }
            // the tab hidden and shown again builds both lists again each time
            val lists = { server.requests().count { it.startsWith("POST /api/Order/index") } }
            val asked = lists()
            main.findViewById<RadioButton>(R.id.rb_home).performClick()
            main.findViewById<RadioButton>(R.id.rb_order).performClick()
            // At least four new Order/index requests must arrive; settle then lets the rest land
            // before page 1's 10 rows are checked.
            waitUntil("reloads") { lists() >= asked + 4 }
            settle()
            assertEquals(10, rows(f))
            assertTrue(refreshLayout(f).autoLoadMore())
            waitUntil("page 2 again") { rows(f) == 11 }
            // Deleting after page 2 must reload page 1, so 11 rows fall to 10 and the last list
            // request asks for page=1.
            delete(f)
            waitUntil("page 1 again") { rows(f) == 10 }
            assertTrue(server.sent("Order/index")!!.contains("page=1"))
        }
    }

    @Test
    fun anEvaluatedOrderMovesToTheEvaluatedList() {
        val (open, done) = openOrders()
        list(open).row(0).findViewById<View>(R.id.go_evaluate_tv).performClick()
        // Main is paused and stopped as if covered, and the evaluate screen is built from the
        // intent that main started.
        screen.pause().stop()
        val a = Robolectric.buildActivity(ModelEvaluateActivity::class.java, main.started()).setup().get()
        assertEquals("小雅", a.name_tv.text.toString())
        waitUntil("labels") { a.flowType.childCount == 5 }
        // Four stars, the first label (id 11) and text of five or more characters pass every
        // check, and each value is checked in the request.
        a.describe_star_bar.setStarMark(4)
        a.flowType.getChildAt(0).performClick()
        a.content_et.setText("拍摄很顺利，很满意")
        a.release_tv.performClick()
        waitUntil("sent") { a.isFinishing }
        val sent = server.sent("Order/evaluate")!!
        assertTrue(sent, sent.contains("star=4") && sent.contains("label_ids=11") && sent.contains("content=拍摄很顺利，很满意"))
        // Coming back empties the open list; after autoRefresh the evaluated list shows 2 rows,
        // Lily's and the new one.
        screen.restart().resume()
        waitUntil("gone from the open list") { emptyShown(open) }
        refreshLayout(done).autoRefresh()
        waitUntil("moved") { rows(done) == 2 }
    }

    @Test
    fun evaluationChecksRefuseMissingStarsLabelsAndShortText() {
        loginAs("13800000003")
        // An order with only id 1 is enough to open the form.
        val info = OrderBean.Data(id = 1)
        val a = Robolectric.buildActivity(ModelEvaluateActivity::class.java,
            Intent(context, ModelEvaluateActivity::class.java).putExtra("info", info)).setup().get()
        waitUntil("labels") { a.flowType.childCount == 5 }
        // Each step meets one more check, so the next press hits the following check in order:
        // stars, label, content, then length ("很好" has 2 characters, fewer than 5).
        val tries = listOf(
            { } to "请先进行评价",
            { a.describe_star_bar.setStarMark(5) } to "请至少选择一个标签",
            { a.flowType.getChildAt(1).performClick() } to "请填写评价内容",
            { a.content_et.setText("很好") } to "评价内容不能小于5个字")
        for ((step, toast) in tries) {
            step()
            a.release_tv.performClick()
            assertEquals(toast, ShadowToast.getTextOfLatestToast())
        }
        settle()
        // None of the refused presses sends Order/evaluate.
        assertNull(server.sent("Order/evaluate"))
    }
}
