/*
 * Bottom-sheet picker that records the label of the checked radio button and passes it to the
 * registered PayTypeDialogClick when confirmed. The label lives in one field that onCheckedChanged
 * updates. The confirm button reads it, reports it, and closes the dialog.
 */
package com.talnovex.modelapp.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.RadioGroup
import android.widget.TextView

import com.talnovex.modelapp.R

class ModelTypeDialog(activity: Context) : Dialog(activity, R.style.dialog_d),
        RadioGroup.OnCheckedChangeListener {
    /**
     * Starts with the same label rb_1 would set, so confirming without touching the group reports
     * that label.
     */
    private var type = "女模"

    var click: PayTypeDialogClick? = null

    interface PayTypeDialogClick {
        fun click(type: String)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_model_type)
        val window = window!!
        val params = window.attributes
        params.gravity = Gravity.CENTER
        window.setBackgroundDrawableResource(android.R.color.transparent)
        initView()
        initData()
        // Any check made before this listener is attached is not reflected in type.
        findViewById<RadioGroup>(R.id.tab_layout).setOnCheckedChangeListener(this)


    }

    /**
     * Runs after super.show(), which calls onCreate on first show. The bottom, full-width settings
     * therefore replace the centered gravity, and setting attributes again pushes them to the
     * already-added window.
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

    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        // Checked ids not listed here, such as -1 when the group is cleared, leave the last label
        // in place.
        when (checkedId) {
            R.id.rb_1 -> type = "女模"
            R.id.rb_2 -> type = "男模"
            R.id.rb_3 -> type = "便装模特"
        }
    }

    private fun initView() {
        findViewById<TextView>(R.id.btn).setOnClickListener {
            // With no listener set, confirming only closes the dialog.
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
