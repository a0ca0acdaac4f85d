/*
 * A choice dialog that reports which option the user tapped to an optional PayTypeDialogClick
 * listener and then closes. onCreate centres the window on a transparent background, but show()
 * runs afterwards and pins it to the bottom at full width. The camera option reports 0, the album
 * option reports 1, and the dismiss option only closes.
 */
package com.talnovex.modelapp.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import com.talnovex.modelapp.R

class ReleaseDialog(activity: Context) : Dialog(activity, R.style.dialog_d) {
    var click: PayTypeDialogClick? = null
    private var type = 2
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_release)
        val window = window!!
        window.attributes.gravity = Gravity.CENTER
        window.setBackgroundDrawableResource(android.R.color.transparent)
        initView()
        initData()
    }

    /**
     * super.show() must come first so the window is live; the attributes are then edited and
     * reassigned, overriding the CENTER gravity that onCreate set.
     */
    override fun show() {
        super.show()
        val window = window!!
        val lp = window.attributes
        lp.gravity = Gravity.BOTTOM
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window.attributes = lp
    }

    private fun initView() {
        findViewById<TextView>(R.id.camera_tv).setOnClickListener {
            // With no listener registered, the safe call skips reporting, but the dialog still
            // closes.
            click?.click(0)
            dismiss()
        }

        findViewById<TextView>(R.id.album_tv).setOnClickListener {
            click?.click(1)
            dismiss()
        }

        findViewById<TextView>(R.id.dismiss_tv).setOnClickListener { dismiss() }
    }

    /**
     * Does the same as assigning click directly; it has to be set before the user taps for the
     * choice to be delivered.
     */
    fun setPayTypeDialogClick(click: PayTypeDialogClick) {
        this.click = click
    }

    private fun initData() {}
    interface PayTypeDialogClick {
        fun click(type: Int)
    }
}
