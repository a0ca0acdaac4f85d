/*
 * Shows a model's phone number and, when one is given, a WeChat ID, with buttons to call, copy or
 * close. The call button opens a QMUI confirmation dialog on top of this one, and confirming opens
 * the system dialer with the number filled in. The copy button closes this dialog, puts wxNum on
 * the clipboard and shows a toast. Both actions work on the context passed to the constructor,
 * which is also used to start the dialer and reach the clipboard.
 */
package com.talnovex.modelapp.ui.dialog

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.utilcode.util.StringUtils
import com.talnovex.modelapp.R
import com.talnovex.modelapp.showToast
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction

class ShowModelInfoDialog(var activity: Context, var wxNum: String,
                          var phoneNum: String
) : Dialog(activity, R.style.dialog_d) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_show_model_info)
        val window = window!!
        window.attributes.gravity = Gravity.CENTER
        window.setBackgroundDrawableResource(android.R.color.transparent)
        setCanceledOnTouchOutside(true)
        initView()
    }

    private fun initView() {
        findViewById<TextView>(R.id.phone_tv).text = "手机号:$phoneNum"
        // StringUtils.isEmpty treats null and "" alike; the copy row is hidden along with the ID,
        // so the copy button cannot be reached when there is nothing to copy.
        if (StringUtils.isEmpty(wxNum)){
            findViewById<TextView>(R.id.wx_tv).visibility = View.GONE
            findViewById<LinearLayout>(R.id.copy_lay).visibility = View.GONE
        }else{
            findViewById<TextView>(R.id.wx_tv).text = "微信号:$wxNum"
        }
        findViewById<TextView>(R.id.call_btn).setOnClickListener {
            // The confirmation is a separate dialog, so this one stays open behind it until the
            // user closes it.
            QMUIDialog.MessageDialogBuilder(activity)
                    .setMessage("当前模特电话： $phoneNum")
                    .addAction("取消") { dialog: QMUIDialog, index: Int -> dialog.dismiss() }
                    .addAction(0, "拨打电话", QMUIDialogAction.ACTION_PROP_NEGATIVE) { dialog: QMUIDialog, index: Int ->
                        dialog.dismiss()
                        val intent = Intent()
                        intent.action = Intent.ACTION_DIAL
                        // The constructor accepts any Context, and starting an activity from a
                        // non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        // ACTION_DIAL with a tel: URI only fills the number into the dialer; the
                        // user still has to place the call.
                        val uri = Uri.parse("tel:$phoneNum")
                        intent.data = uri
                        activity.startActivity(intent)
                    }.create(R.style.QMUI_Dialog).show()
        }

        findViewById<TextView>(R.id.dismiss_btn).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.copy_btn).setOnClickListener {
            // The dialog closes first, but the listener keeps using activity and wxNum, which are
            // constructor properties and remain reachable.
            dismiss()
            val cm = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // "Label" is only the clip's description; the copied text is wxNum.
            val mClipData = ClipData.newPlainText("Label", wxNum)
            cm.setPrimaryClip(mClipData)
            showToast(activity, "微信号已复制")
        }
    }
}
