/*
 * Binds OrderBean.Data entries into item_my_order_evaluated rows: counterpart details from touser,
 * order number and a price breakdown of total, coin discount and paid amount. Taps on delete_tv
 * and go_evaluate_tv go to the host's child-click listener, which tells them apart by view id,
 * while an avatar tap opens ModelHomePageActivity directly.
 */
package com.talnovex.modelapp.ui.adapter.order

import android.content.Intent
import android.view.View
import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.talnovex.modelapp.R
import com.talnovex.modelapp.bean.OrderBean
import com.talnovex.modelapp.ui.activity.home.ModelHomePageActivity
import com.talnovex.modelapp.utils.glide.GlideUtils

class MyOrderNotEvaluateAdapter(mData : MutableList<OrderBean.Data>):
        BaseQuickAdapter<OrderBean.Data,BaseViewHolder>(R.layout.item_my_order_evaluated,mData) {
    override fun convert(helper: BaseViewHolder, item: OrderBean.Data?) {
        if(item!=null){
            var iv_img =helper!!.getView<ImageView>(R.id.iv_img)

            helper!!.addOnClickListener(R.id.delete_tv)
                    .addOnClickListener(R.id.go_evaluate_tv)
                    .setText(R.id.time_tv,item.createtime_text)
                    .setText(R.id.name_tv,item.touser.nickname)
                    .setText(R.id.age_tv,item.touser.age.toString() + "岁")
                    .setText(R.id.order_num_tv,"订单编号:"+item.ordernum)
                    .setText(R.id.all_money_tv,"总价:￥"+item.total_amount)
                    .setText(R.id.mobi_money_tv,"模币抵扣:￥"+item.discount_amount)
                    .setText(R.id.pay_money_tv,"实付款:￥"+item.real_amount)
            // Only gender 0 shows nv, and any other value shows nan.
            if(item.touser.gender==0){
                var iv_sex = helper!!.getView<ImageView>(R.id.ic_sex_iv)
                iv_sex.setImageResource(R.mipmap.nv)
            }else{
                var iv_sex = helper!!.getView<ImageView>(R.id.ic_sex_iv)
                iv_sex.setImageResource(R.mipmap.nan)
            }
            // The listener is set again on each bind, so a recycled row opens its current item's
            // profile through the "id" extra.
            iv_img.setOnClickListener (object :View.OnClickListener{
                override fun onClick(v: View?) {
                    mContext.startActivity(Intent(mContext,ModelHomePageActivity::class.java).putExtra("id",item.touser.user_id))
                }

            })

            // The avatar loads with rounded corners, with 5 passed as the last argument.
            GlideUtils.showImageViewCorner(mContext, R.mipmap.ic_placeholder_1_1, item!!.touser.avatar,iv_img,5 )
        }
    }

}
