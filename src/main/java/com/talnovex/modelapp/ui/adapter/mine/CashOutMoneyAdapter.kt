/*
 * Fills each item_my_fans row from a FansBean.Data entry as BaseQuickAdapter calls convert for
 * every bound row, setting nickname and city text, a gender icon and an avatar loaded with top
 * corners through GlideUtils.
 */
package com.talnovex.modelapp.ui.adapter.mine

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.talnovex.modelapp.R
import com.talnovex.modelapp.bean.FansBean
import com.talnovex.modelapp.utils.glide.GlideUtils

class CashOutMoneyAdapter(data : MutableList<FansBean.Data>) : BaseQuickAdapter<FansBean.Data,BaseViewHolder>(R.layout.item_my_fans,data) {
    override fun convert(helper: BaseViewHolder, item: FansBean.Data?) {
        if(item!=null){
            var ic_sex = helper.getView<ImageView>(R.id.ic_sex_iv)
            // The cancel_follow_tv tap is only registered here, and the host's item-child click
            // listener handles it.
            helper.addOnClickListener(R.id.cancel_follow_tv)
                    .setText(R.id.name_tv,item.user.nickname)
                    .setText(R.id.address_tv,item.user.city_info.mergename)
            // Only gender 1 shows nan; any other value, such as 0 or 2, shows nv.
            if(item.user.gender==1){
                ic_sex.setImageResource(R.mipmap.nan)
            }else{
                ic_sex.setImageResource(R.mipmap.nv)
            }
            GlideUtils.showImageViewTopCorner(mContext, R.mipmap.ic_placeholder_1_1, item!!.user.avatar,helper.getView(R.id.iv_img) )
        }
    }
}
