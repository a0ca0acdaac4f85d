package com.talnovex.modelapp.bean

// WeChat's sns/userinfo answer
data class WxInfoBean(
    var openid: String = "",
    var nickname: String = "",
    var headimgurl: String = ""
)
