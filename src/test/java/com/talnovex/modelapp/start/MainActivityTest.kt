/*
 * Drives MainActivity under Robolectric through its bottom tabs, the first-run agreement dialog
 * and the back key. Each test builds its own activity with launch() and logs in first when a tab
 * must open. settle() runs after clicks and before fragments or finishing are checked. Dialogs are
 * read from Robolectric's record of shown dialogs, which keeps every dialog shown in the test,
 * across launches.
 */
package com.talnovex.modelapp.start

import android.view.KeyEvent
import android.view.View
import android.widget.RadioButton
import com.talnovex.modelapp.AppTestBase
import com.talnovex.modelapp.R
import com.talnovex.modelapp.base.UserSession
import com.talnovex.modelapp.ui.activity.MainActivity
import com.talnovex.modelapp.ui.activity.webview.H5UrlActivity
import com.talnovex.modelapp.ui.dialog.HintLoginDialog
import com.talnovex.modelapp.ui.dialog.MainDialog
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class MainActivityTest : AppTestBase() {
    /**
     * setup() takes the activity through create, start and resume and makes it visible, so its
     * tabs and any first-screen dialog exist on return.
     */
    private fun launch() = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private fun mainDialogs() = ShadowDialog.getShownDialogs().filterIsInstance<MainDialog>()

    @Test
    fun loggedOutTabsAskForLoginAndStayHome() {
        val a = launch()
        for (tab in listOf(R.id.rb_message, R.id.rb_order, R.id.rb_mine)) {
            a.findViewById<RadioButton>(tab).performClick()
            val hint = ShadowDialog.getLatestDialog()
            assertTrue(hint is HintLoginDialog && hint.isShowing)
            assertTrue(a.findViewById<RadioButton>(R.id.rb_home).isChecked)
            assertFalse(a.findViewById<RadioButton>(tab).isChecked)
        }
        settle()
        val fm = a.supportFragmentManager
        assertTrue(fm.findFragmentByTag("home")!!.isVisible)
        // Once logged in, rb_message opens the page tagged type, as the next test shows. Finding
        // neither that tag nor the other two means the refused clicks never built any tab's page.
        assertTrue(listOf("type", "purchase", "mine").all { fm.findFragmentByTag(it) == null })
    }

    @Test
    fun loggedInTabShowsItsPage() {
        loginAs("13800000003")
        val a = launch()
        a.findViewById<RadioButton>(R.id.rb_message).performClick()
        settle()
        assertTrue(a.supportFragmentManager.findFragmentByTag("type")!!.isVisible)
        assertFalse(a.supportFragmentManager.findFragmentByTag("home")!!.isVisible)
    }

    @Test
    fun firstRunDialogAgreedIsNotShownAgain() {
        val a = launch()
        val dialog = mainDialogs().single()
        dialog.findViewById<View>(R.id.url_1).performClick()
        // Type 1 is the type H5UrlActivityTest expects to load the agreement page.
        assertEquals(1, shadowOf(a).nextStartedActivity.apply { assertEquals(H5UrlActivity::class.java.name, component!!.className) }
            .getIntExtra("type", 0))
        dialog.findViewById<View>(R.id.btn2).performClick()
        settle()
        assertFalse(dialog.isShowing)
        assertFalse(a.isFinishing)
        assertFalse(UserSession.getInstance().getAppStatus(context))
        launch()
        // The shown-dialog record still holds the first launch's dialog, so a count of one means
        // the relaunch after agreeing showed none.
        assertEquals(1, mainDialogs().size)
    }

    @Test
    fun firstRunDialogRefusedClosesTheApp() {
        val a = launch()
        mainDialogs().single().findViewById<View>(R.id.btn1).performClick()
        settle()
        assertTrue(a.isFinishing)
        assertTrue(UserSession.getInstance().getAppStatus(context))
    }

    @Test
    fun backTwiceWithinTwoSecondsExits() {
        val a = launch()
        val back = { a.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)) }
        back()
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast())
        assertFalse(a.isFinishing)
        // Sleeps in real time just past two seconds, so the first press's window has expired. The
        // press below only shows the toast again, and the one after it exits.
        Thread.sleep(2100)
        // showedToast looks through every toast shown in the test, not only the latest.
        assertFalse(ShadowToast.showedToast("SDK 初始化失败，请检查是否集成umeng-asms-1.2.X.aar库。"))
        back()
        assertFalse(a.isFinishing)
        back()
        assertTrue(a.isFinishing)
    }
}
