/*
 * Wraps a list of categories, each an id and name pair, empty by default.
 */
package com.talnovex.modelapp.bean

data class ModelCategoryBean(
    var list :List<Data> = listOf()
) {
    data class Data(
        var id : Int = 0,
        var name :String = ""
    )
}
