package com.talnovex.modelapp.bean

// WeChat's sns/oauth2/access_token answer
data class WXLoginBean(
    var access_token: String = "",
    var openid: String = ""
)
