/*
 * Binds order message rows: title, buyer and model nickname, age with a 岁 suffix, gender icon,
 * time text and two photos. A checkbox shows only in edit mode, and that mode is read from the
 * first item. Checkbox taps go to the adapter's child-click listener, and tapping the model's
 * photo opens that model's home page.
 */
package com.talnovex.modelapp.ui.adapter.message

import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.talnovex.modelapp.R
import com.talnovex.modelapp.bean.OrderRemindNewsBean
import com.talnovex.modelapp.ui.activity.home.ModelHomePageActivity
import com.talnovex.modelapp.utils.glide.GlideUtils
import com.qmuiteam.qmui.widget.QMUIRadiusImageView

/**
 * 订单消息
 */
class OrderMessageListAdapter(data: MutableList<OrderRemindNewsBean.Data>?) :
    BaseQuickAdapter<OrderRemindNewsBean.Data, BaseViewHolder>(R.layout.item_order_message_list, data) {

    /**
     * Holds only a copy of the first item's flag and is overwritten on every bind. It is never
     * read across binds.
     */
    private var edit = false
    override fun convert(helper: BaseViewHolder?, item: OrderRemindNewsBean.Data?) {
        item?.let {
            // Checkbox clicks are reported through the adapter's item child click listener, so the
            // handler there updates the item's choose flag.
            helper!!.addOnClickListener(R.id.checkbox)
                .setText(R.id.content_tv, it.title)
                .setText(R.id.name_tv, it.u_nickname)
                .setText(R.id.age_tv, it.u_age.toString()+"岁")
                .setText(R.id.time_tv, it.createtime_text)
            //图片
            helper.setImageResource(R.id.sex_img, if (it.u_gender == 1) R.mipmap.nan else R.mipmap.nv)
            GlideUtils.showImageView(mContext,R.mipmap.ic_photo, it.avatar,helper.getView<ImageView>(R.id.buy_user_photo))
            GlideUtils.showImageView(mContext,R.mipmap.ic_photo, it.u_avatar,helper.getView<ImageView>(R.id.release_user_photo))
            //编辑
            val checkBox = helper.getView<CheckBox>(R.id.checkbox)
            // Edit mode is adapter-wide state taken from the first item only, read on every bind
            // because row 0 is not rebound while scrolled out of view.
            edit = mData[0].edit //获取当前状态
            // In edit mode the box mirrors item.choose. Outside it the box is only hidden, and its
            // checked state is left as it was.
            if (edit) {
                checkBox.visibility = View.VISIBLE
                checkBox.isChecked = item.choose
            } else {
                checkBox.visibility = View.GONE
            }

            // The listener is set again on every bind, so a recycled row opens the u_id of the
            // item now shown and not an earlier one.
            helper.getView<QMUIRadiusImageView>(R.id.release_user_photo).setOnClickListener {
                mContext.startActivity(Intent(mContext, ModelHomePageActivity::class.java).putExtra("id", item.u_id)) //进入模特主页
            }
        }

    }

}
