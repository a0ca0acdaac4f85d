/*
 * Message tab that shows the unread counts for system and order messages and opens their lists.
 * The counts load once on first show through lazyLoad, again each time the tab is unhidden, and
 * again on return from a list through mIsResume, which onStart checks. A successful reply fills or
 * hides the two badges. A server error shows its msg as a toast, and a network error goes to
 * ExceptionHandle.
 */
package com.talnovex.modelapp.ui.fragment.message

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.talnovex.modelapp.R
import com.talnovex.modelapp.base.BaseFragment
import com.talnovex.modelapp.bean.UnReadNews
import com.talnovex.modelapp.net.ApiServerResponse
import com.talnovex.modelapp.net.BaseResponse
import com.talnovex.modelapp.net.RetrofitObserver
import com.talnovex.modelapp.net.exception.ExceptionHandle
import com.talnovex.modelapp.showToast
import com.talnovex.modelapp.ui.activity.message.OrderMessageActivity
import com.talnovex.modelapp.ui.activity.message.SystemMessageActivity
import kotlinx.android.synthetic.main.fragment_message.*

/**
 * 消息
 */
class MessageFragment : BaseFragment(), View.OnClickListener {

    companion object {
        /**
         * The fragment gets an empty arguments bundle; nothing is passed in.
         */
        fun getInstance(): MessageFragment {
            val fragment = MessageFragment()
            val bundle = Bundle()
            fragment.arguments = bundle
            return fragment
        }
    }

    // Set when a message list is opened, so coming back reloads the counts once.
    private var mIsResume = false

    override fun getLayoutId(): Int {
        return R.layout.fragment_message
    }

    override fun initView() {
        system_lay.setOnClickListener(this)
        order_lay.setOnClickListener(this)
    }

    override fun lazyLoad() {
        getUnReadNews()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.system_lay -> {
                mIsResume = true
                startActivity(Intent(context, SystemMessageActivity::class.java))
            }
            R.id.order_lay -> {
                mIsResume = true
                startActivity(Intent(context, OrderMessageActivity::class.java))
            }
        }
    }

    private fun getUnReadNews() {
        val map = HashMap<String, Any>()
        // The parameter map is sent empty.
        ApiServerResponse.getInstence().getUnReadNews(map, object : RetrofitObserver<BaseResponse<UnReadNews>>(this) {
            override fun onSuccess(response: BaseResponse<UnReadNews>) {
                // response.data is read without a null check, so a successful reply must carry
                // data.
                setCount(system_num_tv, response.data.systemnews)
                setCount(order_num_tv, response.data.ordernews)
            }

            override fun onServiceError(response: BaseResponse<UnReadNews>) {
                showToast(this@MessageFragment, response.msg)
            }

            override fun onNetError(e: Throwable) {
                ExceptionHandle.handleException(e)
            }
        })
    }

    // A count of 0 hides the badge.
    private fun setCount(textView: TextView, count: Int) {
        // Any count not above 0, negatives included, hides the badge; a count of 12 shows the text
        // "12".
        if (count > 0) {
            textView.text = count.toString()
            textView.visibility = View.VISIBLE
        } else {
            textView.visibility = View.GONE
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Reload each time the tab is shown again through show/hide.
        if (!hidden) {
            getUnReadNews()
        }
    }

    override fun onStart() {
        super.onStart()
        // Checked in onStart because it runs when the list activity closes and this screen starts
        // again. The flag is cleared first, so each return triggers one reload.
        if (mIsResume) {
            mIsResume = false
            getUnReadNews()
        }
    }
}
