/*
 * Models one page of orders as plain data: the outer bean holds paging counters and a list of
 * Data, and each Data nests an Evaluate, whose Label entries each hold a Pivot, and a Touser
 * holding a CityInfo. Every property has a default, so each class can be built with no arguments.
 */
package com.talnovex.modelapp.bean

import java.io.Serializable

/**
 * The paging Ints are stored unchecked, so nothing ties current_page to last_page or the size of
 * data to per_page.
 */
data class OrderBean(var current_page: Int = 0,
                var `data`: List<Data> = emptyList(),
                var last_page: Int = 0,
                var per_page: Int = 0,
                var total: Int = 0
)  {
    /**
     * Data and every type it nests implement Serializable, so serializing a Data carries the whole
     * tree, while OrderBean itself does not implement it.
     */
    data class Data(var createtime: Int = 0,
                    var createtime_text: String = "",
                    var discount_amount: String = "",
                    var evaluate: Evaluate = Evaluate(),
                    var id: Int = 0,
                    var ordernum: String = "",
                    var real_amount: String = "",
                    var total_amount: String = "",
                    var touser: Touser = Touser()
    ) : Serializable{

    }

    data class Evaluate(var con: String = "",
                        var createtime: Int = 0,
                        var createtime_text: String = "",
                        var label: List<Label> = emptyList(),
                        var score: Int = 0
    ): Serializable{

    }

    data class Touser(var age: String = "",
                      var avatar: String = "",
                      var city_info: CityInfo = CityInfo(),
                      var gender: Int = 0,
                      var nickname: String = "",
                      var user_id: Int  = 0
    ): Serializable{

    }

    data class Label(var id: Int = 0,
                     var name: String = "",
                     var pivot: Pivot = Pivot(),
                     var type: Int = 0,
                     var type_text: String = ""
    ): Serializable{

    }

    data class Pivot(var evaluate_id: Int = 0,
                     var id: Int = 0,
                     var label_id: Int = 0,
                     var user_id: Int= 0
    ): Serializable {

    }

    data class CityInfo(var area: String = "",
                        var city: String = "",
                        var mergename: String = "",
                        var province: String = ""
    ): Serializable{

    }
}
