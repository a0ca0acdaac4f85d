/*
 * Checks how RetrofitObserver routes answers. A code 1 envelope goes to onSuccess, code 0 to
 * onServiceError with the message, and a value that is not an envelope to onOtherSuccess. An
 * exception thrown in onSuccess goes to onNetError. The second test checks that a token the server
 * does not know ends the session: it finishes the open screens, clears the token and starts the
 * login screen.
 */
package com.talnovex.modelapp.net

import android.content.Intent
import android.widget.RadioButton
import com.google.gson.Gson
import com.talnovex.modelapp.AppTestBase
import com.talnovex.modelapp.R
import com.talnovex.modelapp.base.BaseActivity
import com.talnovex.modelapp.base.UserSession
import com.talnovex.modelapp.ui.activity.MainActivity
import com.talnovex.modelapp.ui.activity.login.LoginActivity
import com.talnovex.modelapp.ui.activity.notice.NoticeListActivity
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class RetrofitObserverTest : AppTestBase() {
    /**
     * Records which callback ran, in order, across all observers in a test.
     */
    private val calls = mutableListOf<String>()

    private fun page() = Robolectric.buildActivity(NoticeListActivity::class.java).setup().get()

    /**
     * When thrown is given, onSuccess records "success" first and then throws it.
     */
    private fun observer(page: BaseActivity, thrown: Exception? = null) = object : RetrofitObserver<Any>(page) {
        override fun onSuccess(t: Any) {
            calls += "success"
            thrown?.let { throw it }
        }
        override fun onServiceError(t: Any) { calls += "service " + (t as BaseResponse<*>).msg }
        override fun onOtherSuccess(t: Any) { calls += "other" }
        override fun onNetError(e: Throwable) { calls += "net " + e.message }
    }

    /**
     * Parses a real envelope through Gson, e.g. code 0 gives msg "m0".
     */
    private fun reply(code: Int): Any = Gson().fromJson("""{"code":$code,"msg":"m$code","data":{}}""", BaseResponse::class.java)

    @Test
    fun answersAreRoutedByTheirCode() {
        val page = page()
        observer(page).onNext(reply(1))
        observer(page).onNext(reply(0))
        observer(page).onNext("not an envelope")
        observer(page, IllegalArgumentException("boom")).onNext(reply(1))
        // The fourth observer records "success" and then "net boom", and none of these routes
        // finishes the page.
        assertEquals(listOf("success", "service m0", "other", "success", "net boom"), calls)
        assertFalse(page.isFinishing)
    }

    @Test
    fun unknownTokenOnALoggedInScreenEndsTheSession() {
        UserSession.getInstance().setToken(context, "bogus-token")
        val notices = page()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Opening the message tab sends Index/news with the bogus token.
        main.findViewById<RadioButton>(R.id.rb_message).performClick()
        waitUntil("session ended") { main.isFinishing }
        assertTrue(notices.isFinishing)
        // The token is cleared, and the login screen opens without a 请先登录 toast.
        assertEquals("", UserSession.getInstance().getToken(context))
        assertTrue(server.requests().any { it.startsWith("POST /api/Index/news") })
        assertFalse(ShadowToast.showedToast("请先登录"))
        // Drains every activity started from the application context and requires exactly one
        // login start among them; it must carry FLAG_ACTIVITY_NEW_TASK, as Android requires for
        // starts from a non-activity context.
        val login = generateSequence { shadowOf(context).nextStartedActivity }.single { it.component!!.className == LoginActivity::class.java.name }
        assertTrue(login.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
    }
}
