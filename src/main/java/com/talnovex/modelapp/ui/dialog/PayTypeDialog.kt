/*
 * Bottom-sheet payment dialog that shows a price and a wallet checkbox whose text is built from
 * score and disAmount. It tracks the channel from rb_wx and rb_alipay in one int field. On confirm
 * it folds the checkbox state into that field and passes the resulting code, 1 to 4, together with
 * the checked flag to PayTypeDialogClick.
 */
package com.talnovex.modelapp.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.RadioGroup
import android.widget.TextView

import com.talnovex.modelapp.R

class PayTypeDialog(
    activity: Context,
    var price: String,
    var score: String,
    var disAmount: String
) : Dialog(activity, R.style.dialog_d),
    RadioGroup.OnCheckedChangeListener {
    /**
     * Holds 1 or 2 from the radio group, or 3 or 4 after a confirm with the wallet checked.
     */
    private var type = 1

    var click: PayTypeDialogClick? = null

    interface PayTypeDialogClick {
        /**
         * isUseWallet repeats what type 3 or 4 already encodes, so either can be used.
         */
        fun click(type: Int, isUseWallet: Boolean)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_pay_order)
        val window = window!!
        val params = window.attributes
        params.gravity = Gravity.CENTER
        window.setBackgroundDrawableResource(android.R.color.transparent)
        initView()
        initData()
        findViewById<RadioGroup>(R.id.tab_layout).setOnCheckedChangeListener(this)


    }

    /**
     * This runs after super.show(), so the bottom, full-width layout overrides the centered
     * gravity set in onCreate.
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
     * Choosing a channel resets any 3 or 4 left from an earlier confirm to the plain code, 1 or 2.
     */
    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        when (checkedId) {
            R.id.rb_wx -> type = 1
            R.id.rb_alipay -> type = 2
        }
    }

    private fun initView() {
        findViewById<TextView>(R.id.money_tv).text = price
        val box=findViewById<CheckBox>(R.id.rb_wallet)
        // Built by plain concatenation, so score and disAmount appear exactly as passed.
        box.text="您有"+score+" 模币可抵扣"+disAmount+"元，是否使用？"
        findViewById<TextView>(R.id.btn).setOnClickListener {
           // with the wallet checked, type 1 becomes 3 and type 2 becomes 4; a later confirm
           // starts again from the channel
           if(type==1||type==3){
               // Example: rb_alipay checked gives type 2. With the box ticked this branch is
               // skipped, the next one sets 4, and the listener gets click(4, true). If the dialog
               // is shown again and the box is unticked, the 4 falls into that same branch and
               // becomes 2.
               type = if(box.isChecked){
                   3
               }else{
                   1
               }

           }else if(type==2||type==4){
               type = if(box.isChecked){
                   4
               }else{
                   2
               }
           }

            // The flag is read again here, after type has already been set from it, so the two
            // values always agree.
            click?.click(type,box.isChecked)
            dismiss()
        }
    }

    fun setPayTypeDialogClick(click: PayTypeDialogClick) {
        this.click = click
    }

    private fun initData() {

    }
}
