/*
 * Holds one url string and a list of url strings, both empty until set.
 */
package com.talnovex.modelapp.bean

class ImageEntity {
    var url: String = ""
    var all_url: List<String> = emptyList()
}
