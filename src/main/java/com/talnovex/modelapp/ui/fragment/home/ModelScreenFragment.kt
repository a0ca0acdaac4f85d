/*
 * Runs a drawer filter panel that fetches the labels from the server and shows them as tappable
 * tags. Each tap selects or deselects a label in mSelectedLabelList. The reset button clears that
 * selection. The confirm button posts it over RxBus as a ModelSortEvent and closes the drawer. The
 * host must call setDrawerLayout before the confirm button is used, because onClick dereferences
 * drawerLayout without a null check.
 */
package com.talnovex.modelapp.ui.fragment.home

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.drawerlayout.widget.DrawerLayout
import com.hwangjr.rxbus.RxBus
import com.talnovex.modelapp.R
import com.talnovex.modelapp.base.BaseFragment
import com.talnovex.modelapp.bean.LabelBean
import com.talnovex.modelapp.net.ApiServerResponse
import com.talnovex.modelapp.net.BaseResponse
import com.talnovex.modelapp.net.RetrofitObserver
import com.talnovex.modelapp.net.exception.ExceptionHandle
import com.talnovex.modelapp.showToast
import com.talnovex.modelapp.event.ModelSortEvent
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout

/**
 * 描述:侧滑布局
 */
class ModelScreenFragment : BaseFragment(), View.OnClickListener {

    private var drawerLayout: DrawerLayout? = null
    private var toggle: ActionBarDrawerToggle? = null

    /**
     * Holds the label objects from the last response, in server order, and backs the tag adapter.
     */
    private var mLabelList: ArrayList<Any> = arrayListOf()
    /**
     * Holds the labels the user has selected, in the order they were tapped; onClick resets or
     * posts it.
     */
    private var mSelectedLabelList: ArrayList<Any> = arrayListOf()

    override fun getLayoutId(): Int = R.layout.fragment_model_screen

    override fun initView() {
        requireView().findViewById<QMUIRoundButton>(R.id.filter_reset).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.filter_sure).setOnClickListener(this)
    }

    override fun lazyLoad() {
      getLabelList()
    }

    private fun getLabelList() {
        ApiServerResponse.getInstence().getLabel(HashMap(), object : RetrofitObserver<BaseResponse<LabelBean>>(this) {
            override fun onSuccess(response: BaseResponse<LabelBean>) {
                // Clearing first makes a reload replace the label set instead of duplicating it.
                mLabelList.clear()
                mLabelList.addAll(response.data.list)
                setLabelTag()
            }

            override fun onServiceError(response: BaseResponse<LabelBean>) {
                showToast(this@ModelScreenFragment, response.msg)
            }

            override fun onNetError(e: Throwable) {
                ExceptionHandle.handleException(e)
            }
        })
    }


    private fun setLabelTag() {
        val flowLabel = requireView().findViewById<TagFlowLayout>(R.id.flow_label)
        // Each item is cast to LabelBean.Data in getView, so mLabelList must hold only that type.
        flowLabel.adapter = object : TagAdapter<Any>(mLabelList) {
            override fun getView(parent: FlowLayout?, position: Int, t: Any?): View {
                val textView = LayoutInflater.from(flowLabel.context).inflate(R.layout.item_model_list_label, parent, false) as TextView
                textView.text = (t as LabelBean.Data).name
                return textView
            }
        }
        // A tap selects or deselects the label; the selection goes out with filter_sure.
        flowLabel.setOnTagClickListener { _, position, _ ->
            val label = mLabelList[position]
            // remove returns false when the label was not selected, so it is added instead.
            // Tapping A twice adds A and then removes it.
            if (!mSelectedLabelList.remove(label)) mSelectedLabelList.add(label)
            true
        }
    }


    override fun onClick(v: View) {
        when (v.id) {
            R.id.filter_reset -> {
                // Both the layout's own selection and mSelectedLabelList are cleared, and the tags
                // are redrawn, so the visible state and the posted list stay in step.
                requireView().findViewById<TagFlowLayout>(R.id.flow_label).selectedList.clear()
                requireView().findViewById<TagFlowLayout>(R.id.flow_label).adapter?.notifyDataChanged()
                mSelectedLabelList.clear()
            }
            R.id.filter_sure -> {
                // With nothing selected no event is posted, but the drawer still closes.
                if (mSelectedLabelList.isNotEmpty()) {
                    RxBus.get().post(ModelSortEvent(mSelectedLabelList))
                }
                drawerLayout!!.closeDrawers()
            }
        }
    }

    /**
     * Stores the drawer for onClick and registers a toggle on it. The toggle's open and close
     * overrides only call super, and context is cast to Activity.
     */
    fun setDrawerLayout(drawer_layout: DrawerLayout, context: Context) {
        drawerLayout = drawer_layout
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
        drawer_layout.setDrawerListener(toggle!!)

    }

    override fun onDestroy() {
        super.onDestroy()
        // Only true once setDrawerLayout has run. That call also sets toggle, so the non-null
        // assertion on it holds here.
        if (drawerLayout != null) {
            drawerLayout!!.removeDrawerListener(toggle!!)
        }
    }
}
