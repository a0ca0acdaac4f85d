/*
 * Supplies city rows to an AdapterView in list order and recycles rows through a view holder kept
 * in the view's tag. A row shows its letter header only when it is the first city with that
 * initial, which a linear scan finds. The list must therefore already be grouped by initial for
 * each letter to appear exactly once.
 */
package com.talnovex.modelapp.ui.adapter.home

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.talnovex.modelapp.R
import com.talnovex.modelapp.bean.CityBean

/**
 * 全部城市（A-Z）：the first city of each initial shows the letter above it.
 */
class AllCityAdapter(private val context: Context, private val list: List<CityBean.CityData>) : BaseAdapter() {

    override fun getCount(): Int = list.size

    override fun getItem(position: Int): CityBean.CityData = list[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view: View
        val holder: ViewHolder
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_all_city, parent, false)
            holder = ViewHolder(view.findViewById(R.id.catalog_tv), view.findViewById(R.id.name_tv))
            view.tag = holder
        } else {
            view = convertView
            holder = view.tag as ViewHolder
        }
        val item = list[position]
        // Example with B-city, B-town, C-city: at position 1 the scan for B returns 0, so the
        // header is hidden; position 2 is the first C, so it shows "C".
        if (item.initial.isNotEmpty() && position == getPositionForSection(item.initial[0])) {
            holder.catalog.visibility = View.VISIBLE
            holder.catalog.text = item.initial
        } else {
            holder.catalog.visibility = View.GONE
        }
        holder.name.text = item.name
        return view
    }

    /**
     * Position of the first city whose initial starts with the letter, or -1 when there is none.
     */
    fun getPositionForSection(section: Char): Int {
        for (i in list.indices) {
            val initial = list[i].initial
            // Compared case-insensitively, so "b" and "B" fall into one section.
            if (initial.isNotEmpty() && initial[0].uppercaseChar() == section.uppercaseChar()) {
                return i
            }
        }
        return -1
    }

    private class ViewHolder(val catalog: TextView, val name: TextView)
}
