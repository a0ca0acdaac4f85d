/*
 * Holds a user's login profile as nested mutable data classes: LoginEntity wraps one Userinfo,
 * which holds one CityInfo. Every property has a default of an empty string, zero or a new nested
 * object, so each class can be built with no arguments and its fields set later.
 */
package com.talnovex.modelapp.bean

data class LoginEntity(
    var userinfo :Userinfo = Userinfo()
) {

    /**
     * age, money and price are typed as String, so callers must parse them before doing
     * arithmetic.
     */
    data class Userinfo(
        var age :String = "",
        var avatar :String = "",
        var city_info :CityInfo = CityInfo(),
        var createtime :Int = 0,
        var expires_in :Int = 0,
        var expiretime :Int = 0,
        var gender :Int = 0,
        var id :Int = 0,
        var introduce :String = "",
        var invitecode :String = "",
        var inviteqrcode :String = "",
        var isrealname :Int = 0,
        var mobile :String = "",
        var money :String = "",
        var nickname :String = "",
        var price :String = "",
        var score :Int = 0,
        var token :String = "",
        var user_id :Int = 0,
        var wechat :String = ""
    )

    data class CityInfo(
        var area :String = "",
        var city :String = "",
        var mergename :String = "",
        var province :String = ""
    )
}
