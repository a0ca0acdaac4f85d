/*
 * Exercises a choice dialog, a fan-list adapter and a label filter panel through the hooks they
 * expose. The first two are hosted in a NoticeListActivity from host(), and the panel in
 * MainActivity, whose layout supplies the container and the drawer it uses. idle() runs after
 * content changes and clicks, so layout and posted main-thread work finish before views are read.
 */
package com.talnovex.modelapp.unused

import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talnovex.modelapp.AppTestBase
import com.talnovex.modelapp.R
import com.talnovex.modelapp.bean.FansBean
import com.talnovex.modelapp.ui.activity.MainActivity
import com.talnovex.modelapp.ui.activity.notice.NoticeListActivity
import com.talnovex.modelapp.ui.adapter.mine.CashOutMoneyAdapter
import com.talnovex.modelapp.ui.dialog.ModelTypeDialog
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.talnovex.modelapp.event.ModelSortEvent
import com.talnovex.modelapp.bean.LabelBean
import com.talnovex.modelapp.ui.fragment.home.ModelScreenFragment
import com.talnovex.modelapp.widget.MerchantDrawerLayout
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class UnusedPartsTest : AppTestBase() {
    private fun host() = Robolectric.buildActivity(NoticeListActivity::class.java).setup().get()
    /**
     * Advances the main looper's clock by one second, running the tasks due in that span.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    @Test
    fun modelTypeDialogReportsTheChosenType() {
        val chosen = mutableListOf<String>()
        val dialog = ModelTypeDialog(host())
        dialog.setPayTypeDialogClick(object : ModelTypeDialog.PayTypeDialogClick {
            override fun click(type: String) { chosen += type }
        })
        dialog.show()
        assertEquals(Gravity.BOTTOM, dialog.window!!.attributes.gravity)
        dialog.findViewById<View>(R.id.btn).performClick()
        assertFalse(dialog.isShowing)
        dialog.show()
        dialog.findViewById<RadioButton>(R.id.rb_3).performClick()
        dialog.findViewById<View>(R.id.btn).performClick()
        // Confirming with nothing chosen reports the default type, and confirming after rb_3
        // reports that button's type. Each confirm adds one entry, and the dialog can be shown
        // again after it dismissed itself.
        assertEquals(listOf("女模", "便装模特"), chosen)
    }

    @Test
    fun cashOutMoneyAdapterShowsFanRows() {
        val a = host()
        val adapter = CashOutMoneyAdapter(mutableListOf(
            FansBean.Data(1, FansBean.User(nickname = "阿杰", gender = 1, city_info = FansBean.CityInfo(mergename = "浙江省杭州市"))),
            FansBean.Data(2, FansBean.User(nickname = "新用户", gender = 0))))
        var tapped = -1
        adapter.setOnItemChildClickListener { _, v, position -> if (v.id == R.id.cancel_follow_tv) tapped = position }
        val list = RecyclerView(a).apply { layoutManager = LinearLayoutManager(a); this.adapter = adapter }
        a.setContentView(list)
        // The RecyclerView creates no view holders until it is laid out, and
        // findViewHolderForAdapterPosition returns null before that.
        idle()
        val row = { i: Int -> list.findViewHolderForAdapterPosition(i)!!.itemView }
        assertEquals("阿杰", row(0).findViewById<TextView>(R.id.name_tv).text.toString())
        assertEquals("浙江省杭州市", row(0).findViewById<TextView>(R.id.address_tv).text.toString())
        val sex = { i: Int -> shadowOf(row(i).findViewById<ImageView>(R.id.ic_sex_iv).drawable).createdFromResId }
        // gender 1 shows R.mipmap.nan and gender 0 shows R.mipmap.nv, read back through the
        // resource id each drawable was created from.
        assertEquals(R.mipmap.nan, sex(0))
        assertEquals(R.mipmap.nv, sex(1))
        row(1).findViewById<View>(R.id.cancel_follow_tv).performClick()
        // The child click handler passes the row's adapter position, so a tap on the second row
        // reports 1.
        assertEquals(1, tapped)
    }

    @Test
    fun modelScreenPanelPostsTheChosenLabelsAndClosesTheDrawer() {
        val a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val screen = ModelScreenFragment()
        a.supportFragmentManager.beginTransaction().add(R.id.fl_container, screen).commitNow()
        val drawer = a.findViewById<MerchantDrawerLayout>(R.id.drawer_layout)
        screen.setDrawerLayout(drawer, a)
        // a reset before the labels have loaded
        screen.requireView().findViewById<View>(R.id.filter_reset).performClick()
        val tags = screen.requireView().findViewById<TagFlowLayout>(R.id.flow_label)
        // Labels arrive asynchronously, and at least two tags are needed so that indexes 0 and 1
        // below exist.
        waitUntil("labels") { tags.childCount > 1 }
        val posted = ArrayList<ModelSortEvent>()
        RxBus.get().register(object { @Subscribe fun on(e: ModelSortEvent) { posted.add(e) } })
        tags.getChildAt(0).performClick()
        screen.requireView().findViewById<View>(R.id.filter_reset).performClick()
        assertTrue(tags.selectedList.isEmpty())
        tags.getChildAt(1).performClick()
        // selectedList is a set of tag positions. Tag 0 is chosen, then cleared by reset, then
        // choosing tag 1 leaves {1}.
        assertEquals(setOf(1), tags.selectedList)

        drawer.openDrawer(Gravity.LEFT, false)
        screen.requireView().findViewById<View>(R.id.filter_sure).performClick()
        idle()
        // computeScroll is called by hand between two idle() runs so an animated close can advance
        // before the drawer state is read.
        drawer.computeScroll()
        idle()
        assertFalse(drawer.isDrawerOpen(Gravity.LEFT))
        // Exactly one event is posted, and it carries only the chosen label, which is tag 1's
        // data.
        assertEquals(listOf((tags.adapter.getItem(1) as LabelBean.Data).name), posted.single().list.map { (it as LabelBean.Data).name })
    }
}
