/*
 * Robolectric tests cover the coin screen, cash-out and the real-name check in front of it.
 * coins() logs in after buildActivity but before setup(), so the screen's first requests go out as
 * that user. Tests keep the controller when they need to pause and resume it. Balances are read
 * from text views, and cash-out form fields are reached through synthetic view properties. The
 * request actually sent is checked through server.sent.
 */
package com.talnovex.modelapp.mine

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.talnovex.modelapp.AppTestBase
import com.talnovex.modelapp.R
import com.talnovex.modelapp.ui.activity.mine.CashOutActivity
import com.talnovex.modelapp.ui.activity.mine.ModelCoinActivity
import com.talnovex.modelapp.ui.activity.mine.RealNameActivity
import com.talnovex.modelapp.ui.dialog.HintDialog
import com.talnovex.modelapp.ui.fragment.mine.ModelCoinIncomeFragment
import kotlinx.android.synthetic.main.activity_cash_out.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class ModelCoinTest : AppTestBase() {

    /**
     * buildActivity only creates the controller. setup() runs onCreate, so the login has to happen
     * between the two.
     */
    private fun coins(mobile: String) = Robolectric.buildActivity(ModelCoinActivity::class.java).also { loginAs(mobile) }.setup()
    private fun ModelCoinActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun balancesAndBothIncomeTabsAreShown() {
        val a = coins("13800000002").get()
        waitUntil("balances") { a.text(R.id.cash_income_tv) == "160.00" }
        assertEquals("0", a.text(R.id.model_coin_tv))
        // The two ModelCoinIncomeFragment views are destructured in fragment-list order: coins
        // first, cash second.
        val (coin, cash) = a.supportFragmentManager.fragments.filterIsInstance<ModelCoinIncomeFragment>().map { it.requireView() }
        // Switching to page 1 makes the cash tab load its two rows.
        a.findViewById<ViewPager>(R.id.viewpager).currentItem = 1
        waitUntil("cash rows") { cash.findViewById<RecyclerView>(R.id.recycler).adapter!!.itemCount == 2 }
        // An empty coin list is shown by making refreshLayout INVISIBLE.
        waitUntil("no coin rows") { coin.findViewById<View>(R.id.refreshLayout).visibility == View.INVISIBLE }
    }

    @Test
    fun aVerifiedUserCashesOutAndComesBackToTheNewBalance() {
        val ctl = coins("13800000001")
        val a = ctl.get()
        waitUntil("balance") { a.text(R.id.cash_income_tv) == "120.50" }
        a.findViewById<View>(R.id.right_tv).performClick()
        // The cash-out screen is started only after an asynchronous check, so the test waits for a
        // started intent.
        waitUntil("cash out") { shadowOf(a).peekNextStartedActivity() != null }
        assertEquals(CashOutActivity::class.java.name, a.started().component!!.className)
        // Robolectric does not launch the started activity, so CashOutActivity is built directly
        // without the intent.
        val out = Robolectric.buildActivity(CashOutActivity::class.java).setup().get()
        waitUntil("reminder") { out.remind_tv.text.toString() == "温馨提示：请确认支付宝账户与真实姓名一致" }
        out.real_name_et.setText("王小雅")
        out.alipay_count_et.setText("ya@example.com")
        // rb_100 picks the amount, which is sent as money=100.
        out.rb_100.performClick()
        out.btn.performClick()
        waitUntil("applied") { out.isFinishing }
        assertEquals("提现申请已提交", ShadowToast.getTextOfLatestToast())
        val sent = server.sent("User/applycashout")!!
        assertTrue(sent, sent.contains("money=100") && sent.contains("username=王小雅") && sent.contains("account=ya@example.com"))
        // Pausing and resuming the coin screen makes it reload the balance: 120.50 minus 100 gives
        // 20.50.
        ctl.pause().resume()
        waitUntil("new balance") { a.text(R.id.cash_income_tv) == "20.50" }
    }

    @Test
    fun anUnverifiedUserIsSentToRealNameInsteadOfCashOut() {
        // User 13800000004 is unverified, so the cash-out tap shows a HintDialog instead of
        // starting CashOutActivity.
        val a = coins("13800000004").get()
        a.findViewById<View>(R.id.right_tv).performClick()
        waitUntil("hint") { ShadowDialog.getLatestDialog() is HintDialog }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.go_real_name_btn).performClick()
        assertEquals(RealNameActivity::class.java.name, a.started().component!!.className)
    }

    @Test
    fun cashOutNeedsNameAndAccount() {
        loginAs("13800000001")
        val out = Robolectric.buildActivity(CashOutActivity::class.java).setup().get()
        // Checks run in order, name first and then account. Only when both are filled is a request
        // sent.
        out.btn.performClick()
        assertEquals("真实姓名不能为空", ShadowToast.getTextOfLatestToast())
        out.real_name_et.setText("王小雅")
        out.btn.performClick()
        assertEquals("支付宝账户不能为空", ShadowToast.getTextOfLatestToast())
        out.alipay_count_et.setText("ya@example.com")
        out.rb_150.performClick()
        out.btn.performClick()
        waitUntil("cash-out request") { server.sent("User/applycashout") != null }
        // Exactly one cash-out request is sent. After rb_150 is picked, rb_50 stays unchecked
        // because the radio buttons exclude each other.
        assertEquals(1, server.requests().count { it.contains("User/applycashout") })
        assertFalse(out.rb_50.isChecked)
    }
}
