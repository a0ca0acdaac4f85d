package com.talnovex.modelapp.bean

/**
 * Paged like NoticeBean. choose and edit start false on every new row.
 */
data class SystemNewsBean(
    var current_page: Int = 0,
    var `data`: List<Data> = listOf(),
    var last_page: Int = 0,
    var per_page: Int = 0,
    var total: Int = 0
) {
    data class Data(
        var id: Int = 0,
        var title: String = "",
        var con: String = "",
        var createtime_line: String = "",
        var choose: Boolean = false,
        var edit: Boolean = false
    )
}
