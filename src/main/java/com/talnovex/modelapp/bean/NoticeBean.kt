/*
 * Holds one page of notices: paging counters around a list of entries.
 */
package com.talnovex.modelapp.bean

data class NoticeBean(
    var current_page: Int = 0,
    var `data`: List<Data> = listOf(),
    var last_page: Int = 0,
    var per_page: Int = 0,
    var total: Int = 0
) {
    /**
     * One notice, with createtime as an Int beside its text form.
     */
    data class Data(
        var con: String = "",
        var createtime: Int = 0,
        var createtime_text: String = "",
        var id: Int = 0,
        var title: String = ""
    )
}
