/*
 * Models one page of evaluations with paging counters and optional labels; every field has a
 * default, so absent values still give a usable object.
 */
package com.talnovex.modelapp.bean

/**
 * Only label may be null, so readers must handle null as well as an empty list.
 */
data class EvaluateListBean(
    var current_page: Int = 0,
    var data: List<Data> = emptyList(),
    var label: List<Label>? = emptyList(),
    var last_page: Int = 0,
    var per_page: Int = 0,
    var total: Int = 0
){
    data class Data(
        var avatar: String = "",
        var con: String = "",
        var createtime: Int = 0,
        var createtime_text: String = "",
        var nickname: String = "",
        var score: Int = 0
    )
    data class Label (
        var label_id: Int = 0,
        var name: String = "",
        var num: Int = 0
    )
}
