/*
 * Centered prompt that either closes or sends the user to RealNameActivity; an outside tap also
 * closes it. The int type decides whether the calling activity survives that jump.
 */
package com.talnovex.modelapp.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.widget.TextView

import com.talnovex.modelapp.R
import com.talnovex.modelapp.ui.activity.mine.RealNameActivity

class HintDialog(var activity: Activity, var type: Int) : Dialog(activity, R.style.dialog_d) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_hint)
        val window = window!!
        val params = window.attributes
        params.gravity = Gravity.CENTER
        window.setBackgroundDrawableResource(android.R.color.transparent)
        setCanceledOnTouchOutside(true)
        initView()
    }

    private fun initView() {

        findViewById<TextView>(R.id.dismiss_btn).setOnClickListener { dismiss() }
        // Dismissing comes first so the dialog's window is removed before its host activity can be
        // finished.
        findViewById<TextView>(R.id.go_real_name_btn).setOnClickListener {
            dismiss()
            // With type 2 the caller is finished before the real-name screen starts, so going back
            // from that screen skips it. Every other value keeps the caller on the stack. finish()
            // only schedules the teardown, so the following startActivity still runs from this
            // activity.
            if (type == 2) {
                activity.finish()
            }
            activity.startActivity(Intent(activity, RealNameActivity::class.java))
        }
    }
}
