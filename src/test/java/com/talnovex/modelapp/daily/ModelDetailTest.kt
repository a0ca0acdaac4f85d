/*
 * Robolectric tests of ModelDetailActivity against the backend started by AppTestBase. Each test
 * opens a daily by id and waits for its data. It then drives the screen by clicks and checks the
 * visible text, dialogs, started intents, toasts and the requests the backend recorded. The
 * logged-in user sets the case: nobody, a viewer, the daily's owner, or a user who gets a hint
 * instead of buying.
 */
package com.talnovex.modelapp.daily

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.talnovex.modelapp.AppTestBase
import com.talnovex.modelapp.R
import com.talnovex.modelapp.all
import com.talnovex.modelapp.base.UserSession
import com.talnovex.modelapp.mine.withText
import com.talnovex.modelapp.ui.activity.home.ModelHomePageActivity
import com.talnovex.modelapp.ui.activity.home.ReportActivity
import com.talnovex.modelapp.ui.activity.model.EditDailyActivity
import com.talnovex.modelapp.ui.activity.model.ModelDetailActivity
import com.talnovex.modelapp.ui.dialog.HintDialog
import com.talnovex.modelapp.ui.dialog.HintLoginDialog
import com.talnovex.modelapp.ui.dialog.PayTypeDialog
import com.talnovex.modelapp.ui.dialog.ShowModelInfoDialog
import com.youth.banner.Banner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class ModelDetailTest : AppTestBase() {
    /**
     * Returns only once the title is filled, so each test starts from a loaded screen; the answer
     * arrives on another thread, hence the wait.
     */
    private fun open(id: Int): ModelDetailActivity {
        val a = Robolectric.buildActivity(ModelDetailActivity::class.java,
            Intent(context, ModelDetailActivity::class.java).putExtra("id", id)).setup().get()
        waitUntil("daily shown") { text(a, R.id.title_tv).isNotEmpty() }
        return a
    }

    private fun text(a: ModelDetailActivity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /**
     * Tapping the contact area asks the backend first, so the dialog appears later and has to be
     * waited for.
     */
    private fun payDialog(a: ModelDetailActivity): PayTypeDialog {
        a.findViewById<android.view.View>(R.id.get_model_info_lay).performClick()
        waitUntil("pay dialog") { latestDialog is PayTypeDialog }
        return latestDialog as PayTypeDialog
    }

    @Test
    fun showsBannerLabelsAndPreview() {
        val a = open(1)
        assertEquals("小雅的日常", a.mTopBar.titleView!!.text.toString())
        assertEquals(listOf("甜美", "清纯"), a.findViewById<android.view.View>(R.id.model_label_wll).texts())
        // The Banner's ViewPager is found by walking the Banner's view tree with all().
        val pager = a.findViewById<Banner>(R.id.banner).all().filterIsInstance<ViewPager>().first()
        assertEquals(2, pager.adapter!!.count)
        waitUntil("banner page") { pager.childCount > 0 }
        // Tapping the first page opens a preview whose counter reads 1/2.
        pager.getChildAt(0).performClick()
        assertTrue(latestDialog.root.texts().contains("1/2"))
        a.findViewById<TextView>(R.id.follow_tv).performClick()
        // With nobody logged in, following asks for a login instead of sending a request.
        assertTrue(latestDialog is HintLoginDialog)
    }

    @Test
    fun missingDailyClosesWithServerMessage() {
        // Built directly rather than through open, whose wait for a title would never end for a
        // daily the backend does not have.
        val a = Robolectric.buildActivity(ModelDetailActivity::class.java,
            Intent(context, ModelDetailActivity::class.java).putExtra("id", 999)).setup().get()
        waitUntil("closed") { a.isFinishing }
        assertEquals("日常不存在", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun followThenUnfollowTogglesServerState() {
        loginAs("13800000003")
        val a = open(2)
        val follow = a.findViewById<TextView>(R.id.follow_tv)
        assertEquals("关注", follow.text.toString())
        follow.performClick()
        waitUntil("followed") { follow.text.toString() == "已关注" }
        follow.performClick()
        // Unfollowing asks for confirmation first; following does not.
        latestDialog.root.withText("确定").performClick()
        waitUntil("unfollowed") { follow.text.toString() == "关注" }
        // Both taps go to the same endpoint with the same user id, so the request is counted
        // twice.
        assertEquals(2, server.requests().count { it.startsWith("POST /api/User/follow?user_id=2") })
    }

    @Test
    fun authorHomeAndReportOpen() {
        loginAs("13800000003")
        val a = open(1)
        a.findViewById<TextView>(R.id.name_tv).performClick()
        // nextStartedActivity takes started intents off in order, so each check reads the intent
        // that the click before it started.
        val home = shadowOf(a).nextStartedActivity
        assertEquals(ModelHomePageActivity::class.java.name, home.component!!.className)
        assertEquals(1, home.getIntExtra("id", 0))
        // For a user who does not own the daily, the right button opens the report screen
        // directly.
        a.findViewById<android.view.View>(R.id.right).performClick()
        val report = shadowOf(a).nextStartedActivity
        assertEquals(ReportActivity::class.java.name, report.component!!.className)
        assertEquals(1, report.getIntExtra("id", 0))
    }

    @Test
    fun ownerMenuEditsAndDeletes() {
        loginAs("13800000001")
        // Setting the session uid as well as logging in makes the right button open the owner's
        // menu instead of the report screen.
        UserSession.getInstance().setUId(context, "1")
        val a = open(1)
        a.findViewById<android.view.View>(R.id.right).performClick()
        // The menu is a PopupWindow, found through the application's shadow rather than the
        // activity.
        val menu = shadowOf(context).latestPopupWindow.contentView
        menu.findViewById<TextView>(R.id.edit_tv).performClick()
        val edit = shadowOf(a).nextStartedActivity
        assertEquals(EditDailyActivity::class.java.name, edit.component!!.className)
        assertEquals(1, edit.getIntExtra("id", 0))
        menu.findViewById<TextView>(R.id.delete_tv).performClick()
        latestDialog.root.withText("确定").performClick()
        // A successful delete closes the screen, shows a toast and sends the daily's id.
        waitUntil("closed") { a.isFinishing }
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast())
        assertTrue(server.requests().contains("POST /api/dynamic/del?dynamic_id=1"))
    }

    @Test
    fun buysContactWithCoinsThenCopiesAndDials() {
        loginAs("13800000003")
        val a = open(1)
        // Before buying, the contact area shows the price.
        assertEquals("￥50.00", text(a, R.id.mobi_tv))
        val pay = payDialog(a)
        assertEquals("50.00", pay.findViewById<TextView>(R.id.money_tv).text.toString())
        // The buyer's coins cover the whole price, as the offer text shows.
        assertEquals("您有10000 模币可抵扣50.00元，是否使用？", pay.findViewById<TextView>(R.id.rb_wallet).text.toString())
        pay.findViewById<TextView>(R.id.rb_wallet).performClick()
        pay.findViewById<TextView>(R.id.btn).performClick()
        waitUntil("paid") { text(a, R.id.mobi_tv) == "查看模特信息" }
        // The coin payment reaches the backend as a preporder with type=3.
        assertTrue(server.requests().any { it.startsWith("POST /api/Pay/preporder?") && it.contains("type=3") })

        // Once the contact is bought, the same tap opens the info dialog at once, with no wait for
        // the backend.
        a.findViewById<android.view.View>(R.id.get_model_info_lay).performClick()
        val info = latestDialog as ShowModelInfoDialog
        assertEquals(listOf("手机号:13800000001", "微信号:xiaoya_wx"),
            listOf(R.id.phone_tv, R.id.wx_tv).map { info.findViewById<TextView>(it).text.toString() })
        info.findViewById<TextView>(R.id.copy_btn).performClick()
        val clip = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("xiaoya_wx", clip.primaryClip!!.getItemAt(0).text.toString())
        assertEquals("微信号已复制", ShadowToast.getTextOfLatestToast())

        // Calling asks for confirmation before the dial intent starts; ACTION_DIAL only opens the
        // dialler with the number and does not place the call.
        a.findViewById<android.view.View>(R.id.get_model_info_lay).performClick()
        latestDialog.findViewById<TextView>(R.id.call_btn).performClick()
        latestDialog.root.withText("拨打电话").performClick()
        val dial = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:13800000001", dial.dataString)
    }

    @Test
    fun userWithoutRealNameGetsHint() {
        loginAs("13800000004")
        val a = open(1)
        a.findViewById<android.view.View>(R.id.get_model_info_lay).performClick()
        waitUntil("hint") { latestDialog is HintDialog }
        // The hint comes before any order, so no payment request reaches the backend.
        assertTrue(server.requests().none { it.contains("Pay/preporder") })
    }
}
