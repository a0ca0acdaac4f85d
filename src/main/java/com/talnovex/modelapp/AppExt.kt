package com.talnovex.modelapp

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.kingja.loadsir.core.LoadSir
import com.talnovex.modelapp.base.UserSession
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory

fun showToast(context: Context?, msg: String?) {
    if (context != null && !msg.isNullOrEmpty()) Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
}

fun showToast(fragment: Fragment, msg: String?) = showToast(fragment.context, msg)

@JvmName("showToastIn")
fun Context.showToast(msg: String?) = showToast(this, msg)

@JvmName("showToastIn")
fun Fragment.showToast(msg: String?) = showToast(context, msg)

// A stored token means a user is logged in
fun isLogin(context: Context): Boolean = UserSession.getInstance().getToken(context).isNotEmpty()

// Shows the dialog at 4/5 of the screen width, with its own height
fun windowSet(activity: Activity, dialog: Dialog) {
    val window = dialog.window ?: return
    val params = window.attributes
    params.width = activity.resources.displayMetrics.widthPixels * 4 / 5
    window.attributes = params
}

// Sends the server's pay info to WeChat as a payment request
fun wxPay(info: Any, activity: Activity) {
    val map = info as Map<*, *>
    val req = PayReq()
    req.appId = map["appid"].toString()
    req.partnerId = map["partnerid"].toString()
    req.prepayId = map["prepayid"].toString()
    req.packageValue = map["package"].toString()
    req.nonceStr = map["noncestr"].toString()
    req.timeStamp = map["timestamp"].toString()
    req.sign = map["sign"].toString()
    val api = WXAPIFactory.createWXAPI(activity, req.appId)
    api.registerApp(req.appId)
    api.sendReq(req)
}

// Puts the view under LoadSir's empty and error pages; a tap on one of them calls retry
fun LoadServiceInit(view: View, retry: () -> Unit) = LoadSir.getDefault().register(view) { retry() }

@JvmName("loadServiceOf")
fun View.LoadServiceInit(retry: () -> Unit) = LoadServiceInit(this, retry)
