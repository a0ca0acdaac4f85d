package com.talnovex.modelapp.wxapi

// 微信支付回调: WeChat calls this one back after a payment; WXEntryActivity handles the answer.
class WXPayEntryActivity : WXEntryActivity()
