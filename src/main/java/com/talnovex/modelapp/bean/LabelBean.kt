/*
 * Holds a list of labels that can each be marked chosen.
 */
package com.talnovex.modelapp.bean

data class LabelBean(
    var list : List<Data> = listOf()
){
    /**
     * isChoosed starts false for every new label.
     */
    data class Data(
        var id: Int = 0,
        var name: String = "",
        var isChoosed: Boolean = false
    )
}
