package com.talnovex.modelapp.home

import android.Manifest
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talnovex.modelapp.AppTestBase
import com.talnovex.modelapp.CityGeocoder
import com.talnovex.modelapp.Constants
import com.talnovex.modelapp.R
import com.talnovex.modelapp.ui.activity.city.ChooseCityActivity
import com.talnovex.modelapp.ui.activity.model.ModelListActivity
import com.talnovex.modelapp.ui.adapter.home.HomeTypeAdapter
import com.zhy.view.flowlayout.TagFlowLayout
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

class ModelListTest : AppTestBase() {
    private fun searches() = server.requests().filter { it.startsWith("POST /api/Dynamic/index") }

    private fun ModelListActivity.titles() = (findViewById<RecyclerView>(R.id.recycler).adapter as HomeTypeAdapter)
        .let { l -> (0 until l.itemCount).map { l.getItem(it).title } }

    private fun open() = Robolectric.buildActivity(ModelListActivity::class.java).setup().get()
        .also { a -> waitUntil("first page") { a.titles().size == 10 } }

    @Test
    fun keywordLabelSortAndChosenCityNarrowTheSearch() {
        val a = open()
        val labels = a.findViewById<TagFlowLayout>(R.id.flowType)
        waitUntil("labels") { labels.childCount == 5 }
        val box = a.findViewById<EditText>(R.id.search_title)
        box.setText("礼仪")
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitUntil("keyword") { a.titles() == listOf("新车发布会", "婚礼礼仪", "晚会主持") }
        assertTrue(searches().last().contains("keyword=礼仪"))

        labels.getChildAt(0).performClick()
        waitUntil("label") { a.titles() == listOf("婚礼礼仪") }
        assertTrue(searches().last().contains("label_ids=1"))

        val score = a.findViewById<TextView>(R.id.rb_score)
        val panel = a.findViewById<View>(R.id.sort_type_lay)
        score.performClick()
        score.performClick()
        assertEquals(View.GONE, panel.visibility)
        score.performClick()
        assertEquals(View.VISIBLE, panel.visibility)
        val asked = searches().size
        a.findViewById<View>(R.id.high_to_low).performClick()
        waitUntil("sort") { searches().size > asked }
        assertTrue(searches().last().contains("sort=1"))
        assertEquals(View.GONE, panel.visibility)
        assertEquals("由高到低", score.text.toString())

        a.findViewById<View>(R.id.city_tv).performClick()
        val pick = shadowOf(a).nextStartedActivityForResult
        assertEquals(ChooseCityActivity::class.java.name, pick.intent.component!!.className)
        assertEquals(Constants.RESULT_CODE_1, pick.requestCode)
        val n = searches().size
        shadowOf(a).receiveResult(pick.intent, Constants.RESULT_CODE_1, Intent().putExtra("name", "杭州市"))
        waitUntil("city") { searches().size > n }
        val last = searches().last()
        listOf("keyword=礼仪", "label_ids=1", "sort=1", "city_zip=杭州市").forEach { assertTrue(last, last.contains(it)) }
        assertEquals("杭州市", a.findViewById<TextView>(R.id.city_tv).text.toString())
        waitUntil("city list") { a.titles() == listOf("婚礼礼仪") }
    }

    @Test
    @Config(shadows = [CityGeocoder::class])
    fun locatedCityBecomesTheCityFilter() {
        CityGeocoder.city = "上海市"
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        val lm = context.getSystemService(LocationManager::class.java)
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(lm).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 31.23; longitude = 121.47; time = System.currentTimeMillis()
        })
        val a = open()
        val city = a.findViewById<TextView>(R.id.city_tv)
        waitUntil("located") { city.text.toString() == "上海市" }

        val asked = searches().size
        a.findViewById<EditText>(R.id.search_title).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitUntil("search") { searches().size > asked }
        assertTrue(searches().last().contains("city_zip=上海市"))
        waitUntil("shanghai") { a.titles().size == 6 }

        city.performClick()
        assertEquals("上海市", shadowOf(a).nextStartedActivityForResult.intent.getStringExtra("name"))
    }
}
