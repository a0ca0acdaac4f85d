package com.talnovex.modelapp.ui.fragment.home

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.drawerlayout.widget.DrawerLayout
import com.hwangjr.rxbus.RxBus
import com.talnovex.modelapp.R
import com.talnovex.modelapp.base.BaseFragment
import com.talnovex.modelapp.event.ModelSortEvent
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.zhy.view.flowlayout.TagFlowLayout

/**
 * 描述:侧滑布局
 */
class ModelScreenFragment : BaseFragment(), View.OnClickListener {

    private var drawerLayout: DrawerLayout? = null
    private var toggle: ActionBarDrawerToggle? = null

    private var mLabelList: ArrayList<Any> = arrayListOf()
    private var mSelectedLabelList: ArrayList<Any> = arrayListOf()

    override fun getLayoutId(): Int = R.layout.fragment_model_screen

    override fun initView() {
        requireView().findViewById<QMUIRoundButton>(R.id.filter_reset).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.filter_sure).setOnClickListener(this)
    }

    override fun lazyLoad() {
      countryList()
    }

    private fun countryList() {
    }


    private fun setCountryTag() {
    }


    override fun onClick(v: View) {
        when (v.id) {
            R.id.filter_reset -> {
                // Clearing the selected set does not repaint the tags. notifyDataChanged redraws
                // them as unselected.
                requireView().findViewById<TagFlowLayout>(R.id.flow_label).selectedList.clear()
                requireView().findViewById<TagFlowLayout>(R.id.flow_label).adapter.notifyDataChanged()
                mSelectedLabelList.clear()
            }
            R.id.filter_sure -> {
                // An empty selection posts no ModelSortEvent, but the drawer still closes.
                if (mSelectedLabelList.isNotEmpty()) {
                    RxBus.get().post(ModelSortEvent(mSelectedLabelList))
                }
                // setDrawerLayout must have been called first, or this throws.
                drawerLayout!!.closeDrawers()
            }
        }
    }

    fun setDrawerLayout(drawer_layout: DrawerLayout, context: Context) {
        drawerLayout = drawer_layout
        // The context must be an Activity, or the cast throws.
        toggle = object : ActionBarDrawerToggle(
            context as Activity?,
            drawer_layout,
            R.string.app_name,
            R.string.app_name
        ) {
            override fun onDrawerOpened(drawerView: View) {
                super.onDrawerOpened(drawerView)
            }

            override fun onDrawerClosed(drawerView: View) {
                super.onDrawerClosed(drawerView)
            }
        }
        // setDrawerListener replaces any listener set the same way, rather than adding to it.
        drawer_layout.setDrawerListener(toggle!!)

    }

    override fun onDestroy() {
        super.onDestroy()
        // drawerLayout and toggle are set together in setDrawerLayout, so a non-null drawer
        // implies a toggle to remove.
        if (drawerLayout != null) {
            drawerLayout!!.removeDrawerListener(toggle!!)
        }
    }
}
