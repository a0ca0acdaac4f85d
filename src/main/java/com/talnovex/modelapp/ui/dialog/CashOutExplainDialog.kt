/*
 * Shows a centered dialog with a transparent background that displays the explain text of a
 * CashOutExplain. Outside taps are disabled, so it closes only through its button or the back key.
 */
package com.talnovex.modelapp.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.widget.TextView

import com.talnovex.modelapp.R
import com.talnovex.modelapp.bean.CashOutExplain

class CashOutExplainDialog(
    activity: Context, var cashOutBean: CashOutExplain) :
    Dialog(activity, R.style.dialog_d) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_cash_out_explain)
        // Dialog creates its window in its constructor, so this assertion holds. The gravity is
        // set in place on the attributes, which are applied when show() first adds the window.
        val window = window!!
        val params = window.attributes
        params.gravity = Gravity.CENTER
        window.setBackgroundDrawableResource(android.R.color.transparent)
        setCanceledOnTouchOutside(false)
        initView()
    }

    private fun initView() {

        findViewById<TextView>(R.id.hint_1_tv).text = cashOutBean.explain

        val bundle = Bundle()
        findViewById<TextView>(R.id.btn2).setOnClickListener { dismiss() }
    }
}
