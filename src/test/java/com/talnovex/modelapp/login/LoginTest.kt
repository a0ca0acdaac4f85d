/*
 * Tests LoginActivity against the mock server: phone login with a texted code, the input checks,
 * the agreement links, and WeChat login through WXEntryActivity into BindPhoneActivity.
 * server.smsCode returns the code the server issued for a phone and event. Session state is read
 * through the UserSession singleton.
 */
package com.talnovex.modelapp.login

import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.talnovex.modelapp.AppTestBase
import com.talnovex.modelapp.R
import com.talnovex.modelapp.base.UserSession
import com.talnovex.modelapp.mine.sent
import com.talnovex.modelapp.mine.weChatAnswer
import com.talnovex.modelapp.ui.activity.MainActivity
import com.talnovex.modelapp.ui.activity.login.BindPhoneActivity
import com.talnovex.modelapp.ui.activity.login.LoginActivity
import com.talnovex.modelapp.ui.activity.webview.H5UrlActivity
import com.talnovex.modelapp.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.modelmsg.SendAuth
import kotlinx.android.synthetic.main.activity_login.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class LoginTest : AppTestBase() {
    private val phone = "13800000003"
    /**
     * A getter, so each read fetches the singleton again.
     */
    private val session get() = UserSession.getInstance()

    /**
     * Returns the controller rather than the activity, so the WeChat test can later drive the
     * lifecycle to destroy.
     */
    private fun open() = Robolectric.buildActivity(LoginActivity::class.java).setup()

    @Test
    fun phoneLoginWithTheTextedCodeStoresTheTokenAndOpensMain() {
        val a = open().get()
        a.phone_et.setText(phone)
        a.get_code.performClick()
        // After the code request, the button shows a countdown ending in s后获取 and stays disabled.
        waitUntil("countdown") { a.get_code.text.endsWith("s后获取") }
        assertFalse(a.get_code.isEnabled)
        // The code is the one the server issued for this phone under the mobilelogin event.
        a.code_et.setText(server.smsCode(phone, "mobilelogin"))
        // Login also requires the agreement box to be ticked.
        a.checkbox.isChecked = true
        a.login.performClick()
        waitUntil("token") { session.getToken(context).isNotEmpty() }
        // The user id stored for this test phone is 3.
        assertEquals("3", session.getUId(context))
        assertEquals(MainActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }

    @Test
    fun checksRefuseMissingOrBadInputBeforeAnyRequest() {
        val a = open().get()
        a.phone_et.setText("1380000")
        a.get_code.performClick()
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast())
        a.phone_et.setText("")
        a.login.performClick()
        assertEquals(a.getString(R.string.qingshurushoujihao), ShadowToast.getTextOfLatestToast())
        a.phone_et.setText(phone)
        a.login.performClick()
        assertEquals(a.getString(R.string.qingshuruyanzhengma), ShadowToast.getTextOfLatestToast())
        a.code_et.setText("1234")
        a.login.performClick()
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("请阅读并点击同意"))
        a.get_code.performClick()
        waitUntil("code request") { server.requests().isNotEmpty() }
        // substringBefore strips the query, so the single recorded request must be the SMS send.
        assertEquals(listOf("POST /api/sms/send"), server.requests().map { it.substringBefore("?") })
    }

    @Test
    fun wrongCodeShowsTheServerMessage() {
        val a = open().get()
        a.phone_et.setText(phone)
        a.code_et.setText("xxxx")
        a.checkbox.isChecked = true
        a.login.performClick()
        // The server rejects the code, its message is shown as a toast, no token is stored and the
        // login screen stays open.
        waitUntil("answer") { ShadowToast.getTextOfLatestToast() == "验证码不正确" }
        assertEquals("", session.getToken(context))
        assertFalse(a.isFinishing)
    }

    @Test
    fun agreementLinksOpenTheirPages() {
        val a = open().get()
        a.url_1.performClick()
        // url_1 opens a page with type 2, and url_2 opens H5UrlActivity with type 1.
        assertEquals(2, shadowOf(a).nextStartedActivity.getIntExtra("type", -1))
        a.url_2.performClick()
        val page = shadowOf(a).nextStartedActivity
        assertEquals(H5UrlActivity::class.java.name, page.component!!.className)
        assertEquals(1, page.getIntExtra("type", -1))
    }

    /**
     * Builds the WXEntryActivity intent from a successful SendAuth response carrying the given
     * code.
     */
    private fun weChatLogin(code: String) =
        weChatAnswer(context, WXEntryActivity::class.java, SendAuth.Resp().apply { this.code = code; errCode = 0 })

    @Test
    fun weChatLoginOfANewUserBindsAPhoneAndAReturningOneGoesToMain() {
        val login = open()
        // Only create() is called, enough to let the entry activity handle the answer.
        Robolectric.buildActivity(WXEntryActivity::class.java, weChatLogin("wxcode7")).create()
        // The login screen finishes once the bind screen has been started.
        waitUntil("bind screen") { login.get().isFinishing }
        val third = server.sent("User/third")!!
        // The openid is taken from the app's recorded userinfo request. User/third must then carry
        // that same openid, with platform=wechat.
        val openid = server.requests().first { it.startsWith("GET /sns/userinfo?") }.substringAfter("openid=").substringBefore("&")
        assertTrue(third, third.contains("platform=wechat") && third.contains("openid=$openid"))
        val bind = shadowOf(login.get()).nextStartedActivity
        assertEquals(BindPhoneActivity::class.java.name, bind.component!!.className)
        // The token stored after the third-party login. Binding must replace it.
        val thirdToken = session.getToken(context)
        // The login activity is torn down before the bind screen runs.
        login.pause().stop().destroy()

        val b = Robolectric.buildActivity(BindPhoneActivity::class.java, bind).setup().get()
        val mobile = "13900000009"
        b.findViewById<EditText>(R.id.phone_et).setText(mobile)
        b.findViewById<TextView>(R.id.get_code).performClick()
        waitUntil("code") { server.smsCode(mobile, "changemobile") != null }
        // The regex requires the event value to be exactly changemobile.
        assertTrue(server.requests().any { Regex("sms/send\\?.*event=changemobile(&|$)").containsMatchIn(it) })
        b.findViewById<EditText>(R.id.code_et).setText(server.smsCode(mobile, "changemobile"))
        b.findViewById<Button>(R.id.btn).performClick()
        waitUntil("bound") { b.isFinishing }
        // After binding, the stored user code is the bound phone.
        assertEquals(mobile, session.getUserCode(context))
        assertTrue(session.getToken(context) != thirdToken)
        assertEquals(MainActivity::class.java.name, shadowOf(b).nextStartedActivity.component!!.className)

        val again = open().get()
        // The same WeChat code again now maps to a known user, so login skips binding and goes
        // straight to main.
        Robolectric.buildActivity(WXEntryActivity::class.java, weChatLogin("wxcode7")).create()
        waitUntil("main") { again.isFinishing }
        assertEquals(MainActivity::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)
    }
}
