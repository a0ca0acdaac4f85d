/*
 * Wraps a single untyped info value, which defaults to a new Any.
 */
package com.talnovex.modelapp.bean

data class PayBean(
    var info: Any? = Any()
)
