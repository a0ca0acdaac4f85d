/*
 * Centered confirm dialog for leaving the signed-in state. Its confirm button clears stored
 * preferences, asks AppManager to finish every tracked activity and then opens LoginActivity, in
 * that order. Its other button, or an outside tap, only closes it.
 */
package com.talnovex.modelapp.ui.dialog

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.widget.TextView

import com.talnovex.modelapp.R
import com.talnovex.modelapp.base.AppManager
import com.talnovex.modelapp.base.SharedPreferencesUtils
import com.talnovex.modelapp.ui.activity.login.LoginActivity

class LoginOutDialog(
    var activity: Context) : Dialog(activity, R.style.dialog_d) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_login_out)
        val window = window!!
        val params = window.attributes
        params.gravity = Gravity.CENTER
        window.setBackgroundDrawableResource(android.R.color.transparent)
        setCanceledOnTouchOutside(true)
        initView()
    }

    private fun initView() {

        findViewById<TextView>(R.id.dismiss_btn).setOnClickListener { dismiss() }
        // LoginActivity is started last, so it launches only after the preferences are cleared and
        // the finish-all call has returned.
        findViewById<TextView>(R.id.go_real_name_btn).setOnClickListener {
            dismiss()
            // The same context passed to the constructor serves both the preferences call and the
            // later startActivity.
            SharedPreferencesUtils.clear(activity)
            AppManager.finishAllActivity()
            activity.startActivity(Intent(activity, LoginActivity::class.java))
        }
    }
}
