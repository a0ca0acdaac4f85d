/*
 * Robolectric tests cover the user info screen and its single-field editor. open() logs in as
 * 13800000001 and waits for the nickname, so the profile has loaded before anything is tapped.
 * Single fields go through UserInfoEditActivity, which is built from the intent the info screen
 * started and saves one field per User/profile request. The avatar goes through the picture
 * picker's result, then an upload, then a profile save. Gender, birthday, address and intro are
 * picked on the info screen itself and sent together by its confirm button.
 */
package com.talnovex.modelapp.mine

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ListView
import android.widget.NumberPicker
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.talnovex.modelapp.AppTestBase
import com.talnovex.modelapp.R
import com.talnovex.modelapp.ui.activity.mine.UserInfoActivity
import com.talnovex.modelapp.ui.activity.mine.UserInfoEditActivity
import kotlinx.android.synthetic.main.activity_user_info.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.File
import java.util.Calendar
import javax.imageio.ImageIO

class UserInfoTest : AppTestBase() {

    private fun open(): UserInfoActivity {
        loginAs("13800000001")
        val a = Robolectric.buildActivity(UserInfoActivity::class.java).setup().get()
        waitUntil("profile") { a.nick_name.text.toString() == "小雅" }
        return a
    }

    /**
     * Returns the latest recorded User/profile request line.
     */
    private fun profile() = server.sent("User/profile")!!

    @Test
    fun profileIsShownAndTheEditorSavesWechatPriceAndNickname() {
        val a = open()
        assertEquals("50.00", a.price_tv.text.toString())
        assertEquals("浙江省 杭州市 西湖区", a.address_tv.text.toString())
        assertEquals("女", a.sex_tv.text.toString())
        // Each triple is a row id, a form field and a new value. The editor's type extra is the
        // index plus one: wechat 1, price 2, nickname 3.
        val edits = listOf(Triple(R.id.wx_num_lay, "wechat", "ya_new"), Triple(R.id.user_info_price_lay, "price", "88"), Triple(R.id.nick_name_lay, "nickname", "小雅雅"))
        for ((i, edit) in edits.withIndex()) {
            a.findViewById<View>(edit.first).performClick()
            val intent = a.started()
            assertEquals(i + 1, intent.getIntExtra("type", 0))
            // the editor starts from the shown value
            assertEquals(listOf("xiaoya_wx", "50.00", "小雅")[i], intent.getStringExtra("info"))
            val e = Robolectric.buildActivity(UserInfoEditActivity::class.java, intent).setup().get()
            e.findViewById<EditText>(R.id.info_et).setText(edit.third)
            e.findViewById<View>(R.id.confirm).performClick()
            waitUntil("saved") { e.isFinishing }
            // Each save sends one field in a full request line, for example "POST
            // /api/User/profile?price=88".
            assertEquals("POST /api/User/profile?${edit.second}=${edit.third}", profile())
        }
        // A fresh activity proves the server kept the values. The price saved as 88 is shown as
        // 88.00.
        val ctl = Robolectric.buildActivity(UserInfoActivity::class.java).setup()
        waitUntil("reloaded") { ctl.get().nick_name.text.toString() == "小雅雅" }
        assertEquals("88.00", ctl.get().price_tv.text.toString())
        assertEquals("ya_new", ctl.get().wx_num_tv.text.toString())
    }

    @Test
    fun theEditorRefusesBlankText() {
        loginAs("13800000001")
        val edit = Robolectric.buildActivity(UserInfoEditActivity::class.java,
            Intent(context, UserInfoEditActivity::class.java).putExtra("type", 2)).setup().get()
        edit.findViewById<EditText>(R.id.info_et).setText(" ")
        edit.findViewById<View>(R.id.confirm).performClick()
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aCroppedAvatarIsUploadedAndBecomesTheAvatar() {
        val a = open()
        shadowOf(context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        a.user_img_lay.performClick()
        // The avatar row starts an activity from the picture picker library.
        assertTrue(a.started().component!!.className.startsWith("com.luck.picture.lib."))

        val png = File(context.cacheDir, "crop.png")
        // A 16x16 RGB PNG in the cache directory plays the cropped image, and isCut with cutPath
        // marks it as cropped.
        ImageIO.write(BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "png", png)
        val media = LocalMedia().apply { path = png.path; cutPath = png.path; isCut = true }
        // Request code 1 is answered with RESULT_OK and the picker's result intent holding this
        // media.
        shadowOf(a).callOnActivityResult(1, Activity.RESULT_OK, PictureSelector.putIntentResult(arrayListOf(media)))
        waitUntil("avatar set") { server.sent("User/profile")?.contains("avatar=/uploads/") == true }
        // The file is first uploaded to common/uploadArr as files[]=crop.png, and the returned
        // /uploads/ path is then saved as the avatar.
        assertTrue(server.sent("common/uploadArr")!!.endsWith("files[]=crop.png"))
        val avatar = profile().substringAfter("avatar=")
        // The saved avatar path must then appear in User/info.
        assertTrue(post("User/info").contains(avatar))
    }

    @Test
    fun genderBirthdayAddressAndIntroAreSavedTogether() {
        val a = open()
        a.sex_lay.performClick()
        val gender = ShadowDialog.getLatestDialog().window!!.decorView.first<ListView>()
        // Position 1 of the gender list is sent later as gender=1.
        gender.performItemClick(null, 1, 1)
        assertEquals("男", a.sex_tv.text.toString())

        fun pickBirthday(year: Int) {
            a.age_lay.performClick()
            val dialog = ShadowDialog.getLatestDialog().window!!.decorView
            // The date picker opens at the year 2000.
            assertEquals(2000, dialog.first<DatePicker>().year)
            // DatePicker months count from 0, so month 5 becomes June and the request carries
            // birthday=1995-06-15.
            dialog.first<DatePicker>().updateDate(year, 5, 15)
            dialog.withText("确定").performClick()
        }
        val shownAge = a.age_tv.text.toString()
        // A birthday one year ahead is refused with a toast, and the shown age stays unchanged.
        pickBirthday(Calendar.getInstance().get(Calendar.YEAR) + 1)
        assertEquals("选择的出生日期不能超过当前时间！", ShadowToast.getTextOfLatestToast())
        assertEquals(shownAge, a.age_tv.text.toString())
        pickBirthday(1995)
        // The age shown after a 1995 birthday must parse as a whole number of at least 29.
        assertTrue(a.age_tv.text.toString().toInt() >= 29)

        a.address_lay.performClick()
        val picker = shadowOf(context).latestPopupWindow.contentView
        // Area names load after the popup opens, so the test waits for the first one before
        // confirming.
        waitUntil("areas") { picker.findViewById<NumberPicker>(R.id.np_area).displayedValues?.get(0) == "西湖区" }
        picker.findViewById<View>(R.id.tv_sure).performClick()
        // After picking, the address is shown without spaces, unlike the spaced form loaded from
        // the profile.
        assertEquals("浙江省杭州市西湖区", a.address_tv.text.toString())

        a.content_et.setText("新的简介")
        a.confirm.performClick()
        waitUntil("saved") { a.isFinishing }
        val sent = profile()
        // All four changes go out in one profile request, with the address as ids: province 1,
        // city 2, area 3.
        for (part in listOf("birthday=1995-06-15", "gender=1", "province=1", "city=2", "area=3", "introduce=新的简介"))
            assertTrue(sent, sent.contains(part))
    }
}
