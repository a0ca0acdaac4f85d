/*
 * Binds FollowBean.Data entries into item_my_follow rows, reading the followed user from touser
 * for nickname, city, gender icon and avatar, and routing the cancel_follow_tv tap to the host's
 * child-click listener. The constructor's type decides whether that cancel button is shown.
 */
package com.talnovex.modelapp.ui.adapter.mine

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.talnovex.modelapp.R
import com.talnovex.modelapp.bean.FollowBean
import com.talnovex.modelapp.utils.glide.GlideUtils

class MyFollowAdapter(var type : Int, mData: List<FollowBean.Data>):BaseQuickAdapter<FollowBean.Data,BaseViewHolder>(R.layout.item_my_follow, mData) {
    override fun convert(helper: BaseViewHolder, item: FollowBean.Data?) {
        if(item!=null){
            var ic_sex = helper!!.getView<ImageView>(R.id.ic_sex_iv)
            // type is checked on every bind; with 1 the cancel button is hidden, and other values
            // leave its visibility untouched here.
            if(type==1){
                helper.setVisible(R.id.cancel_follow_tv,false)
            }
            helper!!.addOnClickListener(R.id.cancel_follow_tv)
                    .setText(R.id.name_tv,item.touser.nickname)
                    .setText(R.id.address_tv,item.touser.city_info.mergename)
            if(item.touser.gender==1){
                ic_sex.setImageResource(R.mipmap.nan)
            }else{
                ic_sex.setImageResource(R.mipmap.nv)
            }
            GlideUtils.showImageViewTopCorner(mContext, R.mipmap.ic_placeholder_1_1, item!!.touser.avatar,helper.getView(R.id.iv_img) )
        }
    }
}
