/*
 * Centered prompt that either closes or opens LoginActivity from the context it was given; an
 * outside tap also closes it. It keeps no state beyond that context.
 */
package com.talnovex.modelapp.ui.dialog

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.widget.TextView

import com.talnovex.modelapp.R
import com.talnovex.modelapp.ui.activity.login.LoginActivity

class HintLoginDialog(
    var activity: Context) : Dialog(activity, R.style.dialog_d) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_hint_login)
        val window = window!!
        val params = window.attributes
        params.gravity = Gravity.CENTER
        window.setBackgroundDrawableResource(android.R.color.transparent)
        setCanceledOnTouchOutside(true)
        initView()
    }

    private fun initView() {

        findViewById<TextView>(R.id.dismiss_btn).setOnClickListener { dismiss() }
        // Whatever its id says, this button dismisses the dialog and then opens the login screen;
        // the current screen is not finished.
        findViewById<TextView>(R.id.go_real_name_btn).setOnClickListener {
            dismiss()
            activity.startActivity(Intent(activity, LoginActivity::class.java))
        }
    }
}
