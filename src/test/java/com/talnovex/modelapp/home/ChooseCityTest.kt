/*
 * Tests the city picker against the mock server. open passes an optional located city as the
 * "name" extra, waits for the all-cities list adapter, then idles the main looper so the grids lay
 * out their rows. The grid helpers read names from each CityAdapter and fetch bound row views.
 * assertChose checks that a pick finishes the activity with RESULT_CODE_1 and the chosen name.
 */
package com.talnovex.modelapp.home

import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talnovex.modelapp.AppTestBase
import com.talnovex.modelapp.Constants
import com.talnovex.modelapp.R
import com.talnovex.modelapp.bean.CityBean
import com.talnovex.modelapp.ui.activity.city.ChooseCityActivity
import com.talnovex.modelapp.ui.adapter.CityAdapter
import com.talnovex.modelapp.widget.a_z.SideBar
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class ChooseCityTest : AppTestBase() {
    private fun open(located: String? = null): ChooseCityActivity {
        val intent = Intent(context, ChooseCityActivity::class.java).apply { located?.let { putExtra("name", it) } }
        val a = Robolectric.buildActivity(ChooseCityActivity::class.java, intent).setup().get()
        waitUntil("cities") { a.findViewById<ListView>(R.id.lv_contact).adapter != null }
        // Lets posted layout passes run. Without this, row() finds no view holder and its !!
        // throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        return a
    }

    private fun ChooseCityActivity.grid(id: Int) = findViewById<RecyclerView>(id)
    /**
     * Reads names straight from the adapter, so the result does not depend on which rows are on
     * screen.
     */
    private fun RecyclerView.names() = (adapter as CityAdapter).let { c -> (0 until c.itemCount).map { c.getItem(it).name } }
    private fun RecyclerView.row(i: Int) = findViewHolderForAdapterPosition(i)!!.itemView

    private fun ChooseCityActivity.assertChose(city: String) {
        assertTrue(isFinishing)
        assertEquals(Constants.RESULT_CODE_1, shadowOf(this).resultCode)
        assertEquals(city, shadowOf(this).resultIntent.getStringExtra("name"))
    }

    @Test
    fun showsLocatedHistoryHotAndAllCities() {
        loginAs("13800000003")
        // A search sent with city_zip 310000 by the logged-in user is what the history grid is
        // later expected to show as 杭州市.
        post("Dynamic/index", "city_zip" to "310000")
        val a = open("宁波市")
        val located = a.grid(R.id.location_rv)
        // The passed city comes first in the located grid. Only that first row shows the
        // address_img pin.
        assertEquals(listOf("宁波市", "杭州市", "上海市", "成都市"), located.names())
        assertEquals(View.VISIBLE, located.row(0).findViewById<View>(R.id.address_img).visibility)
        assertEquals(View.GONE, located.row(1).findViewById<View>(R.id.address_img).visibility)
        assertEquals(listOf("杭州市"), a.grid(R.id.history_rv).names())
        assertEquals(listOf("杭州市", "上海市", "北京市", "广州市"), a.grid(R.id.hot_rv).names())

        val list = a.findViewById<ListView>(R.id.lv_contact)
        // All cities are expected in pinyin-initial order: B, C, G, H, N, S, S.
        assertEquals(listOf("北京市", "成都市", "广州市", "杭州市", "宁波市", "上海市", "深圳市"),
            (0 until list.count).map { (list.adapter.getItem(it) as CityBean.CityData).name })
        // getView with a null convertView builds a fresh row on each call, so each row's header
        // state reflects only its own position.
        val catalog = { i: Int -> list.adapter.getView(i, null, list).findViewById<TextView>(R.id.catalog_tv) }
        // Position 5 is the first S city, so it shows the S header. Position 6 shares that letter,
        // so its header is hidden.
        assertEquals("S", catalog(5).text.toString())
        assertEquals(View.GONE, catalog(6).visibility)

        val bar = a.findViewById<SideBar>(R.id.sidrbar)
        // The touch lands five and a half sixths down the bar. The test expects it to jump the
        // list to position 5, the first S row.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5f, bar.height * 5.5f / 6, 0))
        assertEquals(5, list.selectedItemPosition)
    }

    @Test
    fun choosingACityReturnsItsName() {
        val a = open()
        val list = a.findViewById<ListView>(R.id.lv_contact)
        // Position 5 in the sorted list is 上海市.
        list.performItemClick(list.adapter.getView(5, null, list), 5, 5)
        a.assertChose("上海市")

        val b = open()
        // Row 2 of the hot grid is 北京市, per the hot order asserted above.
        b.grid(R.id.hot_rv).row(2).performClick()
        b.assertChose("北京市")
    }
}
