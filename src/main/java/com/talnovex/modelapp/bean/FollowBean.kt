/*
 * Models one page of a paged list: paging counters plus entries that each nest a user profile and
 * its location.
 */
package com.talnovex.modelapp.bean

data class FollowBean(
    var current_page: Int = 0,
    var data: List<Data> = emptyList(),
    var last_page: Int = 0,
    var per_page: Int = 0,
    var total: Int = 0
) {

    data class Data(
        var id: Int = 0,
        var touser: Touser = Touser()
    )

    /**
     * Every field defaults to an empty string or zero, so a bare Touser() carries no user data.
     */
    data class Touser(
        var age: String = "",
        var avatar: String = "",
        var city_info: CityInfo = CityInfo(),
        var gender: Int = 0,
        var id: Int = 0,
        var nickname: String = ""
    )

    data class CityInfo(
        var area: String = "",
        var city: String = "",
        var mergename: String = "",
        var province: String = ""
    )
}
