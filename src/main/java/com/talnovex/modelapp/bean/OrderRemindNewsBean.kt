/*
 * Holds one page of order reminders, each entry carrying the other user's profile fields.
 */
package com.talnovex.modelapp.bean

data class OrderRemindNewsBean(
    var current_page: Int = 0,
    var `data`: List<Data> = listOf(),
    var last_page: Int = 0,
    var per_page: Int = 0,
    var total: Int = 0
) {
    /**
     * Besides the record fields, each entry has choose and edit flags that start false.
     */
    data class Data(
        var avatar: String = "",
        var createtime: Int = 0,
        var createtime_text: String = "",
        var id: Int = 0,
        var status: Int = 0,
        var title: String = "",
        var u_id: Int = 0,
        var u_age: String = "",
        var u_avatar: String = "",
        var u_gender: Int = 0,
        var u_nickname: String = "",
        var choose: Boolean = false,
        var edit: Boolean = false
    )
}
