/*
 * Binds city names into item_city rows and shows the location icon only for rows flagged isOne,
 * and only when the adapter was built with type 1.
 */
package com.talnovex.modelapp.ui.adapter

import android.view.View
import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.talnovex.modelapp.R
import com.talnovex.modelapp.bean.CityBean

class CityAdapter( val type: Int, data: MutableList<CityBean.Data>?) : BaseQuickAdapter<CityBean.Data, BaseViewHolder>(R.layout.item_city, data) {

    override fun convert(helper: BaseViewHolder, item: CityBean.Data?) {
        item?.let {
            val img = helper.getView<ImageView>(R.id.address_img)
            // Both conditions must hold, so with any type other than 1 every icon is hidden; GONE
            // also frees the icon's space.
            if (type == 1 && it.isOne){
                img.visibility = View.VISIBLE
            }else{
                img.visibility = View.GONE
            }
            helper.setText(R.id.name_tv, it.name)
        }

    }

}
