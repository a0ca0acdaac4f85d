/*
 * Models a list of ABean entries split into twenty-six nullable fields, one per letter A to Z, so
 * a caller picks a group by its field rather than by a map key.
 */
package com.talnovex.modelapp.bean

// Entries grouped under their initial letter
class AllCountryEntity {
    /**
     * Each letter list stays null until set, so letters with no entries need a null check.
     */
    var A: List<ABean>? = null
    var B: List<ABean>? = null
    var C: List<ABean>? = null
    var D: List<ABean>? = null
    var E: List<ABean>? = null
    var F: List<ABean>? = null
    var G: List<ABean>? = null
    var H: List<ABean>? = null
    var I: List<ABean>? = null
    var J: List<ABean>? = null
    var K: List<ABean>? = null
    var L: List<ABean>? = null
    var M: List<ABean>? = null
    var N: List<ABean>? = null
    var O: List<ABean>? = null
    var P: List<ABean>? = null
    var Q: List<ABean>? = null
    var R: List<ABean>? = null
    var S: List<ABean>? = null
    var T: List<ABean>? = null
    var U: List<ABean>? = null
    var V: List<ABean>? = null
    var W: List<ABean>? = null
    var X: List<ABean>? = null
    var Y: List<ABean>? = null
    var Z: List<ABean>? = null

    class ABean {
        var id = 0
        var name: String? = null
        var sortLetters: String? = null
    }
}
