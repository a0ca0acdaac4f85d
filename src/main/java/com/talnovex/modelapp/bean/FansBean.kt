/*
 * Models one page of a paged list whose entries each wrap a user and that user's city details;
 * every field has a default, so each level can be built empty without arguments.
 */
package com.talnovex.modelapp.bean

data class FansBean(
    var current_page: Int = 0,
    var `data`: List<Data> = listOf(),
    var last_page: Int = 0,
    var per_page: Int = 0,
    var total: Int = 0
) {
    /**
     * Each entry carries its own id, separate from the nested user's id.
     */
    data class Data(
        var id: Int = 0,
        var user: User = User()
    )

    data class User(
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
