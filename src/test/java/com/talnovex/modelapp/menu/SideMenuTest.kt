/*
 * Robolectric tests drive the side menu opened from the home fragment, the invitation-code screen
 * and the settings screen against the test server that AppTestBase provides. Each test logs in or
 * builds an intent, starts an activity with buildActivity(...).setup() and clicks views by id. It
 * then checks what the click produced: the intent the activity started, a toast, a dialog, the
 * clipboard or the disk cache. The first test checks the extras handed to InvitationCodeActivity
 * against the User/info response. It also decodes the QR image with ZXing to confirm the image
 * carries that same share link.
 */
package com.talnovex.modelapp.menu

import android.Manifest
import android.content.ClipboardManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import com.blankj.utilcode.util.CacheDiskUtils
import com.google.gson.JsonParser
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.talnovex.modelapp.AppTestBase
import com.talnovex.modelapp.R
import com.talnovex.modelapp.base.UserSession
import com.talnovex.modelapp.mine.started
import com.talnovex.modelapp.mine.withText
import com.talnovex.modelapp.ui.activity.MainActivity
import com.talnovex.modelapp.ui.activity.login.LoginActivity
import com.talnovex.modelapp.ui.activity.mine.InvitationCodeActivity
import com.talnovex.modelapp.ui.activity.mine.SettingActivity
import com.talnovex.modelapp.ui.activity.webview.H5UrlActivity
import kotlinx.android.synthetic.main.activity_invitation_code.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.URL
import java.time.Duration
import javax.imageio.ImageIO

class SideMenuTest : AppTestBase() {

    @Test
    fun homeLeftIconOpensTheMenuWhoseEntriesOpenInvitationAndSettings() {
        loginAs("13800000001")
        // setup() runs create, start and resume, so the home fragment is attached and can be found
        // by its tag on the next line.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val home = main.supportFragmentManager.findFragmentByTag("home")!!
        home.requireView().findViewById<View>(R.id.left_iv).performClick()
        val menu = main.supportFragmentManager.findFragmentById(R.id.fg_right_menu)!!.requireView()
        // The name arrives with the user info after the menu is shown, so the test waits for it
        // rather than reading it at once.
        waitUntil("user's name") { menu.findViewById<TextView>(R.id.name_tv).text == "小雅" }
        // The 10x10 bitmap is only a drawing target. Each round idles the main looper by 50 ms of
        // virtual time and draws the whole window onto it, so isDrawerOpen is read after layout
        // and animation frames have had a chance to run.
        val frame = Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888))
        waitUntil("open drawer") {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            main.window.decorView.draw(frame)
            main.findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(Gravity.LEFT)
        }

        menu.findViewById<View>(R.id.invitation_tv).performClick()
        val invite = main.started()
        assertEquals(InvitationCodeActivity::class.java.name, invite.component!!.className)
        assertEquals("XY0001", invite.getStringExtra("code"))
        // The expected share link is read from the server's own User/info answer, at
        // data.userinfo.share, so the check follows whatever link the server issues.
        val info = JsonParser().parse(post("User/info")).asJsonObject["data"].asJsonObject["userinfo"].asJsonObject
        assertEquals(info["share"].asString, invite.getStringExtra("shareUrl"))
        // The QR image is fetched over the URL passed in the intent. Its pixels go to
        // RGBLuminanceSource as packed ARGB ints, row by row with a scan size equal to the width,
        // and HybridBinarizer turns them into black and white bits.
        val qr = ImageIO.read(URL(invite.getStringExtra("qrCodeUrl")))
        val bits = BinaryBitmap(HybridBinarizer(RGBLuminanceSource(qr.width, qr.height, qr.getRGB(0, 0, qr.width, qr.height, null, 0, qr.width))))
        // PURE_BARCODE tells the reader the image holds only the code with no surrounding scene,
        // so the decoded text must equal the share link exactly.
        assertEquals(info["share"].asString, QRCodeReader().decode(bits, mapOf(DecodeHintType.PURE_BARCODE to true)).text)
        menu.findViewById<View>(R.id.setting_tv).performClick()
        assertEquals(SettingActivity::class.java.name, main.started().component!!.className)
    }

    @Test
    fun invitationCodeIsCopiedAndSharedThroughTheBoard() {
        // The share URL is set to the test server's base URL, so the screen is fed an address the
        // test controls.
        val intent = Intent(context, InvitationCodeActivity::class.java).putExtra("code", "XY0001").putExtra("shareUrl", server.baseUrl())
        val a = Robolectric.buildActivity(InvitationCodeActivity::class.java, intent).setup().get()
        assertEquals("XY0001", a.invitation_code.text.toString())
        a.btn1.performClick()
        // btn1 copies the shown code, and the first clip item must hold exactly that code.
        assertEquals("XY0001", context.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text)

        // The storage permission is granted before the share tap, so the tap runs with the
        // permission already held.
        shadowOf(context).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        a.btn.performClick()
        // The share board counts as shown when the latest dialog contains a visible view with that
        // label text.
        assertTrue(ShadowDialog.getLatestDialog().window!!.decorView.withText("微信").isShown)
    }

    @Test
    fun settingsShowTheVersionClearTheCacheOpenTheTextsAndLogOut() {
        loginAs("13800000001")
        // A known entry is written first, so the clear action can be proven to remove it and not
        // just reset the label.
        CacheDiskUtils.getInstance().put("k", "v")
        val a = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        assertEquals("v1.0.1", a.findViewById<TextView>(R.id.version_code_tv).text.toString())
        val size = a.findViewById<TextView>(R.id.cache_size)
        // The size must be digits, a dot, exactly three decimals, then B or KB. For example
        // "12.345KB" passes and "1.2MB" fails, and the actual text is the failure message.
        assertTrue(size.text.toString(), size.text.matches(Regex("\\d+\\.\\d{3}(B|KB)")))
        a.findViewById<View>(R.id.cache_lay).performClick()
        assertEquals("清除成功", ShadowToast.getTextOfLatestToast())
        assertEquals("0.000B", size.text.toString())
        assertNull(CacheDiskUtils.getInstance().getString("k"))

        // Each settings row opens H5UrlActivity with its own type extra: about-us 3, agreement 1,
        // privacy 2. The default of -1 exposes a missing extra.
        for ((id, type) in listOf(R.id.about_us_lay to 3, R.id.user_agreement_lay to 1, R.id.user_privacy_lay to 2)) {
            a.findViewById<View>(id).performClick()
            val page = a.started()
            assertEquals(H5UrlActivity::class.java.name, page.component!!.className)
            assertEquals(type, page.getIntExtra("type", -1))
        }

        a.findViewById<View>(R.id.logout).performClick()
        // The logout confirmation is confirmed through its go_real_name_btn view, the same id used
        // by the hint dialog in ModelCoinTest.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.go_real_name_btn).performClick()
        // After logout the stored token reads back as an empty string, and the screen finishes and
        // starts LoginActivity.
        assertEquals("", UserSession.getInstance().getToken(context))
        assertTrue(a.isFinishing)
        assertEquals(LoginActivity::class.java.name, a.started().component!!.className)
    }
}
