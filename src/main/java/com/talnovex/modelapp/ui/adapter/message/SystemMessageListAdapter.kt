package com.talnovex.modelapp.ui.adapter.message

import android.view.View
import android.widget.CheckBox

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.talnovex.modelapp.R
import com.talnovex.modelapp.bean.SystemNewsBean

/**
 * 系统消息
 */
class SystemMessageListAdapter(data: MutableList<SystemNewsBean.Data>?) :
    BaseQuickAdapter<SystemNewsBean.Data, BaseViewHolder>(R.layout.item_system_message_list, data) {

    private var edit = false
    override fun convert(helper: BaseViewHolder?, item: SystemNewsBean.Data?) {
        item?.let {
            helper!!.addOnClickListener(R.id.checkbox)
                .setText(R.id.name_tv, it.title)
                .setText(R.id.content_tv, it.con)
                .setText(R.id.time_tv, it.createtime_line)
            //编辑
            val checkBox = helper.getView<CheckBox>(R.id.checkbox)
            // Edit mode is read from the first item only, on every bind, since row 0 is not rebound
            // while scrolled out of view.
            edit = mData[0].edit //获取当前状态
            if (edit) {
                checkBox.visibility = View.VISIBLE
                // The checked state is restored from choose, so recycled checkboxes don't show
                // another row's choice.
                checkBox.isChecked = item.choose
            } else {
                checkBox.visibility = View.GONE
            }
        }

    }

}
