/*
 * Binds notice rows (title, content and creation text) into item_notice_list. A null item leaves
 * the recycled row unchanged.
 */
package com.talnovex.modelapp.ui.adapter.home

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.talnovex.modelapp.R
import com.talnovex.modelapp.bean.NoticeBean

/**
 * 通知
 */
class NoticeListAdapter(data: MutableList<NoticeBean.Data>?) : BaseQuickAdapter<NoticeBean.Data, BaseViewHolder>(R.layout.item_notice_list, data) {

    override fun convert(helper: BaseViewHolder?, item: NoticeBean.Data?) {
        item?.let {
            // helper is nullable in the signature, and !! throws if null ever arrives.
            helper!!.setText(R.id.name_tv, it.title)
                .setText(R.id.content_tv, it.con)
                .setText(R.id.time_tv, it.createtime_text)
        }

    }

}
