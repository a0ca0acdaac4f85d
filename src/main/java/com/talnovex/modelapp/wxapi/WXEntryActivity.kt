/*
 * Receives callbacks from the WeChat SDK. Each intent is passed to IWXAPI.handleIntent, which
 * calls back onReq or onResp. In the code shown, each of these ends with finish. Results are not
 * acted on here; they are posted on RxBus as WXLoginEvent or WXPayEvent for whichever screen has
 * subscribed.
 */
package com.talnovex.modelapp.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.hwangjr.rxbus.RxBus
import com.talnovex.modelapp.event.WXLoginEvent
import com.talnovex.modelapp.event.WXPayEvent
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * 微信回调：a granted login hands its auth code on as WXLoginEvent; a payment's answer goes out as
 * WXPayEvent 1 paid, 2 failed, 3 cancelled.
 */
open class WXEntryActivity : Activity(), IWXAPIEventHandler {

    private lateinit var api: IWXAPI

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID")
        handle(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent keeps getIntent current for a reused instance before the new callback is
        // handled.
        setIntent(intent)
        handle(intent)
    }

    private fun handle(intent: Intent) {
        // An intent the SDK does not accept carries no answer; nothing is left to show.
        if (!api.handleIntent(intent, this)) {
            finish()
        }
    }

    override fun onReq(req: BaseReq) {
        finish()
    }

    override fun onResp(resp: BaseResp) {
        // A failed or cancelled login is not a pay response, so it posts nothing and the activity
        // just closes.
        if (resp is SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            RxBus.get().post(WXLoginEvent(resp.code))
        } else if (resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            val result = when (resp.errCode) {
                BaseResp.ErrCode.ERR_OK -> 1
                BaseResp.ErrCode.ERR_USER_CANCEL -> 3
                else -> 2
            }
            RxBus.get().post(WXPayEvent(result))
        }
        finish()
    }
}
