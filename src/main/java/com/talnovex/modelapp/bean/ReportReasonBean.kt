/*
 * A list of entries, each one an id paired with a name.
 */
package com.talnovex.modelapp.bean

data class ReportReasonBean(
    var list: List<Data> = listOf()
) {
    data class Data(
        var id: Int = 0,
        var name: String = ""
    )
}
