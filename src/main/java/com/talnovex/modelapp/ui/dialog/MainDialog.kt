/*
 * Centered dialog with two link texts and two buttons. The links open H5UrlActivity with an int
 * extra "type" of 1 or 2 and leave the dialog up. Each button posts a MainFEvent on the RxBus,
 * true for btn1 and false for btn2, and then closes it.
 */
package com.talnovex.modelapp.ui.dialog

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.widget.TextView

import com.hwangjr.rxbus.RxBus
import com.talnovex.modelapp.R
import com.talnovex.modelapp.event.MainFEvent
import com.talnovex.modelapp.ui.activity.webview.H5UrlActivity

class MainDialog(activity: Context) : Dialog(activity, R.style.dialog_d) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_main)
        val window = window!!
        val params = window.attributes
        params.gravity = Gravity.CENTER
        window.setBackgroundDrawableResource(android.R.color.transparent)
        // With outside taps off, the back key is the only way to close without posting an event.
        setCanceledOnTouchOutside(false)
        initView()
    }


    private fun initView() {
        // One bundle is shared by both links. Each click overwrites the "type" key before
        // putExtras copies it into a new intent, so the url_1 click always sends 1 even after
        // url_2 was tapped.
        val bundle = Bundle()
        findViewById<TextView>(R.id.url_1).setOnClickListener {
            bundle.putInt("type", 1)
            context.startActivity(Intent(context, H5UrlActivity::class.java).putExtras(bundle))
        }
        findViewById<TextView>(R.id.url_2).setOnClickListener {
            bundle.putInt("type", 2)
            context.startActivity(Intent(context, H5UrlActivity::class.java).putExtras(bundle))
        }
        findViewById<TextView>(R.id.btn1).setOnClickListener {
            // The event is posted before dismissing, so subscribers get it while the dialog is
            // still showing.
            RxBus.get().post(MainFEvent(true))
            dismiss()
        }
        findViewById<TextView>(R.id.btn2).setOnClickListener {
            RxBus.get().post(MainFEvent(false))
            dismiss()
        }
    }
}
