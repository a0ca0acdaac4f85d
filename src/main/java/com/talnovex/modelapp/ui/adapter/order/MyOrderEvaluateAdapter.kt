/*
 * Binds OrderBean.Data entries into item_my_order_not_evaluated rows: counterpart details from
 * touser, order number, paid amount, evaluation text and a read-only star score. The delete_tv tap
 * goes to the host's child-click listener, while an avatar tap opens ModelHomePageActivity
 * straight from the adapter.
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
import com.talnovex.modelapp.widget.StarBar

class MyOrderEvaluateAdapter(mData : MutableList<OrderBean.Data>):
        BaseQuickAdapter<OrderBean.Data,BaseViewHolder>(R.layout.item_my_order_not_evaluated,mData) {
    override fun convert(helper: BaseViewHolder, item: OrderBean.Data?) {
        if(item!=null){
            var iv_img =helper!!.getView<ImageView>(R.id.iv_img)

            helper!!.addOnClickListener(R.id.delete_tv)
                    .setText(R.id.time_tv,item.createtime_text)
                    .setText(R.id.name_tv,item.touser.nickname)
                    .setText(R.id.age_tv,item.touser.age.toString() + "岁")
                    .setText(R.id.order_num_tv,"订单编号:"+item.ordernum)
                    .setText(R.id.pay_money_tv,"￥"+item.real_amount)
                    .setText(R.id.evaluate_content_tv,"评价内容："+item.evaluate.con)
            // Here only gender 0 maps to nv and every other value shows nan, unlike the fans
            // lists, which key on 1.
            if(item.touser.gender==0){
                var iv_sex = helper!!.getView<ImageView>(R.id.ic_sex_iv)
                iv_sex.setImageResource(R.mipmap.nv)

            }else{
                var iv_sex = helper!!.getView<ImageView>(R.id.ic_sex_iv)
                iv_sex.setImageResource(R.mipmap.nan)

            }
            // The listener is set again on each bind, so a recycled row opens the profile of its
            // current item, passing touser.user_id as the "id" extra.
            iv_img.setOnClickListener (object :View.OnClickListener{
                override fun onClick(v: View?) {
                    mContext.startActivity(Intent(mContext,ModelHomePageActivity::class.java).putExtra("id",item.touser.user_id))
                }

            })

            var starBar = helper!!.getView<StarBar>(R.id.star_bar)
            // With clicks disabled the bar is display-only, and setStarMark just reflects
            // evaluate.score.
            starBar.clickable(false)
            starBar.setStarMark(item!!.evaluate.score)
            GlideUtils.showImageViewCorner(mContext, R.mipmap.ic_placeholder_1_1, item!!.touser.avatar,iv_img,5 )
        }
    }

}
