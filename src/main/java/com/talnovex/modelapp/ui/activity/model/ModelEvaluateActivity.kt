/*
 * Lets the user rate an order. It reads the order from the "info" extra to show the other party's
 * name, age, avatar and gender, and it fetches the selectable labels to build a tag flow. Star
 * changes update mStarCount, and tag taps flip isChoosed directly on the entries of mLabelList,
 * which isChecked and evaluateOrder read later. Publishing goes ahead only when stars are nonzero,
 * at least one label is chosen and the trimmed content has five or more characters. It then posts
 * the order id, stars, content and comma-joined label ids, and closes on success.
 */
package com.talnovex.modelapp.ui.activity.model

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.StringUtils
import com.talnovex.modelapp.R
import com.talnovex.modelapp.base.BaseActivity
import com.talnovex.modelapp.bean.LabelBean
import com.talnovex.modelapp.bean.OrderBean
import com.talnovex.modelapp.net.ApiServerResponse
import com.talnovex.modelapp.net.BaseResponse
import com.talnovex.modelapp.net.RetrofitObserver
import com.talnovex.modelapp.net.exception.ExceptionHandle
import com.talnovex.modelapp.showToast
import com.talnovex.modelapp.utils.glide.GlideUtils
import com.talnovex.modelapp.widget.StarBar
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import kotlinx.android.synthetic.main.activity_model_evaluate.*

class ModelEvaluateActivity :BaseActivity() {

    // A value of 0 means no rating yet, and isChecked blocks publishing until the star listener
    // sets it above 0.
    private var mStarCount: Int = 0
    private var mOrderInfo: OrderBean.Data = OrderBean.Data()

    // The server list replaces this one, and initLabel is given the same instance. Tag taps
    // therefore change the very entries that validation and submission read.
    private var mLabelList: ArrayList<LabelBean.Data> = ArrayList()

    override fun start() {
    }

    override fun layoutId(): Int = R.layout.activity_model_evaluate

    override fun initData() {


        getLabelData()
    }

    override fun initView() {

        val bundle: Bundle? = intent.extras
        if (bundle != null) {
            mOrderInfo = bundle.getSerializable("info") as OrderBean.Data
        }

        mTopBar.setTitle("发表评价")
        mTopBar.addLeftBackImageButton().setOnClickListener { finish() }


        name_tv.text = mOrderInfo.touser.nickname
        age_tv.text = "${mOrderInfo.touser.age}岁"
        GlideUtils.showImageView(this, R.mipmap.ic_photo, mOrderInfo.touser.avatar, img)

        // Gender 0 shows R.mipmap.nv; every other value shows R.mipmap.nan.
        if (mOrderInfo.touser.gender == 0) {
            sex_img.setImageResource(R.mipmap.nv)
        } else {
            sex_img.setImageResource(R.mipmap.nan)
        }

        describe_star_bar.setIntegerMark(true)
        describe_star_bar.setOnStarChangeListener(object : StarBar.OnStarChangeListener {
            override fun onStarChange(mark: Float) {
                // toInt truncates the mark, so a reported 3.0 or 3.7 both become 3.
                mStarCount = mark.toInt()
            }
        })


        release_tv.setOnClickListener {
            if (isChecked()) {
                evaluateOrder(mOrderInfo.id)
            }
        }

    }

    private fun getLabelData(){
        ApiServerResponse.getInstence().getEvaluateLabel(HashMap(), object : RetrofitObserver<BaseResponse<LabelBean>>(this) {
            override fun onSuccess(response: BaseResponse<LabelBean>?) {

                // Replaces the empty default list and builds the tags from it. Any earlier label
                // choices are lost.
                mLabelList = response!!.data.list as ArrayList<LabelBean.Data>
                initLabel(mLabelList)
            }

            override fun onServiceError(response: BaseResponse<LabelBean>?) {
                showToast(response!!.msg)
                dismissLoading(null)

            }

            override fun onNetError(e: Throwable) {
                dismissLoading(null)
                ExceptionHandle.handleException(e)
            }

        })
    }

    private fun evaluateOrder(id: Int) {
        showLoading()
        val params = HashMap<String, Any>()
        params["order_id"] = id
        params["star"] = mStarCount
        params["content"] = content_et.text.toString().trim()
        // Only chosen labels are joined. For example, chosen ids 4 and 9 give "4,9". An empty
        // result cannot reach here because isChecked requires a chosen label.
        val ids =  mLabelList.filter { it.isChoosed }.joinToString(",") {
            it.id.toString()
        }
        params["label_ids"] = ids
        ApiServerResponse.getInstence().evaluateOrder(params, object : RetrofitObserver<BaseResponse<Any>>(this@ModelEvaluateActivity) {
            override fun onSuccess(response: BaseResponse<Any>) {

                showToast(response.msg)
                dismiss()
                finish()

            }

            override fun onServiceError(response: BaseResponse<Any>) {
                showToast(response.msg)
                dismiss()

            }

            override fun onNetError(e: Throwable) {
                dismiss()
                ExceptionHandle.handleException(e)
            }

        })

    }

    /**
     * 更新标签选择
     */
    private fun initLabel(labels: ArrayList<LabelBean.Data>) {
        // The adapter inflates one TextView per label showing its name, in list order.
        flowType.adapter = object : TagAdapter<LabelBean.Data>(labels) {
            override fun getView(p0: FlowLayout?, p1: Int, t: LabelBean.Data?): View? {
                val tv = LayoutInflater.from(flowType.context).inflate(R.layout.item_evaluate_list_label, p0, false) as TextView
                tv.text = t!!.name
                return tv
            }
        }
        // Setting the limit to the label count lets the user choose any number of labels.
        flowType.setMaxSelectCount(labels.size)

        flowType.setOnTagClickListener { _, position, _ ->
            labels[position].isChoosed = !labels[position].isChoosed
            true
        }
    }

    // The checks run in order, and the first failure shows its message and stops. For example, 3
    // stars with one label and the four-character text "good" fails only the length check.
    private fun isChecked(): Boolean {
        if (mStarCount == 0) {
            showToast("请先进行评价")
            return false
        } else if (!isChooseLabel()) {
            showToast("请至少选择一个标签")
            return false
        } else if (StringUtils.isEmpty(content_et.text.toString().trim())) {
            showToast("请填写评价内容")
            return false
        } else if (content_et.text.toString().trim().length < 5) {
            showToast("评价内容不能小于5个字")
            return false
        }
        return true
    }

    // Returns true at the first chosen label. It returns false when nothing is chosen or when the
    // label list has not loaded yet.
    private fun isChooseLabel(): Boolean {
        for (data in mLabelList) {
            if (data.isChoosed) {
                return true
            }
        }
        return false
    }
}
