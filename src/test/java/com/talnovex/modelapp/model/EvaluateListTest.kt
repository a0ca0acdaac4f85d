/*
 * Checks model 2's evaluation list: label tags with counts, filtering by a tapped tag, clearing
 * the filter with a second tap, and restarting from page one when a tag is chosen after paging.
 * Ten buyers each run buyAndRate(2) so the list has more than one page.
 */
package com.talnovex.modelapp.model

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.talnovex.modelapp.AppTestBase
import com.talnovex.modelapp.R
import com.talnovex.modelapp.daily.texts
import com.talnovex.modelapp.ui.activity.EvaluateListActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric

class EvaluateListTest : AppTestBase() {
    /**
     * The newest list request; after each tap it shows the page and label_id the screen asked for.
     */
    private fun lastList() = server.requests().last { it.contains("Order/evaluatelist") }

    @Test
    fun labelFilterShowsOnlyItsEvaluationsFromPageOne() {
        loginAs("13800000002")
        post("User/profile", "price" to 0)
        repeat(10) { loginAs("1390000%04d".format(it)); buyAndRate(2) }
        val a = Robolectric.buildActivity(EvaluateListActivity::class.java,
            Intent(context, EvaluateListActivity::class.java).putExtra("id", 2)).setup().get()
        val tags = a.findViewById<ViewGroup>(R.id.flowType)
        val list = a.findViewById<RecyclerView>(R.id.recycler)
        // Loaded means five tags and a full first page of ten rows.
        waitUntil("loaded") { tags.childCount == 5 && list.adapter!!.itemCount == 10 }
        assertEquals(listOf("专业(11)", "准时(1)", "配合度高(1)", "颜值高(0)", "态度好(0)"), tags.texts())

        // The second tag, 准时(1), sends label_id=12 and narrows the list to its single evaluation.
        tags.getChildAt(1).performClick()
        waitUntil("filtered") { list.adapter!!.itemCount == 1 }
        assertEquals(true, list.texts().contains("很准时，拍摄很顺利"))
        assertEquals(true, lastList().contains("label_id=12"))

        // Tapping the same tag again deselects it, so the next request carries no label_id and all
        // ten rows return.
        tags.getChildAt(1).performClick()
        waitUntil("unfiltered") { list.adapter!!.itemCount == 10 }
        assertEquals(false, lastList().contains("label_id"))

        // Loading more brings page 2, which adds two rows: 10 + 2 = 12.
        assertEquals(true, a.findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoLoadMore())
        waitUntil("page 2") { list.adapter!!.itemCount == 12 }
        // The tag at index 3 (颜值高, count 0) must restart at page=1 with label_id=14; the empty
        // result hides the refresh layout.
        tags.getChildAt(3).performClick()
        waitUntil("empty page") { a.findViewById<View>(R.id.refreshLayout).visibility == View.INVISIBLE }
        assertEquals(true, lastList().contains("page=1") && lastList().contains("label_id=14"))
    }
}
