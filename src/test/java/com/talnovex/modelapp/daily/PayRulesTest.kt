/*
 * Robolectric tests of the pay-type dialog and of paying to unlock a daily's contact. The first
 * two tests drive PayTypeDialog directly: they click a channel radio, optionally the wallet box,
 * then the confirm button, and record what the click callback receives. payWith logs in, opens
 * ModelDetailActivity for daily 1, waits for its title, opens the dialog through the info row and
 * confirms a channel. The last two tests then check the toast shadow, the mock server's request
 * log and the price text.
 */
package com.talnovex.modelapp.daily

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.talnovex.modelapp.AppTestBase
import com.talnovex.modelapp.R
import com.talnovex.modelapp.ui.activity.model.ModelDetailActivity
import com.talnovex.modelapp.ui.dialog.PayTypeDialog
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowToast

class PayRulesTest : AppTestBase() {
    @Test
    fun payTypeCombinesChannelWithWallet() {
        val a = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Each case pairs a channel radio id with whether the wallet box is also clicked. The
        // expected list shows the wallet lifting the code by two: rb_wx alone gives (1, false),
        // while rb_wx plus wallet gives (3, true).
        val got = listOf(R.id.rb_wx to false, R.id.rb_wx to true, R.id.rb_alipay to false, R.id.rb_alipay to true).map { (rb, wallet) ->
            var out: Pair<Int, Boolean>? = null
            PayTypeDialog(a, "80.00", "120", "1.20").apply {
                setPayTypeDialogClick(object : PayTypeDialog.PayTypeDialogClick {
                    override fun click(type: Int, isUseWallet: Boolean) { out = type to isUseWallet }
                })
                show()
                findViewById<View>(rb).performClick()
                // One click on a freshly built dialog turns the wallet box on.
                if (wallet) findViewById<View>(R.id.rb_wallet).performClick()
                findViewById<View>(R.id.btn).performClick()
            }
            out
        }
        assertEquals(listOf(1 to false, 3 to true, 2 to false, 4 to true), got)
    }

    @Test
    fun theDialogShownAgainTakesTheWalletBoxAsItIsNow() {
        // Callbacks from both rounds collect here, in order.
        val got = ArrayList<Pair<Int, Boolean>>()
        PayTypeDialog(Robolectric.buildActivity(Activity::class.java).setup().get(), "80.00", "120", "1.20").apply {
            setPayTypeDialogClick(object : PayTypeDialog.PayTypeDialogClick {
                override fun click(type: Int, isUseWallet: Boolean) { got.add(type to isUseWallet) }
            })
            // The same dialog instance is shown twice and the wallet box is clicked in each round.
            // The box keeps its state across show(), so the second click turns it off again. No
            // channel radio is clicked, so the type comes from the default selection, which the
            // expected codes 3 and 1 show is WeChat.
            repeat(2) {
                show()
                findViewById<View>(R.id.rb_wallet).performClick()
                findViewById<View>(R.id.btn).performClick()
            }
        }
        assertEquals(listOf(3 to true, 1 to false), got)
    }

    private fun payWith(channel: Int): ModelDetailActivity {
        loginAs("13800000003")
        val a = Robolectric.buildActivity(ModelDetailActivity::class.java,
            Intent(context, ModelDetailActivity::class.java).putExtra("id", 1)).setup().get()
        // The daily must be loaded before the info row is clicked, so the test waits for a
        // non-empty title.
        waitUntil("daily shown") { a.findViewById<TextView>(R.id.title_tv).text.isNotEmpty() }
        a.findViewById<View>(R.id.get_model_info_lay).performClick()
        // latestDialog is the last dialog the Robolectric shadow saw, so this waits for the pay
        // dialog to open.
        waitUntil("pay dialog") { latestDialog is PayTypeDialog }
        latestDialog.findViewById<View>(channel).performClick()
        latestDialog.findViewById<View>(R.id.btn).performClick()
        return a
    }

    @Test
    fun unpaidAlipayAnswerShowsFailure() {
        val a = payWith(R.id.rb_alipay)
        // texts() reads every TextView inside the toast's custom view, so the toast matches only
        // if its whole text is this one string.
        waitUntil("failure shown") { ShadowToast.getLatestToast()?.view?.texts() == listOf("支付失败") }
        // The price label is unchanged, meaning the contact stayed locked.
        assertEquals("￥50.00", a.findViewById<TextView>(R.id.mobi_tv).text.toString())
    }

    @Test
    fun wechatPayWithoutWechatLeavesContactLocked() {
        val a = payWith(R.id.rb_wx)
        // The test waits for a preporder request with type=1 and for the dialog to close. It then
        // expects no toast and an unchanged price.
        waitUntil("pay answer") { server.requests().any { it.contains("Pay/preporder") && it.contains("type=1") } && !latestDialog.isShowing }
        assertEquals(0, ShadowToast.shownToastCount())
        assertEquals("￥50.00", a.findViewById<TextView>(R.id.mobi_tv).text.toString())
    }
}
