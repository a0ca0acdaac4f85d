/*
 * Tests ModelListActivity's search: keyword, label, sort and city filters, plus location.
 * searches() keeps only recorded Dynamic/index requests. fromPageOne first loads page 2 (12
 * titles), then checks that a change sends a new request with page=1 and each given field. The
 * location tests enable a shadow GPS provider and, through the CityGeocoder shadow, get a city
 * name. The last test holds back city-less answers with an OkHttp interceptor to check their
 * order.
 */
package com.talnovex.modelapp.home

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.talnovex.modelapp.AppTestBase
import com.talnovex.modelapp.CityGeocoder
import com.talnovex.modelapp.Constants
import com.talnovex.modelapp.R
import com.talnovex.modelapp.net.RetrofitManager
import com.talnovex.modelapp.ui.activity.city.ChooseCityActivity
import com.talnovex.modelapp.ui.activity.model.ModelListActivity
import com.talnovex.modelapp.ui.adapter.home.HomeTypeAdapter
import com.zhy.view.flowlayout.TagFlowLayout
import okhttp3.FormBody
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

class ModelListTest : AppTestBase() {
    /**
     * Each entry is a recorded request line, which is why filters here use startsWith and
     * contains.
     */
    private fun searches() = server.requests().filter { it.startsWith("POST /api/Dynamic/index") }

    private fun ModelListActivity.titles() = (findViewById<RecyclerView>(R.id.recycler).adapter as HomeTypeAdapter)
        .let { l -> (0 until l.itemCount).map { l.getItem(it).title } }

    /**
     * The first page holds 10 dailies, so open() returns only after page 1 is shown.
     */
    private fun open() = Robolectric.buildActivity(ModelListActivity::class.java).setup().get()
        .also { a -> waitUntil("first page") { a.titles().size == 10 } }

    /** Loads page 2, then the change must ask for page 1 again, with the given fields. */
    private fun ModelListActivity.fromPageOne(change: () -> Unit, vararg fields: String) {
        assertTrue(findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoLoadMore())
        // Page 2 adds two more, for 12 in all.
        waitUntil("page 2") { titles().size == 12 }
        // Counting the requests before the change lets the wait spot the one the change causes.
        val asked = searches().size
        change()
        waitUntil("page 1") { searches().size > asked }
        (fields.toList() + "page=1").forEach { assertTrue(searches().last(), searches().last().contains(it)) }
    }

    @Test
    fun keywordLabelSortAndChosenCityNarrowTheSearchFromPageOne() {
        val a = open()
        val labels = a.findViewById<TagFlowLayout>(R.id.flowType)
        // Labels load asynchronously, so the test waits until all five tags are laid out.
        waitUntil("labels") { labels.childCount == 5 }
        val box = a.findViewById<EditText>(R.id.search_title)
        box.setText("礼仪")
        // The IME search action starts a keyword search.
        a.fromPageOne({ box.onEditorAction(EditorInfo.IME_ACTION_SEARCH) }, "keyword=礼仪")
        waitUntil("keyword") { a.titles() == listOf("新车发布会", "婚礼礼仪", "晚会主持") }
        // An empty keyword searched again brings back the full first page.
        box.setText("")
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitUntil("no keyword") { a.titles().size == 10 }

        // Tapping the first tag sends label_ids=1. Tapping it again deselects it, and the next
        // search leaves label_ids out.
        a.fromPageOne({ labels.getChildAt(0).performClick() }, "label_ids=1")
        waitUntil("label") { a.titles() == listOf("西湖边的午后", "婚礼礼仪", "汉服体验") }
        labels.getChildAt(0).performClick()
        waitUntil("label cleared") { a.titles().size == 10 }
        assertFalse(searches().last().contains("label_ids"))

        val score = a.findViewById<TextView>(R.id.rb_score)
        val panel = a.findViewById<View>(R.id.sort_type_lay)
        // Each tap on the score tab toggles the sort panel. Starting hidden, tap 1 shows it, tap 2
        // hides it and tap 3 shows it again.
        score.performClick()
        score.performClick()
        assertEquals(View.GONE, panel.visibility)
        score.performClick()
        assertEquals(View.VISIBLE, panel.visibility)
        // Picking high-to-low sends sort=1, hides the panel and puts the choice's text on the tab.
        a.fromPageOne({ a.findViewById<View>(R.id.high_to_low).performClick() }, "sort=1")
        assertEquals(View.GONE, panel.visibility)
        assertEquals("由高到低", score.text.toString())
        waitUntil("sorted") { a.titles().size == 10 }

        a.findViewById<View>(R.id.city_tv).performClick()
        // The city tab is expected to start ChooseCityActivity for a result, with request code
        // RESULT_CODE_1.
        val pick = shadowOf(a).nextStartedActivityForResult
        assertEquals(ChooseCityActivity::class.java.name, pick.intent.component!!.className)
        assertEquals(Constants.RESULT_CODE_1, pick.requestCode)
        // The chooser's answer is delivered directly. The new search keeps sort=1 and sends the
        // city name itself as city_zip.
        a.fromPageOne({ shadowOf(a).receiveResult(pick.intent, Constants.RESULT_CODE_1, Intent().putExtra("name", "杭州市")) }, "sort=1", "city_zip=杭州市")
        assertEquals("杭州市", a.findViewById<TextView>(R.id.city_tv).text.toString())
        waitUntil("city list") { a.titles().size == 6 }
        box.setText("礼仪")
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        labels.getChildAt(0).performClick()
        // All four filters must be present together in one request.
        waitUntil("all filters") { searches().any { s -> listOf("keyword=礼仪", "label_ids=1", "sort=1", "city_zip=杭州市").all { s.contains(it) } } }
        waitUntil("filtered") { a.titles() == listOf("婚礼礼仪") }
    }

    /** The device stands in Shanghai. */
    private fun locateInShanghai() {
        // Sets the name the CityGeocoder shadow, enabled through @Config, is to report for the
        // fix.
        CityGeocoder.city = "上海市"
        val lm = context.getSystemService(LocationManager::class.java)
        // The provider must be enabled, or the simulated fix is not delivered.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(lm).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 31.23; longitude = 121.47; time = System.currentTimeMillis()
        })
    }

    @Test
    @Config(shadows = [CityGeocoder::class])
    fun locatedCityBecomesTheCityFilter() {
        locateInShanghai()
        val a = open()
        // The activity is expected to ask for coarse and fine location as it starts.
        val ask = shadowOf(a).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION), ask.requestedPermissions.toList())
        shadowOf(context).grantPermissions(*ask.requestedPermissions)
        // The result handler is called directly with both permissions granted, since no system
        // dialog answers under Robolectric.
        a.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, IntArray(2) { PackageManager.PERMISSION_GRANTED })
        val city = a.findViewById<TextView>(R.id.city_tv)
        waitUntil("located") { city.text.toString() == "上海市" }
        // Locating must restart the search at page 1, using the located city.
        waitUntil("reloaded for the city") { searches().any { it.contains("city_zip=上海市") && it.contains("page=1") } }
        waitUntil("shanghai") { a.titles().size == 6 }

        city.performClick()
        // The located city is passed to the chooser as its "name" extra.
        assertEquals("上海市", shadowOf(a).nextStartedActivityForResult.intent.getStringExtra("name"))
    }

    @Test
    fun aFixWithoutCityLeavesTheListUnfiltered() {
        locate() // the device's geocoder names no place
        val a = open()
        // Lets pending location and network work finish before the checks.
        settle()
        assertEquals("选择城市", a.findViewById<TextView>(R.id.city_tv).text.toString())
        assertTrue(searches().none { it.contains("city_zip") })
    }

    @Test
    @Config(shadows = [CityGeocoder::class])
    fun anOlderAnswerDoesNotReplaceTheLocatedCitysList() {
        locateInShanghai()
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        // The first page, asked before the city was known, is answered only after the city's page
        val held = CountDownLatch(1)
        // For a Dynamic/index form with no city_zip field, the request still reaches the server.
        // The interceptor then blocks up to 30 seconds before handing the answer back, so the app
        // receives it only after the Shanghai page.
        RetrofitManager.client = RetrofitManager.client.newBuilder().addInterceptor { chain ->
            val form = chain.request().body() as? FormBody
            val noCity = form != null && chain.request().url().encodedPath().endsWith("Dynamic/index") &&
                (0 until form.size()).none { form.name(it) == "city_zip" }
            chain.proceed(chain.request()).also { if (noCity) held.await(30, TimeUnit.SECONDS) }
        }.build()
        val a = Robolectric.buildActivity(ModelListActivity::class.java).setup().get()
        waitUntil("shanghai") { a.titles().size == 6 }
        // Gives the city page time to settle before the older answer is released.
        settle(200)
        // The held answer's completion closes the loading dialog again
        a.showLoading()
        held.countDown()
        waitUntil("older answer arrived") { !ShadowDialog.getLatestDialog().isShowing }
        // Six items remain, so the late city-less answer did not replace the Shanghai list.
        assertEquals(6, a.titles().size)
        assertEquals("上海市", a.findViewById<TextView>(R.id.city_tv).text.toString())
    }
}
