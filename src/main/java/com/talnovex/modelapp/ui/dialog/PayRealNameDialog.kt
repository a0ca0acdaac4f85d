/*
 * Bottom-sheet dialog that shows an amount and lets the user choose between rb_wx and rb_alipay.
 * On confirm it passes that choice to the registered PayTypeDialogClick as an int, 1 or 2. The
 * exit image closes it without calling back.
 */
package com.talnovex.modelapp.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView

import com.talnovex.modelapp.R

class PayRealNameDialog(activity: Context,  var money: String) : Dialog(activity, R.style.dialog_d),
        RadioGroup.OnCheckedChangeListener {
    /**
     * Stays 1 until rb_alipay is checked, so an untouched group reports 1.
     */
    private var type = 1

    var click: PayTypeDialogClick? = null

    interface PayTypeDialogClick {
        fun click(type: Int)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_real_name)
        val window = window!!
        val params = window.attributes
        params.gravity = Gravity.CENTER
        window.setBackgroundDrawableResource(android.R.color.transparent)
        initView()
        initData()
        findViewById<RadioGroup>(R.id.tab_layout).setOnCheckedChangeListener(this)


    }

    /**
     * super.show() triggers onCreate on first display. Applying these attributes afterward moves
     * the dialog from center to bottom at full width.
     */
    override fun show() {
        super.show()
        val window = window!!
        val params = window.attributes
        params.gravity = Gravity.BOTTOM
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        getWindow()!!.attributes = params
    }

    /**
     * A re-check of rb_wx after rb_alipay sets type back to 1. Any other id leaves it unchanged.
     */
    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        when (checkedId) {
            R.id.rb_wx -> type = 1
            R.id.rb_alipay -> type = 2
        }
    }

    private fun initView() {
        // The money string is shown as given, with no formatting.
        findViewById<TextView>(R.id.money_tv).text = money
        findViewById<ImageView>(R.id.exit_im).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.btn).setOnClickListener {
            // Null-safe call: without a listener, confirm just closes the dialog.
            click?.click(type)
            dismiss()
        }
    }

    fun setPayTypeDialogClick(click: PayTypeDialogClick) {
        this.click = click
    }

    private fun initData() {

    }
}
