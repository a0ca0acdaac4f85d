package com.talnovex.modelapp.bean

/**
 * Province, city and area tree of index/areaList: each level lists the next in childlist.
 */
data class ProvinceListEntity(
    var list: List<Area> = listOf()
) {
    data class Area(
        var id: Int = 0,
        var name: String = "",
        var childlist: List<Area> = listOf()
    )
}
