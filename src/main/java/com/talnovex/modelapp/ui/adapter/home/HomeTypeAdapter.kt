/*
 * Binds home category cards: title, nickname and time text, a cover whose height is set from the
 * image's own aspect ratio, and the author's avatar.
 */
package com.talnovex.modelapp.ui.adapter.home

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.talnovex.modelapp.R
import com.talnovex.modelapp.bean.DailyBean
import com.talnovex.modelapp.utils.AppUtils
import com.talnovex.modelapp.utils.DisplayManager
import com.talnovex.modelapp.utils.glide.GlideUtils

/**
 * 首页 分类
 */
class HomeTypeAdapter(data: MutableList<DailyBean.Data>?) : BaseQuickAdapter<DailyBean.Data, BaseViewHolder>(R.layout.item_home_type_adapter, data) {

    override fun convert(helper: BaseViewHolder, item: DailyBean.Data?) {
        item?.let {
            val img = helper.getView<ImageView>(R.id.img)
            helper.setText(R.id.content_tv, it.title)
                    .setText(R.id.name_tv, it.nickname)
                    .setText(R.id.time_tv, it.createtime_line)

            //按图片宽高比修改图片高度
                val margins = ViewGroup.MarginLayoutParams(img.layoutParams)
                // Copying img.layoutParams through MarginLayoutParams keeps the width and height;
                // the new RelativeLayout params carry zero margins and none of the old layout
                // rules.
                margins.setMargins(0, 0, 0, 0)
                val params = RelativeLayout.LayoutParams(margins)
                val imageHeight = it.imageheight.toInt() //图片真正的高度
                // The height is image height times the target width (screen width less 30dp,
                // halved) divided by image width, in integer steps. Example: height 400, width
                // 300, screen 1080px, dip2px(30f) = 90 gives 400*990 = 396000, then /2 = 198000,
                // then /300 = 660.
                params.height = (imageHeight * (AppUtils.getScreenWidth(mContext) - DisplayManager.dip2px(30f))) / 2 / it.imagewidth.toInt() //图片真正的宽度
                img.layoutParams = params
                GlideUtils.showImageViewTopCorner(mContext, R.mipmap.ic_placeholder_1_1, it.cover, helper.getView<ImageView>(R.id.img)) //placeholder

            GlideUtils.showImageView(mContext,R.mipmap.ic_photo, it.avatar,helper.getView<ImageView>(R.id.img_user))
        }

    }

}
