/*
 * Binds IncomeBean.Data entries into item_my_model_coin rows as ledger lines showing memo,
 * creation time text and amount, with the amount colored by entry type.
 */
package com.talnovex.modelapp.ui.adapter.mine

import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.talnovex.modelapp.R
import com.talnovex.modelapp.bean.IncomeBean

class MyModelCoinAdapter(mData:List<IncomeBean.Data>):BaseQuickAdapter<IncomeBean.Data,BaseViewHolder>(R.layout.item_my_model_coin, mData) {
    override fun convert(helper: BaseViewHolder, item: IncomeBean.Data?) {
        if(item!=null){
            var symbolTv = helper!!.getView<TextView>(R.id.symbol_tv)
            var numTv =helper!!.getView<TextView>(R.id.num_tv)

            helper.setText(R.id.content_tv,item.memo)
                    .setText(R.id.time_tv,item.createtime_text)
                    .setText(R.id.num_tv,item.money)
            // type 1 colors the amount with color_pink; any other type, such as 0 or 2, uses
            // color_first_text.
            if(item.type==1){
                numTv.setTextColor(mContext.resources.getColor(R.color.color_pink))
            }else{
                numTv.setTextColor(mContext.resources.getColor(R.color.color_first_text))
            }
        }
    }
}
