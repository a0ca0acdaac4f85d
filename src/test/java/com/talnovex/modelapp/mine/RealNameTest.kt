/*
 * Robolectric tests cover real-name verification. A user whose fee is already paid is verified
 * directly. An unpaid user is asked to pay through WeChat Pay or Alipay and stays unverified when
 * payment does not finish. The form refuses bad input before any request is made. open() logs in,
 * builds RealNameActivity and fills in a valid name and 18-character ID number, so each test
 * changes only what it checks. Verification state is read back from the isrealname flag in the
 * User/info response.
 */
package com.talnovex.modelapp.mine

import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import com.talnovex.modelapp.AppTestBase
import com.talnovex.modelapp.R
import com.talnovex.modelapp.ui.activity.mine.RealNameActivity
import com.talnovex.modelapp.ui.dialog.PayRealNameDialog
import com.talnovex.modelapp.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayResp
import kotlinx.android.synthetic.main.activity_real_name.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog

class RealNameTest : AppTestBase() {

    private fun open(mobile: String): RealNameActivity {
        loginAs(mobile)
        val a = Robolectric.buildActivity(RealNameActivity::class.java).setup().get()
        a.name.setText("王小明")
        a.code.setText("11010119900307123X")
        return a
    }

    /**
     * This is a plain substring test on the raw JSON, so it matches only the exact form
     * "isrealname":1.
     */
    private fun verified() = post("User/info").contains("\"isrealname\":1")
    private fun toast() = latestToast()

    /** Only a test marks the fee paid, in the stand-in's state: WeChat Pay and Alipay cannot complete here. */
    private fun feePaidBy(userId: Int) {
        fun Any.field(name: String) = javaClass.getDeclaredField(name).apply { isAccessible = true }
        // The fold reads the declared fields state, db and users in turn, each from the object the
        // previous step returned, ending at the server's user list.
        val users = listOf("state", "db", "users").fold(server as Any) { owner, name -> owner.field(name).get(owner) } as List<*>
        // The user with that id gets realfee set to 1. The test calls this before open(), so the
        // screen sees the fee as paid.
        users.first { it!!.field("id").get(it) == userId }!!.let { it.field("realfee").setInt(it, 1) }
    }

    @Test
    fun aUserWhoPaidTheFeeIsVerified() {
        feePaidBy(5)
        val a = open("13800000005")
        a.btn.performClick()
        waitUntil("verified") { a.isFinishing }
        assertEquals("实名认证成功", toast())
        // For a user who has already paid, the realname request carries no type field at all.
        assertFalse(server.sent("User/realname")!!.contains("type="))
        assertTrue(verified())
    }

    @Test
    fun theFeeIsAskedForAndUnpaidAnswersLeaveTheUserUnverified() {
        val a = open("13800000004")
        // The fee is loaded into mRealNameCost before the tap, and the pay dialog shows the same
        // 10.00.
        waitUntil("fee") { a.mRealNameCost == "10.00" }
        a.btn.performClick()
        waitUntil("pay dialog") { ShadowDialog.getLatestDialog() is PayRealNameDialog }
        val weChat = ShadowDialog.getLatestDialog()
        assertEquals("10.00", weChat.findViewById<TextView>(R.id.money_tv).text.toString())
        weChat.findViewById<View>(R.id.btn).performClick()
        // type=1 marks the WeChat order.
        waitUntil("WeChat order") { server.sent("User/realname")?.contains("type=1") == true }
        val cancelled = PayResp().apply { errCode = BaseResp.ErrCode.ERR_USER_CANCEL }
        // weChatAnswer builds the intent WXPayEntryActivity receives, carrying a cancelled
        // PayResp. create() alone is enough to deliver it.
        Robolectric.buildActivity(WXPayEntryActivity::class.java, weChatAnswer(context, WXPayEntryActivity::class.java, cancelled)).create()
        waitUntil("cancelled") { toast() == "取消支付" }

        a.btn.performClick()
        // A new dialog instance must appear, not the one left from the WeChat attempt.
        waitUntil("pay dialog again") { ShadowDialog.getLatestDialog().let { it is PayRealNameDialog && it !== weChat } }
        val aliPay = ShadowDialog.getLatestDialog()
        aliPay.findViewById<RadioButton>(R.id.rb_alipay).performClick()
        aliPay.findViewById<View>(R.id.btn).performClick()
        waitUntil("Alipay answer") { toast() == "支付失败" }
        // type=2 marks the Alipay order, and after both failed answers the user is still
        // unverified and the screen stays open.
        assertTrue(server.sent("User/realname")!!.contains("type=2"))
        assertFalse(verified())
        assertFalse(a.isFinishing)
    }

    @Test
    fun checksRefuseAMissingNameOrNumberAndAWrongIdNumber() {
        val a = open("13800000004")
        // A name made only of a space is refused like an empty one.
        a.name.setText(" ")
        a.btn.performClick()
        assertEquals("请输入真实姓名", toast())
        a.name.setText("王小明")
        a.code.setText("")
        a.btn.performClick()
        assertEquals("请输入身份证号", toast())
        // A 16-character number is refused. After settling, no order-state request has been sent.
        a.code.setText("1101011990030712")
        a.btn.performClick()
        waitUntil("refused") { toast() == "请输入正确的身份证号码" }
        settle()
        assertNull(server.sent("User/getRealOrderState"))
    }
}
