/*
 * Exercises the release and edit screens for dailies. It covers releasing a new daily that then
 * shows on the model's page, editing an existing one, and the label limit. It also covers image
 * add and delete, a category list that arrives late, and the form's refusals. open passes Int
 * extras as Int and every other extra as a string, such as png's temporary file path. send presses
 * the right-hand button and returns the latest toast.
 */
package com.talnovex.modelapp.release

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.talnovex.modelapp.AppTestBase
import com.talnovex.modelapp.CityGeocoder
import com.talnovex.modelapp.R
import com.talnovex.modelapp.all
import com.talnovex.modelapp.daily.latestDialog
import com.talnovex.modelapp.daily.root
import com.talnovex.modelapp.daily.texts
import com.talnovex.modelapp.net.RetrofitManager
import com.talnovex.modelapp.ui.activity.home.ModelHomePageActivity
import com.talnovex.modelapp.ui.activity.model.EditDailyActivity
import com.talnovex.modelapp.ui.activity.model.ReleaseActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import javax.imageio.ImageIO

class ReleaseTest : AppTestBase() {
    private fun <T : Activity> open(type: Class<T>, vararg extras: Pair<String, Any>): T {
        val intent = Intent(context, type)
        extras.forEach { (k, v) -> if (v is Int) intent.putExtra(k, v) else intent.putExtra(k, v.toString()) }
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /**
     * Writes a real 60×80 PNG to a temporary file, so the screen has an image it can upload.
     */
    private fun png() = File.createTempFile("daily", ".png").apply {
        ImageIO.write(BufferedImage(60, 80, BufferedImage.TYPE_INT_RGB), "png", this)
    }.path

    private fun Activity.tags() = findViewById<ViewGroup>(R.id.flowType)

    /** Labels and categories have come. */
    private fun Activity.loaded() = tags().childCount == 5 && findViewById<TextView>(R.id.type_tv).text.isNotEmpty()

    private fun Activity.fill(title: String, content: String) {
        findViewById<EditText>(R.id.title_et).setText(title)
        findViewById<EditText>(R.id.content_et).setText(content)
    }

    /**
     * getTextOfLatestToast returns the last toast ever shown, so if a press shows none the result
     * is an earlier one.
     */
    private fun Activity.send(): String? {
        findViewById<View>(R.id.right_tv).performClick()
        return ShadowToast.getTextOfLatestToast()
    }

    @Test
    @Config(shadows = [CityGeocoder::class])
    fun releasedDailyShowsInHerDailies() {
        // With the CityGeocoder shadow set to 杭州市, locate() makes the form send city_zip=杭州市.
        CityGeocoder.city = "杭州市"
        locate()
        loginAs("13800000003")
        val a = open(ReleaseActivity::class.java, "imgUrl" to png())
        waitUntil("form loaded") { a.loaded() }
        a.findViewById<View>(R.id.type_lay).performClick()
        // The third category in the dialog's list is 车展模特, sent as category_id=3.
        shadowOf(latestDialog.root.all().filterIsInstance<ListView>().first()).performItemClick(2)
        assertEquals("车展模特", a.findViewById<TextView>(R.id.type_tv).text.toString())
        // Tags 0 and 3 are sent as label_ids=1,4.
        a.tags().getChildAt(0).performClick()
        a.tags().getChildAt(3).performClick()
        a.fill("新的日常", "第一次发布")
        a.send()
        waitUntil("released") { a.isFinishing }
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast())
        val add = server.requests().first { it.contains("Dynamic/add") }
        // The local image is uploaded first, so the daily's images path starts with /uploads/.
        listOf("category_id=3", "city_zip=杭州市", "label_ids=1,4", "images=/uploads/").forEach { assertTrue(add, add.contains(it)) }

        // User 3's home page must list the new daily in one of its tabs.
        val home = open(ModelHomePageActivity::class.java, "id" to 3)
        waitUntil("her dailies") { home.findViewById<View>(R.id.viewpager).all().filterIsInstance<RecyclerView>().any { "新的日常" in it.texts() } }
    }

    @Test
    fun editLoadsDailyAndSavesChanges() {
        loginAs("13800000001")
        val a = open(EditDailyActivity::class.java, "id" to 1)
        val title = a.findViewById<EditText>(R.id.title_et)
        waitUntil("daily loaded") { title.text.toString() == "西湖边的午后" && a.tags().childCount == 5 }
        // Daily 1 has two images, and the box holds one more child than images (the later test's
        // single image gives 2 children).
        assertEquals(3, a.findViewById<ViewGroup>(R.id.img_flexbox).childCount)
        title.setText("西湖边的傍晚")
        // Tag 4 is added to the daily's labels 1 and 3, giving label_ids=1,3,5.
        a.tags().getChildAt(4).performClick()
        a.send()
        waitUntil("saved") { a.isFinishing }
        assertEquals("编辑成功", ShadowToast.getTextOfLatestToast())
        val add = server.requests().first { it.contains("Dynamic/add") }
        listOf("dynamic_id=1", "label_ids=1,3,5", "images=/img/600x800/f4c2d7.png,/img/600x600/e8d3b9.png")
            .forEach { assertTrue(add, add.contains(it)) }
        // Reading the daily back confirms the server stored the new title.
        assertTrue(post("Dynamic/info", "dynamic_id" to 1).contains("西湖边的傍晚"))
    }

    private fun sent() = server.requests().first { it.contains("Dynamic/add") }

    @Test
    fun editingInTheReleaseScreenUpdatesTheDailyWithinItsLabelCount() {
        locate() // the device's geocoder names no place
        loginAs("13800000001")
        val a = open(ReleaseActivity::class.java, "id" to 1, "imgUrl" to png())
        // The first tag turning selected shows that daily 1's labels have been applied to the
        // tags.
        waitUntil("labels") { a.loaded() && a.tags().getChildAt(0).isSelected }
        // labels 1 and 3 are chosen, so a third is refused
        a.tags().getChildAt(3).performClick()
        assertFalse(a.tags().getChildAt(3).isSelected)
        a.fill("西湖边的傍晚", "内容")
        a.send()
        waitUntil("saved") { a.isFinishing }
        assertEquals("编辑成功", ShadowToast.getTextOfLatestToast())
        listOf("dynamic_id=1", "city_zip=未知").forEach { assertTrue(sent(), sent().contains(it)) }
        // The labels sent are exactly those between label_ids= and the next &, unchanged by the
        // refused tap.
        assertEquals("1,3", sent().substringAfter("label_ids=").substringBefore("&"))
    }

    @Test
    fun aNewDailyInTheEditScreenShowsPassedImagesAndDeletesTheRightOne() {
        locate() // the device's geocoder names no place
        loginAs("13800000003")
        // With no id the screen makes a new daily, sent as dynamic_id=0, and starts with the
        // passed image.
        val a = open(EditDailyActivity::class.java, "imgUrl" to "/img/600x900/f7e1a8.png")
        val images = a.findViewById<ViewGroup>(R.id.img_flexbox)
        waitUntil("form loaded") { a.loaded() }
        assertEquals(2, images.childCount)
        val media = LocalMedia().apply { cutPath = png() }
        // Returns a picker result for request code 1 whose media has a cut path; the screen
        // uploads it, and a third child appears.
        shadowOf(a).callOnActivityResult(1, Activity.RESULT_OK, PictureSelector.putIntentResult(arrayListOf(media)))
        waitUntil("uploaded") { images.childCount == 3 }
        // Deleting child 0 removes the passed image, so f7e1a8 must not appear in the request.
        images.getChildAt(0).findViewById<View>(R.id.del).performClick()
        a.tags().getChildAt(0).performClick()
        a.fill("新的日常", "内容")
        a.send()
        waitUntil("released") { a.isFinishing }
        listOf("dynamic_id=0", "images=/uploads/", "city_zip=未知").forEach { assertTrue(sent(), sent().contains(it)) }
        assertFalse(sent().contains("f7e1a8"))
    }

    @Test
    fun aLateCategoryListKeepsTheEditedDailysCategory() {
        loginAs("13800000001")
        val held = CountDownLatch(1)
        // The interceptor holds the Dynamic/category answer for up to 30 seconds on the network
        // thread, so the daily loads before the category list.
        RetrofitManager.client = RetrofitManager.client.newBuilder().addInterceptor { chain ->
            if (chain.request().url().encodedPath().endsWith("Dynamic/category")) held.await(30, TimeUnit.SECONDS)
            chain.proceed(chain.request())
        }.build()
        val a = open(EditDailyActivity::class.java, "id" to 3)
        waitUntil("daily loaded") { a.findViewById<TextView>(R.id.type_tv).text.toString() == "试衣模特" }
        settle(200)
        // the held answer's completion closes the loading again
        a.showLoading()
        held.countDown()
        // Released by countDown, the category answer closes the loading dialog shown above and
        // must not overwrite 试衣模特, so category_id=4 is still sent.
        waitUntil("categories") { !latestDialog.isShowing }
        assertEquals("试衣模特", a.findViewById<TextView>(R.id.type_tv).text.toString())
        a.send()
        waitUntil("saved") { a.isFinishing }
        assertTrue(sent(), sent().contains("category_id=4"))
    }

    @Test
    fun refusesIncompleteDaily() {
        loginAs("13800000003")
        // With no image, the first refusal concerns the picture, before any field is checked.
        assertEquals("日常图片不能为空", open(ReleaseActivity::class.java).send())
        val a = open(ReleaseActivity::class.java, "imgUrl" to png())
        waitUntil("form loaded") { a.loaded() }
        assertEquals("标题不能为空", a.send())
        a.fill("标题", "")
        assertEquals("请选择至少一个标签", a.send())
        a.tags().getChildAt(0).performClick()
        assertEquals("日常内容不能为空", a.send())
        // Pointing requests at a missing path leaves b without categories or labels; even with no
        // label chosen, b is refused with 分类不能为空.
        RetrofitManager.baseUrl = server.baseUrl() + "gone/"
        val b = open(ReleaseActivity::class.java, "imgUrl" to png())
        settle()
        b.fill("标题", "内容")
        assertEquals("分类不能为空", b.send())
        // No refused send reached the image upload.
        assertTrue(server.requests().none { it.contains("uploadArr") })
    }
}
