/*
 * Holds city data as named groups of cities plus three flat lists of entries; every field has a
 * default, so a bare constructor call works.
 */
package com.talnovex.modelapp.bean

data class CityBean(
    var citylist: List<CityList> = listOf(),
    var history: List<Data> = listOf(),
    var hot: List<Data> = listOf(),
    var recommend: List<Data> = listOf()
) {
    data class Data(
        var name: String = "",
        var isOne: Boolean = false,
        var zip: Int = 0
    )

    data class CityList(
        var list: List<CityData> = listOf(),
        var name: String = ""
    )

    data class CityData(
        var initial: String = "",
        var name: String = "",
        var zip: Int = 0
    )
}
