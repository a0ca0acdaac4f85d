/*
 * Binds comment rows into item_evaluate_adapter: nickname, time text, content, a star score and
 * the commenter's avatar. Null items are skipped, leaving the recycled row's old content.
 */
package com.talnovex.modelapp.ui.adapter

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.talnovex.modelapp.R
import com.talnovex.modelapp.bean.EvaluateListBean
import com.talnovex.modelapp.utils.glide.GlideUtils
import com.talnovex.modelapp.widget.StarBar

/**
 * 评论
 */
class EvaluateAdapter(data: MutableList<EvaluateListBean.Data>?) : BaseQuickAdapter<EvaluateListBean.Data, BaseViewHolder>(R.layout.item_evaluate_adapter, data) {

    override fun convert(helper: BaseViewHolder, item: EvaluateListBean.Data?) {
        item?.let {
            helper.setText(R.id.name_tv, it.nickname)
                  .setText(R.id.time_tv, it.createtime_text)
                  .setText(R.id.content_tv, it.con)

            val star = helper.getView<StarBar>(R.id.ratingbar)
            // clickable(false) is called on every bind, so a recycled row's bar gets the same
            // setting before the score is applied.
            star.clickable(false)
            // The star mark comes straight from the item's score, with no scaling here.
            star.setStarMark(it.score)
            // The avatar goes through the top-corner image helper, with R.mipmap.ic_photo passed
            // next to the URL.
            GlideUtils.showImageViewTopCorner(mContext, R.mipmap.ic_photo, it.avatar, helper.getView<ImageView>(R.id.img))

        }

    }

}
