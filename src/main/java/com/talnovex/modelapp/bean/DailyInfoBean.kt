/*
 * Holds one record as a tree of mutable data classes: the outer bean nests cover images, labels, a
 * user, payment details and a category, while a user nests city info and a label nests a pivot.
 * Every property has a default, so any instance can be built without arguments.
 */
package com.talnovex.modelapp.bean

/**
 * With all parameters defaulted, Kotlin also emits a no-argument constructor on the JVM, and
 * nested objects and lists start as fresh empty values rather than null.
 */
data class DailyInfoBean   (
    var city_zip: Int = 0,
    var con: String = "",
    var cover: String = "",
    var coverimages: List<Coverimage> = listOf(),
    var createtime_line: String = "",
    var id: Int = 0,
    var ispay: Int = 0,
    var isfollow: Int = 0,
    var label: List<Label> = listOf(),
    var title: String = "",
    var user: User = User(),
    var user_id: Int = 0,
    var payinfo: Payinfo = Payinfo(),
    var category: Category = Category(),
    var views: Int = 0
) {
    /**
     * Height and width are strings, so callers must parse them before any arithmetic.
     */
    data class Coverimage(
        var imageheight: String = "",
        var imagewidth: String = "",
        var thumb_style: String = "",
        var path: String = "",
        var url: String = ""
    )

    data class Label(
        var id: Int = 0,
        var name: String = "",
        var pivot: Pivot = Pivot(),
        var type: Int = 0,
        var type_text: String = ""
    )

    data class User(
        var age: String = "",
        var avatar: String = "",
        var city_info: CityInfo = CityInfo(),
        var fans: Int = 0,
        var gender: Int = 0,
        var mobile: String = "",
        var wechat: String = "",
        var price: String = "",
        var nickname: String = ""
    )

    data class Pivot(
        var dynamic_id: Int = 0,
        var id: Int = 0,
        var label_id: Int = 0
    )

    data class CityInfo(
        var area: String = "",
        var city: String = "",
        var mergename: String = "",
        var province: String = ""
    )

    data class Category(
        var id: Int = 0,
        var name: String = ""
    )

    /**
     * Every amount except deduct_all is a string defaulting to empty, so parsing must handle an
     * empty value.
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
}
