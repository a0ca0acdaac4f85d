/*
 * Binds FansBean.Data entries into item_my_fans rows: convert sets nickname and city text,
 * registers cancel_follow_tv as a child click for the hosting screen, picks a gender icon and
 * loads the avatar with top corners through GlideUtils.
 */
package com.talnovex.modelapp.ui.adapter.mine

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.talnovex.modelapp.R
import com.talnovex.modelapp.bean.FansBean
import com.talnovex.modelapp.utils.glide.GlideUtils

class MyFansAdapter(mData: List<FansBean.Data>):BaseQuickAdapter<FansBean.Data,BaseViewHolder>(R.layout.item_my_fans, mData) {
    override fun convert(helper: BaseViewHolder, item: FansBean.Data?) {
        if(item!=null){
            var ic_sex = helper!!.getView<ImageView>(R.id.ic_sex_iv)
            helper!!.addOnClickListener(R.id.cancel_follow_tv)
                    .setText(R.id.name_tv,item.user.nickname)
                    .setText(R.id.address_tv,item.user.city_info.mergename)
            // Gender 1 picks nan, and every other value, 0 included, falls to nv.
            if(item.user.gender==1){
                ic_sex.setImageResource(R.mipmap.nan)
            }else{
                ic_sex.setImageResource(R.mipmap.nv)
            }
            GlideUtils.showImageViewTopCorner(mContext, R.mipmap.ic_placeholder_1_1, item!!.user.avatar,helper.getView(R.id.iv_img) )
        }
    }
}
