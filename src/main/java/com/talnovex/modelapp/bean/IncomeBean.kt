/*
 * Models one page of a paged list; each entry holds a type code, an Int time with its text form, a
 * memo and String amounts.
 */
package com.talnovex.modelapp.bean

data class IncomeBean(
    var current_page: Int = 0,
    var data: List<Data> = emptyList(),
    var last_page: Int = 0,
    var per_page: Int = 0,
    var total: Int = 0
) {

    data class Data(
        var type: Int = 0,
        var createtime: Int = 0,
        var createtime_text: String = "",
        var memo: String = "",
        var score: String = "",
        var money: String = ""
    )
}
