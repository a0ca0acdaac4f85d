/*
 * Holds a user's profile, follow and pay flags and payment amounts as plain mutable data classes.
 * Every field has a default, so each class can be built with no arguments, and nested objects
 * start as empty instances, not null.
 */
package com.talnovex.modelapp.bean

/**
 * The generated equals and hashCode compare all four properties, and copy is shallow, so copies
 * share payinfo and userinfo.
 */
data class UserInfoBean(
    var isfollow: Int = 0,
    var ispay: Int = 0,
    var payinfo: Payinfo = Payinfo(),
    var userinfo: Userinfo = Userinfo()
){
    /**
     * Every amount except deduct_all is a String and defaults to empty, so arithmetic needs
     * parsing that handles empty text.
     */
    data class Payinfo(
        var deduct_all: Int = 0,
        var dis_amount: String = "",
        var score: String = "",
        var dis_money: String = "",
        var money: String = "",
        var real_amount: String = "",
        var total_amount: String = ""
    )
    /**
     * city_info defaults to an empty CityInfo, so reading its fields needs no null check.
     */
    data class Userinfo(
        var age: String = "",
        var avatar: String = "",
        var cash: String = "",
        var city_info: CityInfo = CityInfo(),
        var fans: Int = 0,
        var follow: Int = 0,
        var gender: Int = 0,
        var id: Int = 0,
        var introduce: String = "",
        var invitecode: String = "",
        var inviteqrcode: String = "",
        var isrealname: Int = 0,
        var mobile: String = "",
        var score: String = "",
        var money: String = "",
        var nickname: String = "",
        var price: String = "",
        var real_auth_amount: String = "",
        var share: String = "",
        var wechat: String = ""
    )
    /**
     * All four fields default to empty strings.
     */
    data class CityInfo(
        var area: String = "",
        var city: String = "",
        var mergename: String = "",
        var province: String = ""
    )
}
