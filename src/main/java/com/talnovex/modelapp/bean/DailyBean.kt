/*
 * Holds one page of paged results: counters for page position, size and total, plus the page's
 * entries.
 */
package com.talnovex.modelapp.bean

data class DailyBean(
    var current_page: Int = 0,
    var data: List<Data> = listOf(),
    var last_page: Int = 0,
    var per_page: Int = 0,
    var total: Int = 0
) {
    data class Data(
        var age: Any = Any(),
        var avatar: String = "",
        var cover: String = "",
        var createtime_line: String = "",
        var id: Int = 0,
        var imageheight: String = "",
        var imagewidth: String = "",
        var nickname: String = "",
        var title: String = ""
    )
}
